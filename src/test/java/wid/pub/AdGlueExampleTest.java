package wid.pub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import garvibex.mysystem.AA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The ad glue as the host it is injected into uses it: Val.init on the first screen shows the
 * "start_app" ad behind a loading dialog, AA.startNotShow sets the library up without showing,
 * and AA.showAdTimes shows an ad on every second call. The ad SDK stand-in answers "no ad" each
 * time, which closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGlueExampleTest {

    @Test
    public void theLoadingDialogClosesOnNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Loading.progress = null;

        Val.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog startDialog = Loading.progress;
        assertTrue(startDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(startDialog.isShowing());

        AA.startNotShow(activity);
        AA.showAdTimes("inters", activity, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(startDialog == Loading.progress);

        AA.showAdTimes("inters", activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog adDialog = Loading.progress;
        assertNotSame(startDialog, adDialog);
        assertTrue(adDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(adDialog.isShowing());
    }
}
