/*
 * Shows the first three articles of a news list in a lazily inflated stub inside the news toast
 * activity, and routes taps on them. enable() must run before fillView() or onClick() can do
 * anything, because it inflates the stub once and caches the three item views and the more icon
 * that both later methods use. fillView() hides the whole panel unless at least three articles
 * arrive. onClick() maps each item back to the article it last displayed and opens that article's
 * detail screen, or opens the full list from the more icon.
 */
package com.evvolor.pronetcut.utils;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.NewsToastActivity;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.view.FontIconView;
import com.evvolor.pronetcut.view.ToastNewsOnlyItem;

import java.util.List;

public final class NewsOnlyPanel implements View.OnClickListener
{
    /**
     * Owner activity: it supplies the stub, starts the detail screen and is finished after an
     * article opens.
     */
    final NewsToastActivity activity;

    View panel; // stub root view
    ToastNewsOnlyItem[] items;
    FontIconView moreIcon;

    public NewsOnlyPanel(NewsToastActivity activity)
    {
        this.activity = activity;
    }

    public final void enable()
    {
        // The null check lets enable() be called repeatedly, since a ViewStub can be inflated only
        // once and leaves the view tree after that.
        if (panel == null)
        {
            panel = ((ViewStub) activity.findViewById(R.id.stub_news_only)).inflate();

            items = new ToastNewsOnlyItem[3];
            items[0] = (ToastNewsOnlyItem) panel.findViewById(R.id.news_item_1);
            items[1] = (ToastNewsOnlyItem) panel.findViewById(R.id.news_item_2);
            items[2] = (ToastNewsOnlyItem) panel.findViewById(R.id.news_item_3);
            moreIcon = (FontIconView) panel.findViewById(R.id.font_icon_more);

            items[0].setOnClickListener(this);
            items[1].setOnClickListener(this);
            items[2].setOnClickListener(this);
            moreIcon.setOnClickListener(this);
        }
    }

    public final void fillView(List<HubiiArticle> data)
    {
        if (panel != null)
        {
            if (data == null || data.size() < 3)
            {
                panel.setVisibility(View.GONE);
            }
            else
            {
                panel.setVisibility(View.VISIBLE);
                // Only the first article with an image gets a thumbnail. For example, if articles
                // 0 and 2 both have images, item 0 shows one and item 2 is filled without.
                boolean hasSetThumbnail = false;
                for (int i = 0; i < 3; i++)
                {
                    HubiiArticle article = data.get(i);
                    if (!hasSetThumbnail && article.hasImage())
                    {
                        hasSetThumbnail = true;
                        items[i].fillView(article, true);
                    }
                    else
                    {
                        items[i].fillView(article, false);
                    }
                }
            }
        }
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.news_item_1:
                openArticle(items[0].article);
                break;

            case R.id.news_item_2:
                openArticle(items[1].article);
                break;

            case R.id.news_item_3:
                openArticle(items[2].article);
                break;

            case R.id.font_icon_more:
                activity.toNewsList();
                break;

            default:
                break;
        }
    }

    /**
     * Ignores an item that was never filled. Otherwise it opens the detail screen with
     * FLAG_ACTIVITY_NEW_TASK and finishes this activity.
     */
    private void openArticle(HubiiArticle article)
    {
        if (article != null)
        {
            Intent intent = ActivityNavigator.getNewsDetailIntent(activity, article.ArticleId, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
