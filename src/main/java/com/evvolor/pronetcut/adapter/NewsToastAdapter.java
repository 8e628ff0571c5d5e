/*
 * Binds HubiiArticle rows for NewsToastActivity. Each row shows a header and a date/publication
 * line, plus an optional cover image loaded through Universal Image Loader; the final row instead
 * shows a "more" block with its own image. setData swaps in the article list, getView inflates a
 * fresh fixed-height row, and the inner NewsViewHolder fills that row and handles taps. Because
 * every row has the same height, getItemsHeight can report the list's total height from the count
 * alone. Tapping an article opens its detail screen and finishes the activity, while tapping the
 * last row's more block calls the activity's toNewsList.
 */
package com.evvolor.pronetcut.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.NewsToastActivity;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.manager.DisplayUtils;

import java.util.List;

public final class NewsToastAdapter extends BaseAdapter {
    List<HubiiArticle> articles;
    /**
     * Cover images fall back to default_news_cover while loading, for an empty URI and on failure.
     * They are cached in memory and on disk, decoded as RGB_565 and stretched exactly to the view.
     */
    final DisplayImageOptions coverOptions;
    /**
     * Uses the same loading settings as coverOptions, but every fallback is transparent, so the
     * more image shows nothing until it has loaded.
     */
    final DisplayImageOptions placeholderOptions;
    final NewsToastActivity activity;
    final int itemHeight;

    public NewsToastAdapter(NewsToastActivity newsToastActivity) {
        activity = newsToastActivity;
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_news_cover)
                .showImageForEmptyUri(R.drawable.default_news_cover)
                .showImageOnFail(R.drawable.default_news_cover)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        placeholderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        // Runs in the constructor, before any row is bound, so it comes before every
        // ImageLoader.getInstance().displayImage call in fillNews.
        NewsAdapter.imageLoaderConfigInit(activity);
        // Row height in pixels is the dp76 dimension plus 3 dp, and getView forces every row to
        // exactly this height.
        itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.dp76) + DisplayUtils.dp2Px(3);
    }

    /**
     * Keeps the caller's list reference without copying it, and does not notify the list view
     * itself.
     */
    public void setData(List<HubiiArticle> hubiiArticles) {
        articles = hubiiArticles;
    }

    /**
     * Works because each row has exactly itemHeight; for example, 4 articles with an itemHeight of
     * 240 px give 960 px.
     */
    public int getItemsHeight() {
        return getCount() * itemHeight;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked to bind a row from it.
        return articles != null ? articles.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null; rows are bound straight from the articles list in getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and binds a new row and no holder state
        // carries over between articles.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(R.layout.layout_news_toast_item, null);
        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        NewsViewHolder viewHolder = new NewsViewHolder(itemView);
        itemView.setTag(viewHolder);
        // Only the row at getCount() - 1 is flagged as last; with 3 articles, that is index 2.
        viewHolder.fillNews(articles.get(index), index == getCount() - 1);
        return itemView;
    }

    final class NewsViewHolder implements View.OnClickListener {
        HubiiArticle article;

        View rootView;
        View newsLayout;
        ImageView coverImageView;
        TextView titleView;
        TextView moreTextView;
        View gapView;
        View moreLayout;
        ImageView moreImageView;

        public NewsViewHolder(View view) {
            rootView = view;
            newsLayout = view.findViewById(R.id.rl_news);
            coverImageView = (ImageView) view.findViewById(R.id.iv_image);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            moreTextView = (TextView) view.findViewById(R.id.tv_more);
            gapView = view.findViewById(R.id.v_gap);
            moreLayout = view.findViewById(R.id.rl_more);
            moreImageView = (ImageView) view.findViewById(R.id.iv_image_more);
            newsLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
        }

        public void fillNews(HubiiArticle data, boolean isLast) {
            article = data;
            if (article != null) {
                rootView.setVisibility(View.VISIBLE);
                // Header may contain HTML markup, which Html.fromHtml renders; a null Header shows
                // an empty title.
                titleView.setText(article.Header != null ? Html.fromHtml(article.Header) : "");
                moreTextView.setText(NewsAdapter.getDateAndPublication(activity, article));
                // The last row hides the cover and shows the more block and gap, loading its image
                // with the transparent fallbacks. A null Image passes a null URI, which gets the
                // empty-URI fallback.
                if (isLast) {
                    coverImageView.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                    gapView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(article.Image != null ? article.Image.url : null, moreImageView, placeholderOptions);
                } else {
                    // All other rows show the cover only when hasImage() is true, and they hide
                    // the more block and gap.
                    if (article.hasImage()) {
                        coverImageView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(article.Image.url, coverImageView, coverOptions);
                    } else {
                        coverImageView.setVisibility(View.GONE);
                    }
                    moreLayout.setVisibility(View.GONE);
                    gapView.setVisibility(View.GONE);
                }
            } else {
                // A null entry in the list collapses the row instead of failing.
                rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_news:
                    if (article != null) {
                        // Passes ArticleId and true to the navigator and adds
                        // FLAG_ACTIVITY_NEW_TASK. It then finishes this activity, so this screen
                        // closes once the detail screen starts.
                        final Intent newsDetailIntent = ActivityNavigator.getNewsDetailIntent(activity, article.ArticleId, true);
                        newsDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(newsDetailIntent);
                        activity.finish();
                    }
                    break;
                case R.id.rl_more:
                    // The more block is shown only on the last row, and its tap hands off to the
                    // activity's toNewsList.
                    activity.toNewsList();
                    break;
            }
        }
    }
}
