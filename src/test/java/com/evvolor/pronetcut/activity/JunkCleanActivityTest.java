package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.internet.security.evvolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

/** Junk clean: the size of the storage's Android/data tree, in MB, counted up over five seconds. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanActivityTest {

    private static void file(String path, long bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
    }

    @Test
    public void countsUpToTheSizeOfTheDataTree() throws Exception {
        file("Android/data/com.example.chat/cache/a.bin", 100000000);
        file("Android/data/com.example.game/files/maps/b.bin", 50000000);
        file("Download/other.bin", 70000000);
        // Frames run on the looper's clock, so the count can be read part way.
        ShadowChoreographer.setPaused(true);
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        for (int i = 0; i < 200 && activity.findViewById(R.id.junclean_result).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView number = (TextView) activity.findViewById(R.id.junks_MB);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        int partWay = Integer.parseInt(number.getText().toString());
        assertTrue(String.valueOf(partWay), partWay > 0 && partWay < 150);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("150", number.getText().toString());
    }
}
