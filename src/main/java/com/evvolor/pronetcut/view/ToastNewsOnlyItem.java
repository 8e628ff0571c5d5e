package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolor.pronetcut.adapter.NewsAdapter;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.internet.security.evvolor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * One article in the news toast's card panel: an optional cover thumbnail on the left, the title
 * (at most two lines) and "publication - time" on the right. article holds what was last filled
 * in, so a click handler can open it.
 */
public class ToastNewsOnlyItem extends LinearLayout
{
    /** The article shown, or null before fillView. */
    public HubiiArticle article;

    private final ImageView coverView;
    private final TextView titleView;
    private final TextView infoView;
    private DisplayImageOptions coverOptions;

    public ToastNewsOnlyItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int gap = Math.round(8 * density);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams coverParams = new LayoutParams(Math.round(72 * density), Math.round(54 * density));
        coverParams.rightMargin = gap;
        addView(coverView, coverParams);

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        addView(textColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(0xff333333);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textColumn.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        infoView.setTextColor(0xff999999);
        infoView.setSingleLine(true);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams infoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoParams.topMargin = gap / 2;
        textColumn.addView(infoView, infoParams);
    }

    /**
     * Shows the article. With thumbnail true and a cover image, the cover is loaded into the
     * thumbnail; otherwise the thumbnail is hidden. A null article hides the item.
     */
    public void fillView(HubiiArticle data, boolean thumbnail)
    {
        article = data;
        if (data == null)
        {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        titleView.setText(data.Header != null ? Html.fromHtml(data.Header) : "");
        infoView.setText(NewsAdapter.getDateAndPublication(getContext(), data));
        if (thumbnail && data.hasImage())
        {
            coverView.setVisibility(View.VISIBLE);
            NewsAdapter.imageLoaderConfigInit(getContext().getApplicationContext());
            ImageLoader.getInstance().displayImage(data.Image.url, coverView, getCoverOptions());
        }
        else
        {
            coverView.setVisibility(View.GONE);
        }
    }

    /** The cover shows the default cover while loading and on failure, in RGB_565. */
    private DisplayImageOptions getCoverOptions()
    {
        if (coverOptions == null)
        {
            coverOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_news_cover)
                    .showImageForEmptyUri(R.drawable.default_news_cover)
                    .showImageOnFail(R.drawable.default_news_cover)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .build();
        }
        return coverOptions;
    }
}
