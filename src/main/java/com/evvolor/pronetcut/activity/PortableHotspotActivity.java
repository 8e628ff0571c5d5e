/*
 * Lets the user set up, start and stop a Wi‑Fi hotspot, and animates between an input form and a
 * running-status panel. onCreate fills the SSID and password fields from the device's current
 * hotspot configuration via HotspotManager, then registers sticky with EventBus so that state,
 * client-count and connection-type events drive the button states and info labels. Clicks validate
 * the input and ask HotspotManager to open or close the hotspot. The password on/off switch is
 * stored in shared preferences and re-read in onResume and on every click. The firstRun flag is
 * cleared by the first click or the first enabled-state event, and it gates the later waiting and
 * Wi‑Fi re-enabling.
 */
package com.evvolor.pronetcut.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventWifiApClientsChanged;
import com.evvolor.pronetcut.eventbus.message.EventWifiApStateChanged;
import com.evvolor.pronetcut.eventbus.message.EventWifiStateChanged;
import com.evvolor.pronetcut.manager.HotspotManager;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.WaterWaveView;

import de.greenrobot.event.EventBus;

public class PortableHotspotActivity extends BaseActivity implements View.OnClickListener {
	private ActionBar actionBar;

	private EditText ssidEditText;
	private EditText passEditText;

	private LinearLayout passSwitchLayout;
	private LinearLayout passLayout;
	private Button openButton;
	private ImageView passSwitchIcon;

	private LinearLayout openStateLayout;
	private LinearLayout closeStateLayout;
	private LinearLayout circleLayout;
	private LinearLayout infoLayout;
	private TextView ssidTextView;
	private TextView passTextView;

	Button closeButton;

	private WaterWaveView waveView;
	private WifiManager wifiManager;
	private HotspotManager hotspotManager;
	private TextView connectedCountView;

	private LinearLayout adLayout;
	/**
	 * Fallback values shown in the form when HotspotManager returns no current hotspot
	 * configuration.
	 */
	private String ssid = "WiFiAp";
	private String password = "12345678";
	/**
	 * Tracks whether the hotspot is believed to be on: set at create, after each open or close
	 * call, and checked before an off event plays the close animation.
	 */
	private boolean hotspotEnabled = false;
	private boolean passwordEnabled;

	/**
	 * While true, enabled events skip the one-second wait, disabled events leave Wi‑Fi alone and
	 * Wi‑Fi-enabled events leave the open button untouched.
	 */
	boolean firstRun = true;
	private TextView dataInfoView;
	private TextView errorInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portable_hotspot);
		StatusBarUtils.translucentStatusBar(this);
		connectedCountView = (TextView) findViewById(R.id.tv_wifi_ap_connected_count);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		ssidEditText = (EditText) findViewById(R.id.et_protable_ssid);
		passEditText = (EditText) findViewById(R.id.et_protable_pass);
		passSwitchLayout = (LinearLayout) findViewById(R.id.ll_pass_switch);
		passSwitchIcon = (ImageView) findViewById(R.id.iv_pass_switch);
		openButton = (Button) findViewById(R.id.btn_open_protable);
		passLayout = (LinearLayout) findViewById(R.id.ll_ap_pass);

		closeButton = (Button) findViewById(R.id.btn_close_protable);

		openStateLayout = (LinearLayout) findViewById(R.id.wifi_ap_open_state);
		closeStateLayout = (LinearLayout) findViewById(R.id.wifi_ap_close_state);
		circleLayout = (LinearLayout) findViewById(R.id.wifi_ap_circle);
		infoLayout = (LinearLayout) findViewById(R.id.wif_ap_info);
		ssidTextView = (TextView) findViewById(R.id.tv_ap_ssid);
		passTextView = (TextView) findViewById(R.id.tv_ap_pass);

		waveView = (WaterWaveView) findViewById(R.id.wifi_ap_wave);
		adLayout = (LinearLayout) findViewById(R.id.ad_linearLayout);
		adLayout.setVisibility(View.VISIBLE);
		errorInfoView = (TextView) findViewById(R.id.tv_hotspot_error_info);
		dataInfoView = (TextView) findViewById(R.id.tv_hotspot_data_info);
		// Reversed (right-to-left) layouts right-align the two input fields; others left-align
		// them.
		boolean reverse = LayoutUtils.isLayoutReverse(this);
		int gravity;
		if (reverse) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.LEFT;
		}
		passEditText.setGravity(gravity);
		ssidEditText.setGravity(gravity);

		int color = getResources().getColor(R.color.button_green_color);
		waveView.setWaveColor(color);
		// The wave's source shape radius is 24dp converted to pixels, so it scales with screen
		// density.
		int dp2Px = DisplayUtils.dp2Px(24);
		waveView.setFillWaveSourceShapeRadius(dp2Px);

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		hotspotManager = new HotspotManager(this);
		// When the device reports a current configuration, its SSID and pre-shared key replace the
		// defaults above.
		WifiConfiguration initWifiConfig = hotspotManager.getWifiApConfiguration();
		if (initWifiConfig != null) {
			ssid = initWifiConfig.SSID;
			password = initWifiConfig.preSharedKey;
		}
		ssidEditText.setText(ssid);
		passEditText.setText(password);

		hotspotEnabled = hotspotManager.isWifiApEnabled();
		// If the hotspot is already running on entry, the status panel is shown instead of the
		// form.
		if (hotspotEnabled) {
			openStateLayout.setVisibility(View.INVISIBLE);
			circleLayout.setVisibility(View.VISIBLE);
			closeStateLayout.setVisibility(View.VISIBLE);
			ssidTextView.setText(ssid);
			passTextView.setText(password);
		}
		openButton.setOnClickListener(this);
		passSwitchLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		actionBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Sticky registration immediately delivers the last posted event of each subscribed type,
		// so the screen reflects changes that happened before it opened.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isEnterToolsbar()) {
		}
		// Defaults to true, so the password switch starts on until the user turns it off.
		SharedPreferences preference = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE);
		passwordEnabled = preference.getBoolean("is_set_ap_pass", true);
		updateSwitchState(passwordEnabled);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// When entered from the toolbar, the main screen is opened before this one finishes.
		if (isEnterToolsbar()) {
			ActivityNavigator.toMain(this, 0);
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (firstRun) {
			firstRun = false;
		}
		// Re-read on every click so the toggle case below flips the stored value rather than a
		// stale field.
		SharedPreferences preference = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE);
		passwordEnabled = preference.getBoolean("is_set_ap_pass", true);
		switch (view.getId()) {
		case R.id.btn_open_protable:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			ssid = ssidEditText.getText().toString();
			// The SSID must be 4 to 30 characters long; for example, "abc" (3 characters) gets a
			// toast and nothing is opened.
			if (ssid.length() < 4 || ssid.length() > 30 || TextUtils.isEmpty(ssid)) {
				Toast.makeText(getApplicationContext(), R.string.protable_fill_name_prompt, Toast.LENGTH_SHORT).show();
				return;
			}

			if (passwordEnabled) {
				password = passEditText.getText().toString();
				// With the switch on, the password needs at least 8 characters. With it off, an
				// empty password is passed along with the false flag.
				if (password.length() < 8 || TextUtils.isEmpty(password)) {
					Toast.makeText(this, R.string.protable_fill_pass_prompt, Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				password = "";
			}

			// The result of the open call becomes the tracked state. On false, the form stays
			// visible and an error toast is shown.
			hotspotEnabled = hotspotManager.openWifiAp(ssid, password, passwordEnabled);

			if (hotspotEnabled) {
				openStateLayout.setVisibility(View.INVISIBLE);
				circleLayout.setVisibility(View.VISIBLE);
				closeStateLayout.setVisibility(View.VISIBLE);
				// measure(0, 0) measures with UNSPECIFIED specs, so the panel's natural height is
				// known before layout.
				closeStateLayout.measure(0, 0);
				int measuredHeight = closeStateLayout.getMeasuredHeight();
				// The panel is lifted by its own height plus 200dp through a negative top margin,
				// then slid down by the same amount. For example, a 300px panel at 3x density
				// gives 300 + 600 = 900, so translationY runs from 0 to 900 and cancels the
				// margin.
				final int offset = measuredHeight + DisplayUtils.dp2Px(200);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) closeStateLayout.getLayoutParams();
				lp.topMargin = -offset;
				closeStateLayout.setLayoutParams(lp);
				closeStateLayout.setVisibility(View.VISIBLE);
				ssidTextView.setText(ssid);
				passTextView.setText(password);

				// The close button stays disabled with its "opening" label until the enabled-state
				// event turns it yellow and enables it.
				closeButton.setBackgroundResource(R.color.button_green_color);
				closeButton.setText(getResources().getString(R.string.protable_open_in));
				closeButton.setEnabled(false);

				final LinearLayout closeStateLayout = this.closeStateLayout;

				// The single dummy object value makes the animator a 1.5-second clock. The
				// evaluator receives each frame's fraction, applies alpha and translation
				// directly, and returns null.
				ValueAnimator valueAnimator = new ValueAnimator();
				valueAnimator.setDuration(1500l);
				valueAnimator.setObjectValues(new Object());
				valueAnimator.setEvaluator(new TypeEvaluator<Object>() {
					@Override
					public Object evaluate(float fraction, Object startValue, Object endValue) {
						closeStateLayout.setAlpha(fraction);
						closeStateLayout.setTranslationY(offset * fraction);
						return null;
					}
				});
				valueAnimator.start();

			} else {
				Toast.makeText(this, R.string.protable_hotspot_open_error, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_pass_switch:
			updateSwitchState(!passwordEnabled);
			SharedPreferences pref = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE);
			// Only the stored value is flipped here; the field is refreshed from preferences on
			// the next click or resume.
			pref.edit().putBoolean("is_set_ap_pass", !passwordEnabled).commit();
			break;
		case R.id.btn_close_protable:
			if (hotspotEnabled) {
				// closeWifiAp returning true means the hotspot is now off, and only then does the
				// animation run. Clearing the flag here also stops the later disabled event from
				// playing the animation a second time.
				hotspotEnabled = !hotspotManager.closeWifiAp();
				if (!hotspotEnabled) {
					playCloseAnimation();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Updates only the switch icon and the password row's visibility; the preference is written by
	 * the caller.
	 */
	private void updateSwitchState(boolean enabled) {
		if (enabled) {
			passSwitchIcon.setBackgroundResource(R.drawable.ic_switch_on);
			passLayout.setVisibility(View.VISIBLE);
		} else {
			passSwitchIcon.setBackgroundResource(R.drawable.ic_switch_off);
			passLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the status panel for the form, with the open button grey and disabled until a
	 * Wi‑Fi-enabled event. The form fades in while the circle shrinks to zero; at the end the
	 * circle is restored to full scale and hidden, so a later open shows it at normal size.
	 */
	private void playCloseAnimation() {
		closeStateLayout.setVisibility(View.GONE);
		openStateLayout.setVisibility(View.VISIBLE);
		openButton.setEnabled(false);
		openButton.setText(R.string.protable_hotspot_wifi_open);
		openButton.setBackgroundResource(R.drawable.shape_gray_bg);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) openStateLayout.getLayoutParams();
		int measuredHeight = infoLayout.getHeight();
		int circleHeight = circleLayout.getHeight();
		// For example, an info height of 400 and a circle height of 150 give a topMargin of 400/2
		// − 150 = 50 and a bottomMargin of −800.
		final int offset = measuredHeight / 2 - circleHeight;
		lp.bottomMargin = -measuredHeight * 2;
		lp.topMargin = offset;
		openStateLayout.setLayoutParams(lp);
		final int infoHeight = measuredHeight;
		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setDuration(1500l);
		valueAnimator.setObjectValues(new Object());
		valueAnimator.setEvaluator(new TypeEvaluator<Object>() {
			@Override
			public Object evaluate(float fraction, Object startValue, Object endValue) {
				circleLayout.setScaleX(1 - fraction);
				circleLayout.setScaleY(1 - fraction);
				openStateLayout.setAlpha(fraction);
				int dimension = (int) getResources().getDimension(R.dimen.protable_hotspot_magin_top);
				// The form moves up by half the info height minus the dimension, scaled by the
				// fraction. With an info height of 400 and a 40px dimension, it ends at −160.
				openStateLayout.setTranslationY(-((infoHeight / 2) - dimension) * fraction);
				return null;
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				circleLayout.setScaleX(1);
				circleLayout.setScaleY(1);
				circleLayout.setVisibility(View.INVISIBLE);
			}
		});
		valueAnimator.start();
	}

	public void onEvent(EventWifiApStateChanged event) {
		// 13: hotspot enabled, 11: hotspot disabled
		if (event.state == 13) {
			// onEvent runs on the posting thread, so this one-second sleep blocks that thread and
			// the UI change is handed to runOnUiThread.
			if (!firstRun) {
				SystemClock.sleep(1000);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					firstRun = false;
					closeButton.setBackgroundColor(getResources().getColor(R.color.button_yellow_color));
					closeButton.setEnabled(true);
					closeButton.setText(getResources().getString(R.string.protable_close));
				}
			});
		} else if (event.state == 11) {
			// After a user click, Wi‑Fi is turned back on, and the resulting Wi‑Fi-enabled event
			// re-enables the open button. The animation runs only if the close-button path had not
			// already cleared hotspotEnabled.
			if (!firstRun) {
				wifiManager.setWifiEnabled(true);
			}
			if (hotspotEnabled) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						playCloseAnimation();
					}
				});
			}
		}
	}

	public void onEvent(final EventWifiApClientsChanged event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The event arrives on the posting thread, so the count text is set on the UI
				// thread.
				connectedCountView.setText(String.valueOf(event.clientCount));
			}
		});
	}

	public void onEvent(EventWifiStateChanged event) {
		if (event.state == WifiManager.WIFI_STATE_ENABLED) {
			if (!firstRun) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openButton.setText(R.string.protable_open);
						openButton.setBackgroundResource(R.drawable.shape_green_bg);
						openButton.setEnabled(true);
					}
				});
			}
		}
	}

	/**
	 * onEventMainThread is delivered on the UI thread, so views are changed directly. The first
	 * three type codes hide both notices, 4096 only checks the SIM, and the last two show either a
	 * SIM error or the mobile-data notice.
	 */
	public void onEventMainThread(EventConnectionTypeChanged event) {
		switch (event.networkType) {
		case 8193:
		case 8194:
		case 8196:
			errorInfoView.setVisibility(View.GONE);
			dataInfoView.setVisibility(View.GONE);
			break;
		case 4096:
			if (!NetworkUtils.isSimNormal(this)) {
				showSimError();
			}
			break;
		case 268435457:
		case 268435458:
			boolean SimState = NetworkUtils.isSimNormal(this);
			if (!SimState) {
				showSimError();
			} else {
				dataInfoView.setText(getResources().getString(R.string.protable_hotspot_mobile_data_not_open));
				dataInfoView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blocks opening: the button stays grey and disabled until a Wi‑Fi-enabled event after a click
	 * enables it again.
	 */
	private void showSimError() {
		errorInfoView.setText(getResources().getString(R.string.protable_hotspot_sim_exception));
		errorInfoView.setVisibility(View.VISIBLE);
		openButton.setBackgroundResource(R.drawable.shape_gray_bg);
		openButton.setEnabled(false);
	}

}
