/*
 * Lets the user tick apps in a grid and saves the package names of the ticked apps to the global
 * settings preference. Both lists come from the caller and are changed in place as items are
 * tapped, so the caller sees the changed selection even if the dialog is cancelled. OK writes the
 * list, closes the dialog and asks the callback to re-sort; Cancel only closes it.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.adapter.NotificationSettingAdapter;
import com.evvolor.pronetcut.beans.AppInfo;

import java.util.List;

public final class NotificationFilterDialog extends SafeDialog {
    private ApplicationEx app;
    public interface SortCallback{
        void sortApp();
    }

	public NotificationFilterDialog(Context context, List<AppInfo> allApps, List<AppInfo> selectedApps,
                                    SortCallback callback) {
		super(context, R.style.ProcessCleanDialog);
		this.context = context;
        // The application context must be an ApplicationEx, or this cast throws.
        this.app = (ApplicationEx) context.getApplicationContext();
		this.allApps = allApps;
		this.selectedApps = selectedApps;
        this.sortCallback = callback;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notification_setting);

		appGrid = (GridView) findViewById(R.id.apps);
		adapter = new NotificationSettingAdapter(context, allApps);
		appGrid.setAdapter(adapter);
		appGrid.setOnItemClickListener(new AppItemClickListener());

		((TextView) findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

		((TextView) findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
                // Names are joined with a trailing comma: selected apps a and b give "a,b,", and
                // an empty selection stores an empty string.
                StringBuilder sb = new StringBuilder("");

                for (int i = 0; i < selectedApps.size(); i++){
                    sb.append(selectedApps.get(i).packageName).append(",");
                }

                // commit writes synchronously, so the value is saved before the callback runs.
                app.getGlobalSettingPreference().edit().putString("notification_filter_app", sb.toString())
                        .commit();
                dismiss();
                // The callback is called without a null check, so the constructor must receive
                // one.
                sortCallback.sortApp();
            }
        });
	}

	/**
	 * Each tap flips the item's selected flag, adds it to or removes it from selectedApps, and
	 * sets the tapped row's check box background directly instead of going through the adapter.
	 */
	public final class AppItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (allApps.get(position).selected) {
				allApps.get(position).selected = false;
				selectedApps.remove(allApps.get(position));
                arg1.findViewById(R.id.check_box).setBackgroundResource(
                        com.google.android.gms.R.drawable.common_google_signin_btn_text_light_normal);
			} else {
				allApps.get(position).selected = true;
				// Appending means the saved order follows the order of taps after any entries the
				// caller passed in.
				selectedApps.add(allApps.get(position));
                arg1.findViewById(R.id.check_box).setBackgroundResource(R.drawable.checked);
			}
		}
	}

	private Context context;
	private List<AppInfo> allApps;
	private List<AppInfo> selectedApps;
    private com.evvolor.pronetcut.adapter.NotificationSettingAdapter adapter;
	private GridView appGrid;

    private SortCallback sortCallback;

}
