/*
 * Slides a full-width list of actions for one Wi-Fi network up from the bottom of the screen,
 * shows the network's SSID, and hides action groups depending on whether the item is a title and
 * on its type. Every action view is wired to onClick, which passes the tapped view and the network
 * to the OperateListener and then closes. findViewById is overridden to search the inflated
 * contentView, so contentView must be set before any lookup, and the constructor does this first.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.WifiItem;
import com.evvolor.pronetcut.view.RedTipFontIconView;

/**
 * Bottom dialog listing the operations available for a Wi-Fi network
 * 
 */
public final class OperationListDialog extends SafeDialog implements View.OnClickListener {

    public interface OperateListener{
        void onOperateClick(View view, WifiItem wifiItem);
    }

    private RedTipFontIconView rubnetIcon;
    private RedTipFontIconView signalImproveIcon;
    private RedTipFontIconView speedTestIcon;
    private TextView nameView;
    private LinearLayout needPasswordLayout;
    private LinearLayout savePasswordLayout;
    private LinearLayout connectedLayout;

    /**
     * Holds the network that clicks report; setData replaces it.
     */
    WifiItem wifi;
    private OperateListener listener;

    public OperationListDialog(Context context, WifiItem wifi,OperateListener listener) {
        super(context, R.style.CustomProgressDialog);
        this.listener = listener;
        getWindow().setGravity(Gravity.BOTTOM);

        getWindow().setWindowAnimations(R.style.operation_list_style);  //添加动画
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_operating_list,null);
        setContentView(contentView);

        // The width is set through the window attributes so the sheet spans the full screen width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width =   ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        findViewById(R.id.wifi_todo_connect).setOnClickListener(this);
        findViewById(R.id.wifi_todo_remove_password).setOnClickListener(this);
        findViewById(R.id.wifi_todo_modify_password).setOnClickListener(this);
        findViewById(R.id.wifi_todo_safe_check).setOnClickListener(this);
        findViewById(R.id.wifi_todo_single_improve).setOnClickListener(this);
        findViewById(R.id.wifi_todo_speed_test).setOnClickListener(this);
        findViewById(R.id.wifi_todo_rubnet_check).setOnClickListener(this);
        findViewById(R.id.wifi_todo_remove_password2).setOnClickListener(this);
        findViewById(R.id.wifi_todo_disconnect).setOnClickListener(this);
        findViewById(R.id.button10).setOnClickListener(this);

        rubnetIcon = (RedTipFontIconView) findViewById(R.id.text_rubnet);
        signalImproveIcon = (RedTipFontIconView) findViewById(R.id.signal_improve_icon);
        speedTestIcon = (RedTipFontIconView) findViewById(R.id.speed_test_icon);

        // The red tip starts hidden on all three icons.
        rubnetIcon.setShowRedTip(false);
        signalImproveIcon.setShowRedTip(false);
        speedTestIcon.setShowRedTip(false);

        nameView = (TextView) this.findViewById(R.id.name);
        needPasswordLayout = (LinearLayout) this.findViewById(R.id.need_password);
        savePasswordLayout = (LinearLayout) this.findViewById(R.id.save_password);
        connectedLayout = (LinearLayout) this.findViewById(R.id.connected);

        this.wifi = wifi;

        // A null network dismisses at once and leaves the views unfilled.
        if(wifi==null){
            dismiss();
        }else{
            setData(context, wifi);
        }
    }

    /**
     * wifi must be non-null. All three groups are made visible first, so groups hidden by an
     * earlier call do not stay hidden.
     */
    public final void setData(Context context, WifiItem wifi){
        this.wifi = wifi;
        // Encryption mode 1 tints the forget icon with the first colour and makes the second
        // remove-password item unclickable, overriding the clickable state that setOnClickListener
        // gave it; other modes use the second colour and make it clickable again.
        if (wifi.getEncryptionMode() == 1) {

            TextView textView = (TextView) findViewById(R.id.forget_icon);
            textView.setTextColor(0xff8791a0);

            findViewById(R.id.wifi_todo_remove_password2).setClickable(false);

        } else {
            TextView textView = (TextView) findViewById(R.id.forget_icon);
            textView.setTextColor(0xff80bc20);

            findViewById(R.id.wifi_todo_remove_password2).setClickable(true);
        }


        needPasswordLayout.setVisibility(View.VISIBLE);
        savePasswordLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.VISIBLE);


        // For a title item only the connected group stays visible.
        if(wifi.isTitle()) {
            needPasswordLayout.setVisibility(View.GONE);
            savePasswordLayout.setVisibility(View.GONE);

        } else {
            // Types 1 and 2 leave only the save-password group, type 3 leaves only the
            // need-password group, and any other type keeps all three.
            switch (wifi.getType()) {
                case 1:
                    connectedLayout.setVisibility(View.GONE);
                    needPasswordLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    connectedLayout.setVisibility(View.GONE);
                    needPasswordLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    connectedLayout.setVisibility(View.GONE);
                    savePasswordLayout.setVisibility(View.GONE);
                    break;
            }
        }


        nameView.setText(wifi.getSsid());
    }


    @Override
    public void onClick(View v) {
        // Every wired view, button10 included, ends up here; listener must be non-null.
        listener.onOperateClick(v,wifi);

        dismiss();
    }

    View contentView;

    @Override
    public View findViewById(int resid) {
        return contentView.findViewById(resid);
    }
}
