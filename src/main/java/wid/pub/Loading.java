package wid.pub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

/**
 * A single shared progress dialog. A second show dismisses the earlier dialog before replacing
 * the reference.
 */
public class Loading {

    public static ProgressDialog progress;

    public static void show(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // The cast requires an Activity context. A finishing activity is skipped, because
                // showing a dialog on it would fail.
                if (!((Activity) context).isFinishing()) {
                    try {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        progress = new ProgressDialog(context);
                        progress.setTitle("");
                        progress.setMessage("Loading ... ");
                        progress.setCancelable(false);
                        progress.setProgress(0);
                        progress.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public static void dismiss() {
        try {
            // The close is delayed 1s. CountDownTimer needs a Looper on the calling thread,
            // otherwise construction throws and the exception is only logged.
            new CountDownTimer(1000, 1000) {
                public void onFinish() {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }

                public void onTick(long millisUntilFinished) {
                }

            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
