/*
 * Keeps a list of ad offers for each location in memory and fills it from a SharedPreferences
 * cache or a background HTTP fetch, then gives out one offer at a time. initAdData chooses between
 * reading the cache, reporting loaded without fetching while data is under four hours old, and
 * startRefresh. startRefresh and parseAds replace the list in adsByLocation and record refresh
 * times in lastRefreshTimes and the preferences. getAd, onAdShowBegin and onAdShowSuccess use up
 * offers from those lists, and onValidAd reports a valid showing on its own thread. Results reach
 * the listener through AdHandler messages: what 1 carries the location and what 2 carries an error
 * text.
 */
package com.calleto.untilb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
	private Context context;
	private int versionCode;
	private int clientId;
	private AdHandler handler;
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * manager.
	 */
	private static volatile AdManager instance = null;
	private SharedPreferences preferences;
	private String androidId = "";
	private String appPackageName = "";
	private AdListener2 listener = null;
	/**
	 * Each value is the CopyOnWriteArrayList built by parseAds, so getAd and onAdShowBegin can
	 * remove offers while iterating without a ConcurrentModificationException.
	 */
	public Map<String, List<AdOffer>> adsByLocation = new ConcurrentHashMap<String, List<AdOffer>>();
	/**
	 * Set on every successful parse, cache loads included, and checked by initAdData before the
	 * stored preferences time.
	 */
	private Map<String, Long> lastRefreshTimes = new ConcurrentHashMap<String, Long>(); //<location, last refresh time>

	private AdManager(Context context) {
		this.context = context;
		// For each location, the key named by the location holds the raw response and location +
		// "_Time" holds when it was fetched.
		preferences = context.getSharedPreferences("ADMANAGER", Context.MODE_PRIVATE);
		// If any lookup here throws, for example when the manifest has no metadata bundle, the
		// remaining fields keep their defaults and are still put into request URLs.
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			clientId = appInfo.metaData.getInt("LionMobiClientID");
			appPackageName = context.getPackageName();
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The no-argument Handler constructor binds to the looper of the thread that builds the
		// first instance, so listener callbacks run on that thread.
		handler = new AdHandler();
	}

	/**
	 * Only the Context from the first call is kept, and later calls ignore their argument.
	 */
	public static AdManager getInstance(Context context) {
		if (null == instance) {
			synchronized (AdManager.class) {
				if (null == instance) {
					instance = new AdManager(context);
				}
			}
		}
		return instance;
	}

	public void initAdData(String location){
		initAdData(location, false);
	}

	/**
	 * 初始化广告数据
	 * 先判断如果有缓存数据则加载缓存数据，然后判断是否需要更新数据 （判断上次更新的时间是否大于4小时）
	 * @param location 广告位置标识
	 * @param forceRefresh 是否需要强制刷新广告
	 */
	public void initAdData(String location, boolean forceRefresh) {
		// The do/while(false) lets each early outcome break to one exit point.
		do {
            if (TextUtils.isEmpty(location)) {
				// 2: 错误消息
				handler.obtainMessage(2, "Bad parameter").sendToTarget();
				break;
			}

			// A forced refresh skips both the cache and the age checks and goes straight to
			// startRefresh.
			if (!forceRefresh) {
				long currentTime = new Date().getTime();
				// A stored time of 0 means this location was never cached.
				long lastTime = preferences.getLong(location + "_Time", 0);
				//更新时间间隔小于4小时时不更新
				if ((currentTime - lastTime < 14400000 && lastTime > 0)
						//内存中没有广告数据时，尝试加载缓存中的广告数据
						|| adsByLocation.size() == 0 || adsByLocation.get(location) == null
						|| (adsByLocation.get(location) != null && adsByLocation.get(location).size() == 0)
						) {
					// Reached when the stored copy is under four hours old or memory holds no
					// non-empty list for the location. For example, a copy cached five hours ago
					// is still read when the in-memory list is empty.
					String cacheData = preferences.getString(location, "");
					if (!TextUtils.isEmpty(cacheData)) {
						AdLog.info("AdManager","load data from cache");
						// This stamps lastRefreshTimes with the current time, so the next
						// non-forced call within four hours skips fetching.
						parseAds(location, cacheData);
						// 1: 加载完成消息
						handler.obtainMessage(1, location).sendToTarget();
						break;
					}
				}
				//优先使用内存中记录的该广告位置的刷新时间
				if (lastRefreshTimes.get(location) != null) {
					// The in-memory time takes priority over the time stored in preferences.
					lastTime = lastRefreshTimes.get(location);
				}
				//更新时间间隔小于4小时时不更新
				if (currentTime - lastTime < 14400000 && lastTime > 0) {
					handler.obtainMessage(1, location).sendToTarget();
					AdLog.info("AdManager","last refresh less than 4 hours, return");
					break;
				}
			}

			// Reached on a forced refresh, when there is no usable cache, or when the data is four
			// or more hours old.
			startRefresh(location);
		} while (false);
	}

	/**
	 * 开始刷新广告缓存到preferences中
	 * @param location 广告位置标识
	 */
	private void startRefresh(final String location) {
		// The fetch runs off the calling thread, and its outcome reaches the listener only through
		// handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				do {
					AdLog.info("AdManager","start ad data load, location : " + location);
					// Spaces are removed from the device id, and a fixed string replaces it when
					// it is null.
					String urlString = String.format(URLList.AD_URL, clientId, versionCode, appPackageName,
							null != androidId?androidId.replaceAll(" ", ""):"abcdefghijklmnop", location);
					String response = HttpHelper.getJson(context, urlString);
					// A null or empty body reports the error "No response", and the cache stays as
					// it was.
					if (TextUtils.isEmpty(response)) {
						// 2: 错误消息
						handler.obtainMessage(2, "No response").sendToTarget();
						break;
					}
					// A body that is not ad JSON leaves the old list and cache in place.
					if (!parseAds(location, response)) {
						handler.obtainMessage(2, "Bad response").sendToTarget();
						break;
					}
					// When parseAds succeeds it has just stored a list, so this exit is only a
					// guard.
					if (!adsByLocation.containsKey(location) || null == adsByLocation.get(location)) {
						break;
					}

					// The raw response, not the parsed list, is cached, so initAdData can parse it
					// again later and judge its age from the timestamp.
					List<AdOffer> ads = adsByLocation.get(location);

					//2、store ad offer to offer list
					if (ads != null) {
						//将广告缓存到本地
						preferences.edit().putString(location, response).
								putLong(location + "_Time", new Date().getTime())
								.apply();
						// Loaded is reported only after the cache write has been queued.
						handler.obtainMessage(1, location).sendToTarget();
					}
				} while (false);
			}
		}).start();
	}

	/**
	 * 解析广告缓存
	 * @param location 广告位置标识
	 * @return false when the response is not ad JSON; the old list then stays
	 */
	private boolean parseAds(String location, String response) {
		// On an empty location or response it returns false and leaves the map unchanged.
		if (TextUtils.isEmpty(location) || TextUtils.isEmpty(response)) {
			return false;
		}
		//parse JSON to offer list
		try{
			// A body that is not JSON or has no AD_LIST array throws into the catch, which returns
			// false and leaves the old list.
			JSONObject json = new JSONObject(response);
			JSONArray array = json.getJSONArray("AD_LIST");
			List<AdOffer> ads = new CopyOnWriteArrayList<AdOffer>();
			for (int i=0; i<array.length(); i++) {
				// An element that is not an object throws here, so one bad entry rejects the whole
				// response.
				JSONObject entry = array.getJSONObject(i);
				if (entry == null) {
					continue;
				}
				AdOffer ad = new AdOffer();
				// Missing fields take the opt defaults. A missing showingCount becomes 0, which
				// getAd treats as used up.
				ad.id = entry.optInt("id");
				ad.packageName = entry.optString("packageName");
				ad.title = entry.optString("title");
				ad.description = entry.optString("description");
				ad.url = entry.optString("url");
				ad.logoUrl = entry.optString("logo");
				ad.bannerUrl = entry.optString("banner");
				ad.showCount = entry.optInt("showingCount");
				ad.isLionProduct = entry.optBoolean("isLionProduct", false);
				ad.rating = entry.optString("rating");
				ad.reviewCount = entry.optInt("reviewCount");
				ad.downloadCount = entry.optString("download");
				ad.category = entry.optString("category");
				ads.add(ad);
			}
			// This replaces the previous list rather than merging into it, so show counts
			// decremented earlier are lost.
			adsByLocation.put(location, ads);
			lastRefreshTimes.put(location, new Date().getTime());
			List<AdOffer> newList = adsByLocation.get(location);
			AdLog.info("AdManager", "Get Ad =========");
			for (AdOffer offer : newList) {
				AdLog.info("AdManager", "packageName : " + offer.packageName + " " + "showcount: " + offer.showCount + " id : " + offer.id);
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据广告位置标识获取广告列表中的一个广告实体
	 * @param location 广告位置标识
	 * @return 返回一个广告实体
	 */
	public AdOffer getAd(String location) {
		AdOffer ad = null;
        if (TextUtils.isEmpty(location)) {
			AdLog.info("AdManager", "get ad, bad parameter");
			return ad;
		}
		List<AdOffer> adList = adsByLocation.get(location);
		if (adList == null) {
			AdLog.info("AdManager", "get ad, not location ads");
			return ad;
		}
		try {
            // The first non-null offer whose package is not installed is chosen. Offers whose
            // package is installed are removed from the list for good.
            for (AdOffer adOffer : adList) {
                if (adOffer == null) {
                    continue;
                }
                //2.check application ad
                if (isPackageInstalled(adOffer.packageName)) {
                    // Removing during the for-each works because the CopyOnWriteArrayList iterator
                    // walks a snapshot.
                    adList.remove(adOffer); //delete this ad
                    AdLog.info("AdManager", "offer installed and no need to launch, remove from list");
                    continue;
                }
                ad = adOffer;
                //3.check showcount; the expired ad is still returned this time
                if (adOffer.showCount == 0) {
                    AdLog.info("AdManager", "offer show count expired, remove from list");
                    adList.remove(adOffer); //delete this ad
                }
                break;
            }
		} catch (Exception e) {
			// Any exception in the loop is swallowed, and ad keeps whatever was assigned before
			// it.
			e.printStackTrace();
		}

		//广告显示完成时重新加载数据
		if (ad == null) {
			AdLog.info("AdManager", "get ad, no more ads, load again");
			//No ads to show, load ads first and show again
			initAdData(location);
			List<AdOffer> adListAgain = adsByLocation.get(location);
			if (adListAgain == null) {
				AdLog.info("AdManager", "get ad, not location ads");
				return ad;
			}
			try {
				// The same selection and removal rules as the first pass.
				for (AdOffer adOffer : adListAgain) {
					if (adOffer == null) {
						continue;
					}
					//2.check application ad
					if (isPackageInstalled(adOffer.packageName)) {
						adListAgain.remove(adOffer); //delete this ad
						AdLog.info("AdManager", "offer installed and no need to launch, remove from list");
						continue;
					}
					ad = adOffer;
					//3.check showcount; the expired ad is still returned this time
					if (adOffer.showCount == 0) {
						AdLog.info("AdManager", "offer show count expired, remove from list");
						adListAgain.remove(adOffer); //delete this ad
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ad != null) {
			AdLog.info("AdManager", "get ad, return ad " + ad.packageName + " " + "showcount: " + ad.showCount);
		} else {
			AdLog.info("AdManager", "get ad, return null ad ");
		}
		long currentTime = new Date().getTime();
		// Only the preferences time is checked here. A location never cached (0) does not trigger
		// a refresh here.
		long lastTime = preferences.getLong(location + "_Time", 0);
		//更新时间间隔大于4小时时重新刷新
		if ((currentTime - lastTime > 14400000 && lastTime > 0)) {
			startRefresh(location);
		}
		return ad;
	}

	/**
	 * 记录广告开始显示
	 * @param location 广告位置标识
	 * @param adId 广告ID
	 */
	public void onAdShowBegin(String location, int adId) {
		do {
            if (TextUtils.isEmpty(location)) {
				AdLog.info("AdManager", "onAdShowBegin, bad parameter");
				break;
			}
			List<AdOffer> adList = adsByLocation.get(location);
			if (adList != null) {
				for (AdOffer ad : adList) {
					// Only the first offer with a matching id is updated.
					if (ad != null && ad.id == adId) {
						// onAdShowSuccess uses this time for its one-second check.
						ad.showTime = new Date().getTime(); //记录广告开始显示的时间
						// A count of 3 becomes 2. A count of 1 becomes 0 and the offer leaves the
						// list, though the caller's AdOffer object keeps working.
						ad.showCount--; //广告显示次数-1
						if (ad.showCount == 0) {
							adList.remove(ad);
						}
						AdLog.info("AdManager", "onAdShowBegin, packageName: " + ad.packageName + " " + "showCount: " + ad.showCount);
						break;
					}
				}
			} else {
				AdLog.info("AdManager", "onAdShowBegin, no ad for location");
			}
		} while (false);
	}

	/**
	 * 广告显示完成时调用此方法，如果调用方法时刻与onAdShowBegin时刻间隔时间＞1s，则认为应有显示完成过程，广告显示有效
	 * @param location 广告位置标识
	 * @param ad 广告实体
     */
	public void onAdShowSuccess(String location, AdOffer ad) {
		do {
            if (TextUtils.isEmpty(location) || ad == null) {
				AdLog.info("AdManager", "onAdShowSuccess, bad parameter");
				break;
			}
			long currTime = new Date().getTime();
			// A showTime of 0 means onAdShowBegin never marked the offer. With begin at t, success
			// at t+1500 is reported and success at t+800 is ignored.
			if (ad.showTime > 0 && (currTime - ad.showTime) > 1000) {
				//发送有效广告展现
				AdLog.info("AdManager", "onAdShowSuccess, send valid ad show " + ad.packageName + " " +"id " + ad.id);
				// Resetting showTime means another call within the next second is ignored.
				ad.showTime = currTime;
				onValidAd(location, ad);
			}
		} while (false);
	}

	/**
	 * Sends the valid-show report on a new thread and does not read the response.
	 */
	public void onValidAd(String location, AdOffer ad) {
		do {
            if (TextUtils.isEmpty(location) || ad == null) {
				AdLog.info("AdManager", "onValidAd, bad parameter");
				break;
			}
			final String t_location = location;
			final AdOffer t_ad = ad;
			new Thread(new Runnable() {

				@Override
				public void run() {
					AdLog.info("AdManager", "start click callback");
					StringBuilder builder = new StringBuilder();
					// Fills the callback template with client id, version, offer id, the literal
					// 2, the URL-encoded package name, the device id, location, and the offer's
					// package and category.
					builder.append(String.format(URLList.CALLBACK_URL, clientId, versionCode,
							t_ad.id, 2, Uri.encode(appPackageName), null != androidId?androidId.replaceAll(" ", ""):"abcdefghijklmnop",
							t_location, t_ad.packageName, t_ad.category));
					String callbackUrl = builder.toString();
					HttpHelper.getJson(context, callbackUrl);
				}
			}).start();
		} while (false);
	}

	public void setListener(AdListener2 listener) {
		this.listener = listener;
		// The handler's copy is the one read when messages are delivered, so messages already
		// queued go to the new listener.
		handler.setListener(listener);
	}
	
	private boolean isPackageInstalled(String packageName) {
	    PackageInfo packageInfo = null;
	    try {
	        // getPackageInfo throws when the package is absent, which leaves packageInfo null and
	        // gives false.
	        packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	    if (packageInfo == null) {
	        return false;
	    } else {
	        return true;
	    }
	}
	
	/**
	 * Being static, it holds no reference to the enclosing AdManager.
	 */
	private static final class AdHandler extends Handler {
        private AdListener2 listener;
        
        public void setListener(AdListener2 listener) {
        	this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes other than 1 and 2 are ignored.
            switch (msg.what) {
            	case 1: { // 加载完成
					// Every sender of codes 1 and 2 puts a String in obj, so these casts hold.
					String hint = (String)msg.obj;
            		if (listener != null) {
            			listener.onAdLoaded(hint);
            		}
            	}
            	break;
            	
            	case 2: { // 错误
            		String error = (String)msg.obj;
            		AdLog.info("AdManager","error: "+error);
            		if (listener != null) {
            			listener.onAdError(error);
            		}
            	}
            	break;
            }
        }
    }
}
