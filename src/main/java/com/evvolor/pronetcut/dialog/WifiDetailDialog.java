/*
 * Abstract detail dialog for one Wi-Fi network. It shows the SSID, security text, signal level and
 * connection history, and offers connect, discard, revise-password and giveup buttons. onCreate
 * binds the views and configures them from the WifiItem given to the constructor. onClick turns
 * each action into a call to the abstract onclick with an operation code, so subclasses carry out
 * the real work. When a password must be typed, connect stays disabled until it reaches 8
 * characters.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.WifiItem;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.view.WifiIconView;

public abstract class WifiDetailDialog extends SafeDialog implements View.OnClickListener {

	private TextView titleTV;
	private TextView status;
	private TextView capabilities;
	private TextView wifi_level;
	private TextView frequency;
	private TextView network_speed;
	private WifiIconView wifiIconView;

	private View discard;
	private View reviseView;
	private Button giveup;
	private LinearLayout passwordLayout;

	private CheckBox show_password;
	EditText passwordEdit;
	Button connect;

	private Context context;
	private WifiItem wifiInfo;
	private WifiItem boundWifi;

	public WifiDetailDialog(Context context, WifiItem wifiInfo) {
		super(context, R.style.CustomProgressDialog);
		this.wifiInfo = wifiInfo;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wifi_detail);
		// boundWifi is the item later passed to onclick, and it is the same object as wifiInfo.
		boundWifi = wifiInfo;

		show_password = (CheckBox) findViewById(R.id.show_password);
		passwordEdit = (EditText) findViewById(R.id.password_edittext);
		passwordLayout = (LinearLayout) findViewById(R.id.password_linearLayout);

		titleTV = (TextView) findViewById(R.id.title_textview);
		status = (TextView) findViewById(R.id.wifi_state);
		capabilities = (TextView) findViewById(R.id.capabilities);
		wifi_level = (TextView) findViewById(R.id.level);
		frequency = (TextView) findViewById(R.id.frequency);
		network_speed = (TextView) findViewById(R.id.network_speed);

		discard = findViewById(R.id.discard);     // 忽略此网络
		reviseView = findViewById(R.id.revise_password);    // 修改密码
		giveup = (Button) findViewById(R.id.giveup);  //  取消
		connect = (Button) findViewById(R.id.connect);   //  连接
		wifiIconView = (WifiIconView) findViewById(R.id.wifi_icon_view);
		// Built up below. A saved network first gets the saved label and a comma, then mode 2 or 3
		// appends the WEP or WPA label; mode 1 replaces the whole text with the
		// dangerous-connection string. For example, a saved mode-3 item reads saved label, comma,
		// WPA label.
		String capabilitiesText = "";
		if (wifiInfo == null) {
			// With no item the dialog is dismissed, and the button listeners below are still
			// attached.
			this.dismiss();
		} else {
			wifiIconView.setWidth(40);
			// The icon level comes from DateUtils.levelPercentAndSingleImprove, using the raw
			// level and the BSSID.
			wifiIconView.setLevel(DateUtils.levelPercentAndSingleImprove(context, wifiInfo.getLevel(), boundWifi.getBssid()));
			wifiIconView.setStyle(wifiInfo.getType());

			// Mode 1 hides the password area and both the discard and revise actions.
			if (wifiInfo.getEncryptionMode() == 1) {
				passwordLayout.setVisibility(View.GONE);
				discard.setVisibility(View.GONE);
				reviseView.setVisibility(View.GONE);
			} else {
				// A saved password means no typing is needed, so the field is hidden. Otherwise
				// connect starts disabled and gray until the text watcher enables it.
				if (wifiInfo.isSavePassword()) {
					capabilitiesText = context.getResources().getString(R.string.wifi_state_save) + ",";
					discard.setVisibility(View.VISIBLE);
					reviseView.setVisibility(View.VISIBLE);
					passwordLayout.setVisibility(View.GONE);
				} else {
					connect.setEnabled(false);
					connect.setBackgroundResource(R.drawable.shape_gray_bg);
					discard.setVisibility(View.GONE);
					reviseView.setVisibility(View.GONE);
					passwordLayout.setVisibility(View.VISIBLE);
				}
			}
			// Set before the switch so that mode 1 can replace it with the still-connect label and
			// a yellow background.
			connect.setText(R.string.connect);

			titleTV.setText(wifiInfo.getSsid());
			switch (wifiInfo.getEncryptionMode()) {
				case 1:
					capabilitiesText = connect.getResources().getString(R.string.dangerous_connection);
					capabilities.setTextColor(getContext().getResources().getColor(R.color.wifi_text_red_color));
					connect.setBackgroundResource(R.drawable.shape_yellow_bg);
					connect.setText(R.string.still_connect);
					break;
				case 2:
					capabilitiesText = capabilitiesText + connect.getResources().getString(R.string.capabilities_wep);
					break;
				case 3:
					capabilitiesText = capabilitiesText + connect.getResources().getString(R.string.capabilities_wpa);
					break;
				default:
					break;
			}
			capabilities.setText(capabilitiesText);
			// The wifi_level format string receives the formatted level and the frequency as its
			// two arguments.
			wifi_level.setText(String.format(connect.getResources().getString(R.string.wifi_level),
					DateUtils.formatLelel(context, wifiInfo.getLevel()), wifiInfo.getFrequency()));
			// More than 100 connections shows the used-hotspot label and zero shows
			// never-connected; any count from 1 to 100 hides the line.
			if (wifiInfo.getConnectTimes() > 100) {
				frequency.setText(R.string.used_hotspot);
				frequency.setVisibility(View.VISIBLE);
			} else if (wifiInfo.getConnectTimes() == 0) {
				frequency.setText(R.string.never_connect);
				frequency.setVisibility(View.VISIBLE);
			} else {
				frequency.setVisibility(View.GONE);
			}
			network_speed.setVisibility(View.GONE);
			show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					// The text is read first so the cursor can be placed back at its end after the
					// transformation is swapped.
					String pwd = passwordEdit.getText() + "";
					// Checked shows the password as plain text; unchecked masks it.
					if (b) {
						passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
					} else {
						passwordEdit
								.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					passwordEdit.setSelection(pwd.length());
				}
			});
			passwordEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				@Override
				public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				@Override
				public final void afterTextChanged(Editable editable) {
					// Connect is enabled with a green background at 8 or more characters. For
					// example, 7 characters keep it gray and disabled, and deleting back below 8
					// disables it again.
					if (passwordEdit.getText().length() >= 8) {
						connect.setEnabled(true);
						connect.setBackgroundResource(R.drawable.shape_green_bg);
					} else {
						connect.setEnabled(false);
						connect.setBackgroundResource(R.drawable.shape_gray_bg);
					}
				}
			});
			// On API 23 and above, discard and revise are hidden even for a saved password,
			// overriding the choice made above.
			if (Build.VERSION.SDK_INT >= 23) {
				discard.setVisibility(View.GONE);
				reviseView.setVisibility(View.GONE);
			}
		}

		discard.setOnClickListener(this);
		reviseView.setOnClickListener(this);
		giveup.setOnClickListener(this);
		connect.setOnClickListener(this);
	}

	/**
	 * Implemented by subclasses. It receives boundWifi, the typed password (for connect only, null
	 * otherwise) and an operation code: 3 for connect, 1 for discard, 2 for revise password.
	 */
	public abstract void onclick(WifiItem wifi, String passWord, int Operaton);

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.connect:
				// Connect dismisses before calling onclick, while discard and revise call onclick
				// first. The password is still read from the EditText after dismiss.
				this.dismiss();
				String passwordstr = passwordEdit.getText() + "";
				onclick(boundWifi, passwordstr, 3);
				break;
			case R.id.discard:
				onclick(boundWifi, null, 1);
				this.dismiss();
				break;
			case R.id.revise_password:
				onclick(boundWifi, null, 2);
				this.dismiss();
				break;
			case R.id.giveup:
				// Giveup only closes the dialog, without calling onclick.
				this.dismiss();
				break;
			default:
				break;
		}
	}
}
