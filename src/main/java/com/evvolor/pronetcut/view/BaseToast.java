package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast that adds its own view to the window manager, so the view can hold clickable children
 * and stay up for any length of time. Subclasses adjust the window in init and set view, duration
 * and gravity before show.
 */
public class BaseToast
{
    private static final int SHORT_DELAY = 2000;
    private static final int LONG_DELAY = 3500;

    protected final WindowManager windowManager;
    protected WindowManager.LayoutParams params;

    /** The content; show does nothing while it is null. */
    protected View view;
    /**
     * How long the toast stays up: Toast.LENGTH_SHORT and Toast.LENGTH_LONG as for a Toast, any
     * other positive value in milliseconds; below 0 it stays until hide.
     */
    protected int duration = Toast.LENGTH_SHORT;
    /** Gravity of the window on the screen, read when show runs. */
    protected int gravity = Gravity.CENTER;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hide();
        }
    };

    public BaseToast(Context context)
    {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        init(context);
    }

    /**
     * Builds the window parameters: wrap-content, translucent, not focusable but touchable, with
     * the platform toast animation. Runs from the constructor, so overrides must call super first
     * and must not rely on their own fields.
     */
    protected void init(Context context)
    {
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        // From Android 8 an app's own overlay must use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    /**
     * Adds the view to the screen and schedules hide after the duration. A second call while the
     * toast is up only restarts the countdown. A refused window (no overlay permission) shows
     * nothing.
     */
    public void show()
    {
        if (view == null)
        {
            return;
        }
        handler.removeCallbacks(hideRunnable);
        if (view.getParent() == null)
        {
            params.gravity = gravity;
            try
            {
                windowManager.addView(view, params);
            }
            catch (RuntimeException e)
            {
                return;
            }
        }
        int delay = duration == Toast.LENGTH_SHORT ? SHORT_DELAY
                : duration == Toast.LENGTH_LONG ? LONG_DELAY : duration;
        if (delay > 0)
        {
            handler.postDelayed(hideRunnable, delay);
        }
    }

    /**
     * Removes the view if it is showing; safe to call more than once.
     */
    public void hide()
    {
        handler.removeCallbacks(hideRunnable);
        if (view != null && view.getParent() != null)
        {
            try
            {
                windowManager.removeViewImmediate(view);
            }
            catch (RuntimeException e)
            {
                // The window was already gone.
            }
        }
    }
}
