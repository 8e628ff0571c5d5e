package garvibex.librate.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gms.R;

/**
 * Dialog that the user cannot dismiss by back press or outside touch; its only content is a single
 * image.
 */
public class RateBeauty extends Dialog {

    private Context mContext;

    public RateBeauty(Context context) {
        super(context);
        // Runs before mContext is assigned. initRate touches only the dialog's own flags, so the
        // order is harmless here.
        initRate();
        mContext = context;
    }

    public void initRate() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the context captured in the constructor. onCreate runs after construction, so
        // mContext is set by then.
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.common_google_signin_btn_icon_light_normal);
        setContentView(imageView);
    }
}
