/*
 * Builds a bottom-anchored toast from the give_mark_layout view, whose close icon hides the toast.
 * It fills fields and overrides init from BaseToast, then sets its own window animation style.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.internet.security.evvolor.R;

public final class MarkToast extends BaseToast
{
    public MarkToast(Context context) {
        super(context);
    }

    // The text argument is not displayed; the close button hides the toast.
    public static MarkToast makeText(Context context, CharSequence text, int duration) {
        MarkToast toast = new MarkToast(context);

        // load view
        View markView = LayoutInflater.from(context).inflate(R.layout.give_mark_layout, null);
        ImageView imageClose = markView.findViewById(R.id.img_delete);
        // The listener captures the toast built just above, so tapping the icon hides this
        // instance.
        imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (toast != null) {
						toast.hide();
					}
				} catch (Exception e) {
				}
			}
		});
        toast.view = markView;
        toast.duration = duration;
        toast.gravity = Gravity.BOTTOM;
        return toast;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Runs after super.init, so this style replaces whatever animation the base init left in
        // params.
        params.windowAnimations = R.style.lock_dialog_style;
    }
}
