/*
 * List adapter for per-app traffic rows, with an optional single ad row at position 0. initAd
 * builds an AdManager and its container view. When either ad network reports a load, the container
 * is added once to adViews and the list is refreshed. While an ad is present, getCount adds one,
 * and getItem and getView subtract one from the position to reach rankList. Each row shows total
 * or mobile traffic as its main figure, depending on showTotalTraffic. Tapping an installed-app
 * row opens its traffic dialog and posts its rankList index on the default EventBus.
 */
package com.evvolor.pronetcut.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.dialog.AppTrafficInfoDialog;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.eventbus.message.EventSequence;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.activity.BaseActivity;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;
import com.evvolor.pronetcut.view.BatteryProgressBar;
import com.evvolor.pronetcut.view.FontIconView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class FlowListAdapter extends BaseAdapter
{

  /**
   * The caller's list is kept by reference, so changes to it appear once the list is refreshed.
   */
  private List<TrafficRankInfo> rankList;

  private Activity activity;

  /**
   * When true, the large figure is total traffic and the subline is mobile traffic; when false,
   * the two are swapped.
   */
  private boolean showTotalTraffic = true;

  /**
   * Computed once in the constructor. When false, the mobile data section of each newly inflated
   * row is hidden.
   */
  private boolean hasSimSupport = true;
  
  /**
   * Holds at most one entry, adView, added by the ad callbacks. Its size is the number of ad rows
   * ahead of the traffic rows.
   */
  private final List<View> adViews = new ArrayList<View>();
  /**
   * Only assigned in initAd, so initAd has to run before refreshAD.
   */
  private AdManager adManager;

  public FlowListAdapter(Activity activity, List<TrafficRankInfo> list, boolean isShowTotalTraffic)
  {
    this.activity = activity;
    this.rankList = list;
    this.showTotalTraffic = isShowTotalTraffic;

    hasSimSupport = FileSizeUtils.isSupport() && NetworkUtils.isSimNormal(activity);
  }

  public final void refreshAD() {
	   adManager.refreshAd();
	}
  
  /**
   * Only updates the flag. Rows show the swapped figures the next time they are bound, for example
   * after notifyDataSetChanged.
   */
  public final void setSortTotal(boolean isShowTotalTraffic)
  {
    this.showTotalTraffic = isShowTotalTraffic;
  }

  @Override
  public int getCount()
  {
	  // One extra row once an ad has loaded: 10 apps plus an ad give 11 rows.
	  return rankList.size() + adViews.size();
  }

  @Override
  public long getItemId(int position)
  {
    // Every row reports the same id, 0.
    return 0;
  }

  @Override
  public Object getItem(int position)
  {
    // With an ad shown, position 0 is the ad view and position p maps to rankList.get(p - 1). For
    // example, position 3 returns the third app.
    if (adViews.size() > 0) {
    	if (position == 0) {
    		return adView;
    	} else {
      		return rankList.get(position - 1);
      	}
    } 
    
    return rankList.get(position);
  
  }

  @Override
  public int getItemViewType(int position) {
      // Type 1 marks the ad row at position 0, so ListView never recycles a traffic row into it,
      // or the ad view into a traffic row. All other rows are type 0.
      return adViews.size() > 0 ? (position == 0 ? 1 : 0) : 0;
  }
  
  @Override
  public int getViewTypeCount() {
      return 2;
  }  
  
  /**
   * Inflated in initAd and handed to AdManager, which fills it. The same instance is returned for
   * the ad row on every bind.
   */
  private View adView;
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
	  // The ad row ignores convertView and always returns the single adView.
	  if (adViews.size() > 0 && position == 0) 
	  {
		convertView = adView;
  	    return convertView;
      }
  	
    if (convertView == null)
    {
      // New rows are inflated once, with child views cached in a FlowViewHolder tag, so recycled
      // rows skip findViewById.
      convertView = LayoutInflater.from(activity).inflate(R.layout.item_flowlist, parent, false);
      FlowViewHolder holder = new FlowViewHolder();
      holder.flowSize = (TextView)convertView.findViewById(R.id.flow_size);
      holder.icon = (ImageView)convertView.findViewById(R.id.process_icon);
      holder.processName = (TextView)convertView.findViewById(R.id.tv_processname);
      holder.rankingProgress = (BatteryProgressBar)convertView.findViewById(R.id.ranking_battery_progress);
      holder.dataTraffic = (TextView)convertView.findViewById(R.id.tv_data_trafffic);
      holder.wifiTraffic = (TextView)convertView.findViewById(R.id.tv_wifi_traffic);
      holder.trafficItem = (ViewGroup)convertView.findViewById(R.id.traffic_app_item);
      // Applied only at inflation. Because hasSimSupport never changes after construction,
      // recycled rows already carry the same visibility.
      if (!hasSimSupport)
      {
        convertView.findViewById(R.id.data_layout).setVisibility(View.GONE);
      }
      convertView.setTag(holder);
    }

    if (position < getCount()) {
      final FlowViewHolder holder = (FlowViewHolder)convertView.getTag();
      
      // n is the rankList index: the position minus one while an ad occupies position 0, so
      // position 1 maps to index 0.
      int n = position;
      if (adViews.size() > 0) {
    	  n = n - 1;
      }
      
      final TrafficRankInfo rankInfo = rankList.get(n);
      // Failures here, including OutOfMemoryError from bitmap creation, are printed and swallowed,
      // so the name and traffic figures below are still set.
      try
      {
        PackageManager pm = activity.getPackageManager();

        if (pm != null)
        {
          // Type 0 rows use the installed app's icon. Types 1 and 2 draw a glyph from an icon font
          // at size 36, in the same colour as the row name.
          if (rankInfo.type == 0)
          {
            AppIconLoader.setImage(rankInfo.getPname(), pm, holder.icon);
            holder.processName.setTextColor(activity.getResources().getColor(R.color.result_pc_download_title_color));
            // This call is repeated on every bind for as long as packageSize stays 0.
            if (rankInfo.packageSize == 0)
            {
              AppUtils.setPacakgeSize(rankInfo.getPname(), rankInfo, pm);
            }
          }
          else if (rankInfo.type == 1)
          {
            holder.icon.setImageBitmap(FontIconView.toBitmap(activity,
                                                             "squatters",
                                                             activity.getResources().getString(R.string.icon_squatters_android_machine),
                                                             36,
                                                             activity.getResources().getColor(R.color.data_usage_flow_sys)));
            holder.processName.setTextColor(activity.getResources().getColor(R.color.data_usage_flow_sys));
          }
          else if (rankInfo.type == 2)
          {
            holder.icon.setImageBitmap(FontIconView.toBitmap(activity,
                                                             "icomoon",
                                                             activity.getResources().getString(R.string.icon_uninstall_app),
                                                             36,
                                                             activity.getResources().getColor(R.color.data_usage_app_info_content)));
            holder.processName.setTextColor(activity.getResources().getColor(R.color.data_usage_app_info_content));
          }

        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      catch (OutOfMemoryError e)
      {
        e.printStackTrace();
      }

      holder.processName.setText(rankInfo.appName);
      // The progress bar is always hidden and the data line always shown, which resets whatever a
      // recycled view held.
      holder.rankingProgress.setVisibility(View.GONE);
      holder.dataTraffic.setVisibility(View.VISIBLE);

      if (showTotalTraffic)
      {
        holder.flowSize.setText(FileSizeUtils.formatFileSize(activity, rankInfo.getTotalTraffic()));
        // The subline's format string matches whichever figure is not shown large:
        // carrier_usage_fmt for mobile, data_usage_fmt for total.
        String txt = activity.getString(R.string.carrier_usage_fmt);
        holder.dataTraffic.setText(String.format(txt, FileSizeUtils.formatFileSize(activity, rankInfo.getMobileTraffic())));
      }
      else
      {
        holder.flowSize.setText(FileSizeUtils.formatFileSize(activity, rankInfo.getMobileTraffic()));
        String txt = activity.getString(R.string.data_usage_fmt);
        holder.dataTraffic.setText(String.format(txt, FileSizeUtils.formatFileSize(activity, rankInfo.getTotalTraffic())));
      }

      // pos holds the rankList index rather than the list position, so the posted event carries
      // the same index with or without an ad row.
      final int pos = n;
      // A new listener is set on every bind so that a recycled view acts on its current rankInfo.
      // Taps on type 1 and type 2 rows do nothing.
      convertView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (rankInfo.type == 0)
          {
            new AppTrafficInfoDialog(activity, rankInfo).show();
            // Posted after the dialog is shown; subscribers receive the rankList index.
            EventBus.getDefault().post(new EventSequence(pos));

          }
        }
      });
    }

    return convertView;
  }

  /**
   * Child views of one traffic row, cached on the row through setTag and getTag.
   */
  private static final class FlowViewHolder
  {
    TextView  flowSize;
    ImageView icon;
    TextView  processName;
    BatteryProgressBar rankingProgress;
    TextView dataTraffic;
    TextView wifiTraffic;
    ViewGroup trafficItem;
  }

  /**
   * Configures the manager for the DATA_USAGE placement and its list-style layouts, inflates the
   * shared container and registers callbacks before loading starts. No ad row is counted until a
   * load callback fires.
   */
  public void initAd() {
		adManager = new AdManager();
		adManager.activity = activity;
		adManager.context = activity;
		adManager.showCloseButton = false;
		AdConfig2.setAdId(adManager, "DATA_USAGE");
		adManager.facebookLayoutId = R.layout.facebook_listview_ad;
		adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
		adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;

		adView = LayoutInflater.from(activity).inflate(R.layout.layout_news_toast_ad, null);
		adManager.adContainer = adView;
		
		adManager.setCallback(new AdManager.AdCallback() {
			@Override
			public void onFbLoaded() {
				// The contains check keeps adViews at one entry even when both networks, or
				// repeated loads, report success.
				if (!adViews.contains(adView)) {
					adViews.add(adView);
				}
				// Refreshes the list so getCount and the position offset include the new ad row.
				notifyDataSetChanged();
			}
			
			// Failures leave adViews unchanged, so the list shows only traffic rows if nothing has
			// loaded.
			@Override
			public void onFbFailed(int errorCode) {
				
			} 	
			

			@Override
			public void onFbClicked() {
				// Ad clicks are logged only when the host activity is a BaseActivity.
				if (activity != null) {
					if (activity instanceof BaseActivity) {
						((BaseActivity)activity).fbAdLog();
					}
				}
			}

			@Override
			public void onAdmobLoaded() {
				if (!adViews.contains(adView)) {
					adViews.add(adView);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onAdmobFailed(int errorCode) {
			}
		});
		
		// Loading starts only after the container, the layouts and the callback are all set on the
		// manager.
		adManager.initAd();
	}
}
