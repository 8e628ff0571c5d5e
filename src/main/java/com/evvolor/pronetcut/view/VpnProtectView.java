/*
 * Draws one filled circle in the vpn_protect_bg color, centered at 20dp by 20dp with a 20dp
 * radius. It fills a 40dp square at the view's top-left corner whatever size the view has.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.manager.DisplayUtils;

public class VpnProtectView extends View{
    public VpnProtectView(Context context) {
        super(context);
    }

    public VpnProtectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VpnProtectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint is built on each draw, and its color is read from resources each time.
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.vpn_protect_bg));
        canvas.drawCircle(
                DisplayUtils.dp2Px(20),
                DisplayUtils.dp2Px(20),
                DisplayUtils.dp2Px(20),
                paint);
    }
}
