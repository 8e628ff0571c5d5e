/*
 * Lets the user pick the app's language from a fixed list and applies the choice at once. onCreate
 * builds the list of name and code pairs and shows it through LanguageAdapter, marking the stored
 * language as current. It also makes the action bar act as back. Choosing a different language
 * saves it in two stores and refreshes the adapter. It then posts EventBus events, sets up two ad
 * placements again and returns RESULT_OK to the caller.
 */
package com.evvolor.pronetcut.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.R;
import com.calleto.untilb.AdManager;
import com.evvolor.pronetcut.adapter.LanguageAdapter;
import com.evvolor.pronetcut.domain.Device;
import com.evvolor.pronetcut.eventbus.message.EventIdle;
import com.evvolor.pronetcut.eventbus.message.EventRefreshToolsBar;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.utils.LayoutUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends BaseActivity {

	private View actionBarView;
	private ListView listView;
	private Locale locale;
	LanguageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.internet.security.evvolor.R.layout.activity_language);

		actionBarView = findViewById(com.internet.security.evvolor.R.id.actionbar);
		listView = (ListView) findViewById(com.internet.security.evvolor.R.id.listview_language);
		// LayoutUtils.init must run before get, which returns the settings object used to read and
		// save the language.
		LayoutUtils.init(this);
		settingsManager = LayoutUtils.get();

		// Entry 0 is the automatic choice. The rest take display names from language_names by
		// index, so indices 0 to 15 of that array must follow the same order as the codes given
		// here.
		languages.add(new Device(getResources().getString(com.internet.security.evvolor.R.string.lanuage_item_auto), "auto"));
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[0], "de"));//德语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[1], "en"));//英语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[2], "es"));//西班牙语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[3], "fr"));//法语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[4], "in"));//印尼语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[5], "it"));//意大利
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[6], "pt"));//葡萄牙语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[7], "ru"));//俄语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[8], "tr"));//土耳其
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[9], "vi"));//越南
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[10], "th"));//泰语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[11], "hi"));//印地语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[12], "ar"));//阿拉伯语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[13], "ja"));//日本
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[14], "ko"));//韩语
		languages.add(new Device(getResources().getStringArray(com.internet.security.evvolor.R.array.language_names)[15], "zh"));//中文

		locale = getResources().getConfiguration().locale;
		// The adapter receives the stored language code so it can mark the current row.
		adapter = new LanguageAdapter(this,languages,settingsManager.getLanguage());
		listView.setAdapter(adapter);

		actionBarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Nothing happens when the stored code, lowercased, already ends with the tapped
				// code; for example, a stored zh matches the zh row, so tapping it is ignored.
				if(!settingsManager.getLanguage().toLowerCase().endsWith(languages.get(position).getShortName())){
					settingsManager.saveLanguage(languages.get(position).getShortName());
					settingsManager.refreshLanguage();
					// The code is also written under the language key of PreferenceStore, in
					// addition to the settings object.
					new PreferenceStore(LanguageActivity.this).setString("language",languages.get(position).getShortName());
					adapter.setCurLocale(languages.get(position).getShortName());
					adapter.notifyDataSetChanged();

					final String language = languages.get(position).getShortName();
					// The tools bar refresh event carrying the new code is wrapped in
					// EventSendMessage, and an EventIdle follows it.
					EventBus.getDefault().post(new EventSendMessage(new EventRefreshToolsBar(language)));
					EventBus.getDefault().post(new EventIdle());

					AdManager manager = AdManager.getInstance(getApplicationContext());
					// The HOME_PAGE and RESULT_PAGE placements are set up again with true after
					// the switch.
					manager.initAdData("HOME_PAGE",true);
					manager.initAdData("RESULT_PAGE",true);

					// The result is set before leaving so that the caller receives RESULT_OK.
					setResult(Activity.RESULT_OK, new Intent());
					onBackPressed();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Both the action bar tap and a language choice end here.
		super.onBackPressed();
		finish();
	}

	/**
	 * Filled in onCreate. The initializer runs when the activity is constructed, so the list
	 * exists before onCreate reads it, even though it is declared last.
	 */
	List<Device> languages = new ArrayList<>();
}
