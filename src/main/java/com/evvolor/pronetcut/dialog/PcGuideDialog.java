/*
 * Shows a guide layout on a transparent background that closes when its click area is tapped or
 * back is pressed. show swallows any exception thrown while displaying it.
 */
package com.evvolor.pronetcut.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.internet.security.evvolor.R;

public final class PcGuideDialog extends AlertDialog implements View.OnClickListener {

    public PcGuideDialog(Context context) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_pc_guid);
        View v = findViewById(R.id.click_layout);
        v.setOnClickListener(this);
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.click_layout:
            this.dismiss();
            break;
        }
    }

    @Override
    public final void onBackPressed() {
        // The default back handling runs first, then dismiss is called as well.
        super.onBackPressed();
        this.dismiss();
    }


    @Override
    public void show() {
        // Exceptions from super.show are caught and dropped, so if showing fails nothing appears
        // and the caller is not told.
        try {
            super.show();
        } catch (Exception e) {
        }
    }


}
