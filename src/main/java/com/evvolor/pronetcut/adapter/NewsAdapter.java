/*
 * Shows a list of news articles, each with an optional cover image, an HTML title and a
 * source-and-age line; tapping a row opens the article detail screen. The constructor makes sure
 * the shared Universal Image Loader singleton is configured before it builds the display options
 * the rows use. The public articles list can be replaced directly, and getCount treats null as
 * empty. Each holder keeps the article it last showed, so its single click listener always opens
 * the current one.
 */
package com.evvolor.pronetcut.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.utils.DateUtils;

import java.util.List;

public final class NewsAdapter extends BaseAdapter {
    final Activity activity;
    final LayoutInflater inflater;
    /**
     * Fixed row height from the dp90 dimension, applied to every newly inflated row.
     */
    final int itemHeight;
    public List<HubiiArticle> articles = null;
    final com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    final class NewsViewHolder {
        HubiiArticle article;
        ImageView imageView;
        View rootView;
        TextView titleView;
        TextView dateView;

        public NewsViewHolder(View view) {
            this.rootView = view;
            this.imageView = (ImageView) view.findViewById(R.id.iv_image);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.dateView = (TextView) view.findViewById(R.id.tv_date);
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // article is null when the row was filled with no article, and the click then
                    // does nothing.
                    if (NewsViewHolder.this.article != null) {
                        NewsAdapter.this.activity.startActivity(ActivityNavigator.getNewsDetailIntent(NewsAdapter.this.activity, NewsViewHolder.this.article.ArticleId, false));
                        NewsAdapter.this.activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_empty);
                    }
                }
            });
        }

        public final void fillView(HubiiArticle article) {
            this.article = article;
            if (this.article != null) {
                // A null header shows as empty text. Otherwise the header is parsed as HTML so its
                // markup renders as styled text.
                this.titleView.setText(this.article.Header != null ? Html.fromHtml(this.article.Header) : "");
                this.dateView.setText(NewsAdapter.getDateAndPublication(NewsAdapter.this.activity, this.article));
                if (this.article.hasImage()) {
                    this.imageView.setVisibility(View.VISIBLE);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.article.Image.url, this.imageView, NewsAdapter.this.imageOptions);
                } else {
                    this.imageView.setVisibility(View.GONE);
                }
            } else {
                this.titleView.setText("");
                this.dateView.setText("");
                // Clearing every field and hiding the image keeps a recycled row from showing the
                // previous article.
                this.imageView.setVisibility(View.GONE);
            }
        }
    }

    public NewsAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.dp90);
        imageLoaderConfigInit(this.activity);
        // Loading, empty-URI and failure states all show the default cover. Images are cached in
        // memory and on disk, and RGB_565 decoding uses 2 bytes per pixel instead of 4.
        this.imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_news_cover).showImageForEmptyUri(R.drawable.default_news_cover).showImageOnFail(R.drawable.default_news_cover).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
    }

    @Override
    public final int getCount() {
        return this.articles != null ? this.articles.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return this.articles.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        NewsViewHolder newsViewHolder;
        HubiiArticle article = (HubiiArticle) getItem(position);
        // A recycled view is reused only if its id is the item root id. Any other view gets a
        // fresh inflation and a new holder.
        if (view == null || view.getId() != R.id.rlt_item_news_root) {
            view = this.inflater.inflate(R.layout.item_news, null);
            // -1 is MATCH_PARENT for the width. The height is set here because inflating with a
            // null parent leaves the row without layout params.
            view.setLayoutParams(new AbsListView.LayoutParams(-1, this.itemHeight));
            newsViewHolder = new NewsViewHolder(view);
            view.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) view.getTag();
        }
        newsViewHolder.fillView(article);
        return view;
    }

    /**
     * Returns "" for a null article. Otherwise a publication name plus a positive time gives "Name
     * - duration", a name alone gives "Name", and a time alone gives the duration text. With
     * neither, the result is null, so callers can receive null.
     */
    public static String getDateAndPublication(Context context, HubiiArticle article) {
        String str = "";
        if (article != null) {
            str = null;
            long publishedTime = article.PublishedTime;
            if (TextUtils.isEmpty(article.PublicationName)) {
                if (publishedTime > 0) {
                    str = DateUtils.getDuringTime(context, publishedTime);
                }
            } else {
                str = article.PublicationName;
                if (publishedTime > 0) {
                    str = str + " - " + DateUtils.getDuringTime(context, publishedTime);
                }
            }
        }
        return str;
    }

    /**
     * Configures the ImageLoader singleton only on the first call, so later adapters keep that
     * first configuration. The memory cache is limited to 2097152 bytes (2 × 1024 × 1024).
     * Downloads use a 5000 ms connect and 30000 ms read timeout, and the newest requests run first
     * (LIFO) on 5 threads. The disk cache holds at most 100 files named by MD5.
     */
    public static void imageLoaderConfigInit(Context context) {
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration build = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800).threadPoolSize(5).threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(2097152)).memoryCacheSize(2097152).discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO).discCacheFileCount(100).defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple()).imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 5000, 30000)).writeDebugLogs().build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(build);
        }
    }
}
