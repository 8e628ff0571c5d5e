/*
 * A title bar that inflates its own layout of a back icon and a title text. The arrow direction
 * follows the layout direction, and the title, title color and icon color come from XML
 * attributes. Every constructor goes through init(), so the child views exist before any setter
 * runs. The setters only change text or listeners on those children.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ResourceIds;
import com.evvolor.pronetcut.utils.LayoutUtils;

public class ActionBar extends RelativeLayout
{
    FontIconView returnIcon;
    TextView titleView;

    public ActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionBar(Context context)
    {
        super(context);
        init(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        LayoutInflater.from(context).inflate(R.layout.layout_action_bar, this);
        returnIcon = (FontIconView) findViewById(R.id.imgReturn);
        titleView = (TextView) findViewById(R.id.txtTitle);

        // In a reversed layout the back arrow points right; otherwise it points left.
        if (LayoutUtils.isLayoutReverse(context))
        {
            returnIcon.setText(R.string.icon_arrow_right);
        }
        else
        {
            returnIcon.setText(R.string.icon_arrow);
        }

        if (attrs != null)
        {
            // Indexes 0, 1 and 2 are read as the title, the title color and the icon color, so
            // they must follow the order of the styleable array. Missing colors fall back to
            // whitesmoke. recycle() sits in finally so the array is returned even if a read
            // throws.
            TypedArray styledAttr = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ActionBar, 0, 0);
            try
            {
                String title = styledAttr.getString(0);
                titleView.setText(title);

                int titleColor = styledAttr.getColor(1, getResources().getColor(R.color.whitesmoke));
                titleView.setTextColor(titleColor);

                int iconColor = styledAttr.getColor(2, getResources().getColor(R.color.whitesmoke));
                returnIcon.setTextColor(iconColor);
            }
            finally
            {
                styledAttr.recycle();
            }
        }
    }

    /**
     * Picks the arrow from a language code instead of the layout direction and overrides what
     * init() chose. Only "ar" and "fa" get the right-pointing arrow.
     */
    public void setBackImg(String language)
    {
        if ("ar".equals(language) || "fa".equals(language))
        {
            returnIcon.setText(R.string.icon_arrow_right);
        }
        else
        {
            returnIcon.setText(R.string.icon_arrow);
        }
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void setTitle(int stringId)
    {
        titleView.setText(stringId);
    }

    public void setOnBackClickListener(View.OnClickListener onClickListener)
    {
        returnIcon.setOnClickListener(onClickListener);
    }
}
