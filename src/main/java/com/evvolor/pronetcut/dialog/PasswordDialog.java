/*
 * Asks for a Wi-Fi password while showing the network's SSID and a signal icon, and on confirm
 * adds a configuration for that network without connecting, then starts a new scan. The confirm
 * button stays disabled and grey until the field holds at least 8 characters. A check box switches
 * the field between masked and plain text. All network work goes through the NetworkTypes object
 * passed in.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.WifiItem;
import com.evvolor.pronetcut.clean.WifiConnectFragment;
import com.evvolor.pronetcut.manager.NetworkTypes;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.view.WifiIconView;

public final class PasswordDialog extends SafeDialog implements View.OnClickListener {
	Context context;
    WifiIconView wifiIconView;
    TextView titleView;
    EditText passwordEdit;
    Button connectButton;
    Button giveUpButton;
    CheckBox showPasswordCheck;
    WifiItem wifi;
    NetworkTypes wifiManager;
    WifiConnectFragment connectCallback;

    public PasswordDialog(Context context, WifiItem wifi, NetworkTypes wifiManager, WifiConnectFragment
                          connectCallback) {
		super(context, R.style.CustomProgressDialog);
        this.connectCallback = connectCallback;

        // The feature request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);

        this.wifiManager = wifiManager;
        this.wifi = wifi;
        this.context = context;

        showPasswordCheck = (CheckBox) findViewById(R.id.show_password);
        giveUpButton = (Button) findViewById(R.id.giveup);
        connectButton = (Button) findViewById(R.id.connect);
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        titleView = (TextView) this.findViewById(R.id.title_textview);
        titleView.setText(wifi.getSsid());
        connectButton.setText(R.string.confirmation);

        wifiIconView = (WifiIconView) findViewById(R.id.wifi_icon_view);
        // The icon is 40 wide; its level comes from the network's signal level and BSSID, and its
        // style from the network type.
        wifiIconView.setWidth(40);
        wifiIconView.setLevel(DateUtils.levelPercentAndSingleImprove(
                this.context, wifi.getLevel(), wifi.getBssid()));
        wifiIconView.setStyle(wifi.getType());

        giveUpButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);

        // The field starts empty, so the button starts disabled until the watcher below enables
        // it.
        connectButton.setBackgroundResource(R.drawable.shape_gray_bg);
        connectButton.setEnabled(false);

        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The text is read before the transformation changes so its length can place the
				// cursor.
				String etPassword = passwordEdit.getText() + "";

                if (isChecked) {
                	passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                	

                } else {
                	passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                	
                }
                // Moves the cursor to the end of the text after masking or unmasking.
                passwordEdit.setSelection(etPassword.length());
			}
		});
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, on length only: 7 characters disable the button and 8
                // enable it.
                if (passwordEdit.getText().length() < 8) {
                    connectButton.setEnabled(false);
                    connectButton.setBackgroundResource(R.drawable.shape_gray_bg);
                } else {
                    connectButton.setEnabled(true);
                    connectButton.setBackgroundResource(R.drawable.shape_green_bg);
                }

            }
        });

	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giveup:
                dismiss();
                break;
            case R.id.connect:
                // onConnect runs before dismiss, so it still reads the field while the dialog is
                // open.
                onConnect();
                dismiss();
                break;
        }
    }

    /**
     * Builds a configuration from the SSID, the typed password and the network's encryption mode,
     * adds it without connecting, and then starts a scan.
     */
    public final void onConnect() {
        
        String password = passwordEdit.getText() + "";
        
        WifiConfiguration wifiConfig = this.wifiManager.createWifiInfo(wifi.getSsid(), password, wifi.getEncryptionMode());
        this.wifiManager.addNetWorkNotConnect(wifiConfig);
        wifiManager.startScan();
    }
}
