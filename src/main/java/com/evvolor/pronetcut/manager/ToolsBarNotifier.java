/*
 * Keeps one ongoing status-bar notification, id 12003, in step with the device's network state.
 * The class registers on the default EventBus with sticky delivery and for locale broadcasts. Each
 * event handler updates the shared NetworkState, then rebuilds a RemoteViews for the offline,
 * Wi-Fi or mobile layout and pushes it. displayToolBar, reached from onCreate, creates the
 * NotificationManager and builder that pushNotification later reuses, so onCreate must run before
 * any event can refresh the notification; onDestroy undoes the registrations. Both displayToolBar
 * and pushNotification do nothing when the is_show_tools preference is false, which defaults to
 * true.
 */
package com.evvolor.pronetcut.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.domain.NetworkState;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventNetworkProtectingChanged;
import com.evvolor.pronetcut.eventbus.message.EventNetworkStateChanged;
import com.evvolor.pronetcut.eventbus.message.EventOneHourMobileTrafficUpdate;
import com.evvolor.pronetcut.eventbus.message.EventRefreshSpeed;
import com.evvolor.pronetcut.eventbus.message.EventRefreshToolsBar;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdateNew;
import com.evvolor.pronetcut.eventbus.message.EventToosBarIsShow;
import com.evvolor.pronetcut.eventbus.message.EventWifiApClientsChanged;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.view.FontIconView;
import de.greenrobot.event.EventBus;

import java.util.Locale;

public final class ToolsBarNotifier {
   /**
    * Created only in displayToolBar. pushNotification does nothing while this is null, so event
    * refreshes are dropped until the notification has been shown once.
    */
   private NotificationCompat.Builder notificationBuilder;
   /**
    * Shared model that every handler writes and every builder reads. Network types 0, 1 and 2
    * select the offline, Wi-Fi and mobile layouts in displayToolBar.
    */
   private NetworkState networkState;
   Context context;
   protected NotificationManager notificationManager;
   /**
    * Holds the last RemoteViews built by any of the three builders, which fill it in and return
    * it.
    */
   private RemoteViews remoteViews = null;
   private int layoutType = 0;
   /**
    * Localized zero-bytes text shown for idle speeds. buildZeroSpeedText rebuilds it whenever the
    * language changes, because it comes from string resources.
    */
   private String zeroSpeedText = "0";
   /**
    * Icon colour for the normal state. Each builder sets it before setWifiCheckIcon or
    * updateTrafficView reads it.
    */
   private int defaultColor;
   /**
    * Takes the same path as an external EventRefreshToolsBar. A saved "language" preference wins;
    * the new system language is used only when none is saved.
    */
   private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
         if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
            LogUtils.e("ToolsBar", "ACTION_LOCALE_CHANGED default locale: " + Locale.getDefault());
            PreferenceStore preferenceStore = new PreferenceStore(ToolsBarNotifier.this.context);
            String str = preferenceStore.getString("language", Locale.getDefault().getLanguage());
            ToolsBarNotifier.this.onEvent(new EventRefreshToolsBar(str));
         }

      }
   };
   /**
    * Set by applyLanguage. Each builder passes 1 to setLayoutDirection when this is true and 0
    * otherwise.
    */
   boolean layoutReversed = false;

   /**
    * Order matters here. context and networkState must exist before the sticky registration,
    * because registerSticky can deliver the latest sticky events during the call, and the handlers
    * they run read both fields.
    */
   public final void onCreate(Context context) {
      this.context = context;
      this.networkState = new NetworkState();
      this.zeroSpeedText = this.buildZeroSpeedText();
      // EventBus rejects a second registration of the same subscriber, so this guard keeps a
      // repeated onCreate from throwing.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().registerSticky(this);
      }

      this.context.registerReceiver(this.localeReceiver, new IntentFilter("android.intent.action.LOCALE_CHANGED"));
      PreferenceStore preferenceStore = new PreferenceStore(this.context);
      String str = preferenceStore.getString("language", Locale.getDefault().getLanguage());
      // applyLanguage runs before displayToolBar so that the first notification already uses the
      // saved language and layout direction.
      this.applyLanguage(str);
      this.displayToolBar();
   }

   /**
    * Must follow onCreate, because unregisterReceiver throws for a receiver that was never
    * registered.
    */
   public final void onDestroy() {
      this.cancelNotification();
      EventBus.getDefault().unregister(this);
      this.context.unregisterReceiver(this.localeReceiver);
   }

   /**
    * cancelAll removes every notification this app posted, not only id 12003. Exceptions are
    * printed and swallowed.
    */
   public final void cancelNotification() {
      try {
         if (this.notificationManager != null) {
            this.notificationManager.cancelAll();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds the layout for the current network type and posts it as a fresh notification. A type
    * outside 0 to 2 leaves remoteViews null and posts nothing. The manager and builder are
    * recreated on every call, replacing the ones pushNotification reuses.
    */
   public final void displayToolBar() {
      boolean isShowToolsBar = (new PreferenceStore(this.context)).getBoolean("is_show_tools", true);
      if (isShowToolsBar) {
         RemoteViews remoteViews = null;

         switch(this.networkState.getNetworkType()) {
         case 0:
            remoteViews = this.buildNoNetworkView();
            break;
         case 1:
            remoteViews = this.buildWifiView();
            break;
         case 2:
            remoteViews = this.buildMobileView();
            break;
         default:
            break;
         }

         if (remoteViews != null) {
            this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.notificationBuilder = new NotificationCompat.Builder(this.context);
            this.notificationBuilder.setContent(remoteViews).setWhen(System.currentTimeMillis()).setPriority(2).setOngoing(true).setSmallIcon(R.drawable.wifi_icon);
            Notification notification = this.notificationBuilder.build();
            // Both bits are OR-ed into whatever flags the builder set, whereas pushNotification
            // later assigns 2 alone.
            notification.flags |= 2;
            notification.flags |= 32;

            notification.icon = R.drawable.wifi_icon;
            // The fixed id 12003 is shared with pushNotification, so each post replaces the single
            // notification instead of adding another.
            this.notificationManager.notify(12003, notification);
         }
      }

   }

   /**
    * Shows the speed and button rows and wires taps to the speed screen and the device list. It
    * then fills the title, check icon, unread-protect badge, device text and protect status from
    * networkState. It also overwrites protectedSpeed from AppUtils, so every rebuild draws the
    * current setting.
    */
   private RemoteViews buildWifiView() {
      RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.toolbar_black_new);
      remoteViews.setInt(R.id.ll_root, "setLayoutDirection", this.layoutReversed ? 1 : 0);

      // 0 makes these rows visible, while buildNoNetworkView passes 8 to hide them.
      remoteViews.setViewVisibility(R.id.ll_push_button, 0);
      remoteViews.setViewVisibility(R.id.ll_realspeed, 0);
      this.defaultColor = R.color.toolbar_gray_black_color;
      this.networkState.setProtectedSpeed(AppUtils.isNetworkProtectEnabled(this.context));
      this.setIconBitmap(remoteViews, R.id.iv_upload_content, R.string.network_speed_up_arrow, R.color.push_text_content_color_back);
      this.setIconBitmap(remoteViews, R.id.iv_download_content, R.string.network_speed_down_arrow, R.color.push_text_content_color_back);
      Intent intent = ActivityNavigator.getNetworkSpeedIntent(this.context, true);
      // All three builders use request code 6 for this speed-screen tap. Codes 2 and 3 keep the
      // device-list and main-screen taps as separate pending intents.
      PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 6, intent, 134217728);
      remoteViews.setOnClickPendingIntent(R.id.ll_push_jump, pendingIntent);
      remoteViews.setTextViewText(R.id.tv_tools_check, this.context.getResources().getString(R.string.tools_bar_wifi_check));
      intent = ActivityNavigator.getDevicesIntent(this.context, 2);
      pendingIntent = PendingIntent.getActivity(this.context, 2, intent, 134217728);
      remoteViews.setOnClickPendingIntent(R.id.ll_wifi_check, pendingIntent);
      // The device count is refreshed from the last sticky scan only while the last sticky
      // connection event has type 4096. That is the type onEvent(EventConnectionTypeChanged) maps
      // to network type 1.
      EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
      if (event != null && event.networkType == 4096) {
         EventScanWifiDeviceUpdate deviceUpdate = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
         if (deviceUpdate != null) {
            this.networkState.setDevices(deviceUpdate.devices.size());
         }
      }

      this.remoteViews = remoteViews;
      this.layoutType = 1;
      this.updateSpeedViews(this.remoteViews);
      RemoteViews views = this.remoteViews;
      // Wi-Fi state 0 is set while an address is being obtained and 1 once connected. -1, set
      // after a disconnect or a switch to mobile, falls through to the app name.
      if (this.networkState.getWifiState() == 0) {
         views.setTextViewText(R.id.tv_push_title, this.context.getResources().getString(R.string.tools_bar_connecting));
      } else if (this.networkState.getWifiState() == 1) {
         // An empty SSID, including an "<unknown ssid>" that onEvent(EventNetworkStateChanged)
         // stores as empty, falls back to the generic connected text.
         if (this.networkState.getSsid().equals("")) {
            views.setTextViewText(R.id.tv_push_title, this.context.getResources().getString(R.string.tools_bar_connected));
         } else {
            String title = String.format(this.context.getResources().getString(R.string.tools_bar_connected_name), NetworkTypes.convertValidString(this.networkState.getSsid()));
            views.setTextViewText(R.id.tv_push_title, title);
         }
      } else {
         views.setTextViewText(R.id.tv_push_title, this.context.getResources().getString(R.string.app_name));
      }

      views = this.remoteViews;
      // A yellow check icon marks device protection as off.
      if (!AppUtils.isDeviceProtectEnabled(this.context)) {
         this.setWifiCheckIcon(views, R.color.toolbar_yellow_color);
      } else {
         this.setWifiCheckIcon(views, this.defaultColor);
      }

      views = this.remoteViews;
      boolean deviceProtectEnabled = AppUtils.isDeviceProtectEnabled(this.context);
      int protectCount = this.networkState.getDevicesProtectCount();
      // The badge appears only when protection is on and the unread count is positive. Counts
      // above 99 are capped: 150 shows "99+" and 42 shows "42".
      if (deviceProtectEnabled && protectCount > 0) {
         views.setViewVisibility(R.id.tv_wifi_check_record_count, 0);
         String str;
         if (protectCount > 99) {
            str = "99+";
         } else {
            str = String.valueOf(protectCount);
         }

         views.setTextViewText(R.id.tv_wifi_check_record_count, str);
      } else {
         views.setViewVisibility(R.id.tv_wifi_check_record_count, 8);
      }

      views = this.remoteViews;
      // More than one device, e.g. 3, gives the plural text with the count. Exactly one gives a
      // fixed singular string, and none gives the check label.
      if (this.networkState.getDevices() > 0) {
         if (this.networkState.getDevices() > 1) {
            String deviceText = this.context.getResources().getString(R.string.tools_bar_device_data, new Object[]{Integer.valueOf(this.networkState.getDevices())});
            views.setTextViewText(R.id.tv_tools_check, deviceText);
         } else {
            views.setTextViewText(R.id.tv_tools_check, this.context.getResources().getString(R.string.tools_bar_device_data_one));
         }
      } else {
         views.setTextViewText(R.id.tv_tools_check, this.context.getResources().getString(R.string.tools_bar_wifi_check));
      }

      this.updateProtectStatus(this.remoteViews);
      return this.remoteViews;
   }

   /**
    * Uses the same speed and protect rows as the Wi-Fi layout, but the check button opens the main
    * screen and shows data usage. mobiStat 1, 2 and 3 become "2G", "3G" and "4G", with a known ISP
    * name put in front: ISP "X" with mobiStat 3 gives "X 4G". An empty ISP name gives "4G "
    * followed by the mobile-network string.
    */
   private RemoteViews buildMobileView() {
      RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.toolbar_black_new);
      remoteViews.setInt(R.id.ll_root, "setLayoutDirection", this.layoutReversed ? 1 : 0);

      remoteViews.setViewVisibility(R.id.ll_push_button, 0);
      remoteViews.setViewVisibility(R.id.ll_realspeed, 0);
      this.defaultColor = R.color.toolbar_gray_black_color;
      this.networkState.setProtectedSpeed(AppUtils.isNetworkProtectEnabled(this.context));
      this.setIconBitmap(remoteViews, R.id.iv_upload_content, R.string.network_speed_up_arrow, R.color.push_text_content_color_back);
      this.setIconBitmap(remoteViews, R.id.iv_download_content, R.string.network_speed_down_arrow, R.color.push_text_content_color_back);
      Intent intent = ActivityNavigator.getNetworkSpeedIntent(this.context, true);
      PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 6, intent, 134217728);
      remoteViews.setOnClickPendingIntent(R.id.ll_push_jump, pendingIntent);
      intent = ActivityNavigator.getMainIntent(this.context, 3, true);
      pendingIntent = PendingIntent.getActivity(this.context, 3, intent, 134217728);
      remoteViews.setOnClickPendingIntent(R.id.ll_wifi_check, pendingIntent);
      this.remoteViews = remoteViews;
      this.layoutType = 2;
      int mobiStat = this.networkState.getMobiStat();
      String networkLabel = "";
      RemoteViews views = this.remoteViews;
      if (mobiStat == 0) {
         views.setTextViewText(R.id.tv_push_title, this.context.getResources().getString(R.string.app_name));
      } else {
         // A mobiStat outside 1 to 3 leaves the label empty, and the title is then not set on this
         // fresh layout.
         switch(this.networkState.getMobiStat()) {
         case 1:
            networkLabel = "2G";
            break;
         case 2:
            networkLabel = "3G";
            break;
         case 3:
            networkLabel = "4G";
         }

         if (!networkLabel.equals("")) {
            if (this.networkState.getIspName().equals("")) {
               networkLabel = networkLabel + " " + this.context.getResources().getString(R.string.tools_bar_mobile_network);
               views.setTextViewText(R.id.tv_push_title, networkLabel);
            } else {
               networkLabel = this.networkState.getIspName() + " " + networkLabel;
               views.setTextViewText(R.id.tv_push_title, networkLabel);
            }
         }
      }

      this.updateProtectStatus(this.remoteViews);
      this.updateSpeedViews(this.remoteViews);
      // updateTrafficView runs last. It fills the check icon and text and hides the badge, since
      // this layout never shows device counts.
      this.updateTrafficView(this.remoteViews);
      return this.remoteViews;
   }

   /**
    * Hides the button and speed rows and keeps only the title, a fixed content line and the tap to
    * the speed screen. networkState is not touched.
    */
   private RemoteViews buildNoNetworkView() {
      RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.toolbar_black_new);
      remoteViews.setInt(R.id.ll_root, "setLayoutDirection", this.layoutReversed ? 1 : 0);

      remoteViews.setViewVisibility(R.id.ll_push_button, 8);
      remoteViews.setViewVisibility(R.id.ll_realspeed, 8);
      this.defaultColor = R.color.toolbar_gray_black_color;
      Intent intent = ActivityNavigator.getNetworkSpeedIntent(this.context, true);
      remoteViews.setTextViewText(R.id.tv_push_title, this.context.getResources().getString(R.string.app_name));
      remoteViews.setTextViewText(R.id.tv_push_content, this.context.getResources().getString(R.string.tools_bar_title));
      remoteViews.setTextColor(R.id.tv_push_content, this.context.getResources().getColor(R.color.push_text_content_color_back));
      PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 6, intent, 134217728);
      remoteViews.setOnClickPendingIntent(R.id.ll_push_jump, pendingIntent);
      this.remoteViews = remoteViews;
      this.layoutType = 0;
      return this.remoteViews;
   }

   /**
    * Saves the language through LayoutUtils and refreshes it, then reads the resulting layout
    * direction. Callers rebuild the views afterwards so the new strings and direction take effect.
    */
   private void applyLanguage(String language) {
      LogUtils.e("ToolsBar", "updateDisplayLanguage to " + language);
      LayoutUtils.init(this.context);
      LayoutUtils instance = LayoutUtils.get();
      instance.saveLanguage(language);
      instance.refreshLanguage();
      this.layoutReversed = LayoutUtils.isLayoutReverse(this.context);
      LogUtils.e("ToolsBar", "updateDisplayLanguage, isLayoutReverse: " + this.layoutReversed);
   }

   /**
    * Only type 0 is handled: a true state shows the notification through displayToolBar, and a
    * false state cancels all notifications. Other types are ignored.
    */
   public final void onEvent(EventToosBarIsShow event) {
      int type = event.getType();
      switch(type) {
      case 0:
         if (event.isState()) {
            this.displayToolBar();
         } else {
            this.cancelNotification();
         }
      default:
      }
   }

   /**
    * The language is applied first, then the zero-speed text is rebuilt because its resources
    * depend on the language, then the whole notification is rebuilt.
    */
   public final void onEvent(EventRefreshToolsBar event) {
      this.applyLanguage(event.getLanguage());
      this.zeroSpeedText = this.buildZeroSpeedText();
      this.displayToolBar();
   }

   /**
    * Turns Wi-Fi connection broadcasts into networkState changes and redraws only when a handled
    * detailed state changes the state. A missing networkInfo or any other detailed state does
    * nothing.
    */
   public final void onEvent(EventNetworkStateChanged event) {
      NetworkInfo networkInfo = (NetworkInfo)event.intent.getParcelableExtra("networkInfo");
      if (networkInfo != null) {
         NetworkInfo.DetailedState state = networkInfo.getDetailedState();
         boolean networkChanged = false;
         switch(state) {
         case OBTAINING_IPADDR:
            this.networkState.setWifiState(0);
            this.networkState.setNetworkType(1);
            networkChanged = true;
            break;
         case CONNECTED:
            this.networkState.setWifiState(1);
            WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
               WifiInfo wifiInfo = wifiManager.getConnectionInfo();
               if (wifiInfo != null) {
                  String ssid = wifiInfo.getSSID();
                  // "<unknown ssid>" is stored as empty so that the title falls back to the
                  // generic connected text.
                  this.networkState.setSsid(ssid.equals("<unknown ssid>") ? "" : ssid);
               }
            }

            // The mobile fields are cleared because the device is now on Wi-Fi.
            this.networkState.setMobiStat(0);
            this.networkState.setIspName("");
            this.networkState.setNetworkType(1);
            DeviceDatabase database = DeviceDatabase.getInstance(this.context);
            // Counts the unread protect records for this SSID; buildWifiView shows the result as
            // the badge.
            int deviceProtectCount = database.getProtectRecordUnreadCount(this.networkState.getSsid(), 1);
            this.networkState.setDevicesProtectCount(deviceProtectCount);
            // With no sticky scan result yet, the count is reset to zero rather than keeping the
            // previous network's count.
            EventScanWifiDeviceUpdate deviceUpdate = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
            if (deviceUpdate != null) {
               this.networkState.setDevices(deviceUpdate.devices.size());
            } else {
               this.networkState.setDevices(0);
            }

            networkChanged = true;
            break;
         case DISCONNECTED:
            // Ignored unless Wi-Fi was the active type, so a Wi-Fi disconnect while on mobile
            // leaves the mobile state intact.
            if (this.networkState.getNetworkType() == 1) {
               this.networkState.setWifiState(-1);
               this.networkState.setDevices(0);
               this.networkState.setDevicesProtectCount(0);
               this.networkState.setNetworkType(0);
               networkChanged = true;
            }
         }

         if (networkChanged) {
            RemoteViews remoteViews;
            // After OBTAINING_IPADDR or CONNECTED the type is 1 and the Wi-Fi layout is drawn.
            // After DISCONNECTED it is 0 and the offline layout is drawn.
            if (this.networkState.getNetworkType() == 1) {
               remoteViews = this.buildWifiView();
            } else {
               remoteViews = this.buildNoNetworkView();
            }

            this.pushNotification(remoteViews);
         }

      }
   }

   /**
    * Maps connection codes onto networkState. 4096 only marks Wi-Fi and draws nothing, leaving
    * Wi-Fi drawing to onEvent(EventNetworkStateChanged). 8193, 8194 and 8196 set mobiStat 1, 2 and
    * 3 with the event label as the ISP name. 268435457 and 268435458 clear all state. Other codes
    * change nothing.
    */
   public final void onEvent(EventConnectionTypeChanged event) {
      // viewType: the notification needs refreshing; networkChanged: use the mobile layout rather than the offline one
      boolean viewType = false;
      boolean networkChanged = false;
      switch(event.networkType) {
      case 4096:
         this.networkState.setNetworkType(1);
         break;
      case 8193:
         this.networkState.setMobiStat(1);
         this.networkState.setIspName(event.label);
         this.networkState.setWifiState(-1);
         this.networkState.setNetworkType(2);
         viewType = true;
         networkChanged = true;
         break;
      case 8194:
         this.networkState.setMobiStat(2);
         this.networkState.setIspName(event.label);
         this.networkState.setWifiState(-1);
         this.networkState.setNetworkType(2);
         viewType = true;
         networkChanged = true;
         break;
      case 8196:
         this.networkState.setMobiStat(3);
         this.networkState.setIspName(event.label);
         this.networkState.setWifiState(-1);
         this.networkState.setNetworkType(2);
         viewType = true;
         networkChanged = true;
         break;
      case 268435457:
      case 268435458:
         this.networkState.setMobiStat(0);
         this.networkState.setIspName("");
         this.networkState.setSsid("");
         this.networkState.setDevices(0);
         this.networkState.setDevicesProtectCount(0);
         this.networkState.setWifiState(-1);
         this.networkState.setNetworkType(0);
         viewType = true;
      }

      if (viewType) {
         RemoteViews remoteViews;
         if (networkChanged) {
            remoteViews = this.buildMobileView();
         } else {
            remoteViews = this.buildNoNetworkView();
         }

         this.pushNotification(remoteViews);
      }

   }

   /**
    * Limits redraws from scan updates using a timestamp kept in the "remote_service_config"
    * SharedPreferences, and only events with a negative deviceCount write that timestamp. Example:
    * with a stamp of 10000 and an event at 10500 with deviceCount 5, the gap of 500 is under 800,
    * so it redraws. At 11000 the gap is 1000, so the event is skipped.
    */
   public final void onEvent(EventScanWifiDeviceUpdate event) {
      SharedPreferences sp = this.context.getSharedPreferences("remote_service_config", 0);
      long update = sp.getLong("device_update_time", 0L);
      long currentTimeMillis = System.currentTimeMillis();
      if (event.deviceCount < 0 || currentTimeMillis - update < 800L) {
         int devices = event.devices.size();
         this.networkState.setDevices(devices);
         RemoteViews remoteViews = this.buildWifiView();
         this.pushNotification(remoteViews);
         if (event.deviceCount < 0) {
            sp.edit().putLong("device_update_time", currentTimeMillis).commit();
         }
      }

   }

   /**
    * Applies unread-protect totals only for the SSID currently shown. Events for a different or
    * null SSID are dropped.
    */
   public final void onEvent(EventScanWifiDeviceUpdateNew event) {
      if (event != null && event.ssid != null && event.ssid.equals(this.networkState.getSsid())) {
         this.networkState.setDevicesProtectCount(event.getAllUnreadProtectCount());
         RemoteViews remoteViews = this.buildWifiView();
         this.pushNotification(remoteViews);
      }

   }

   /**
    * Acts only when the last sticky connection type is one of the three mobile codes. It builds
    * the mobile layout, and when getWifiApState returns 13 it replaces the traffic icon and text
    * with a hotspot icon and the localized client count and hides the badge.
    */
   public final void onEvent(EventWifiApClientsChanged event) {
      EventConnectionTypeChanged connectionType = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
      if (connectionType != null && (connectionType.networkType == 8193 || connectionType.networkType == 8194 || connectionType.networkType == 8196)) {
         int clientCount = event.clientCount;
         RemoteViews remoteViews = this.buildMobileView();
         if (this.networkState.getWifiApState() == 13) {
            this.setIconBitmap(remoteViews, R.id.iv_wifi_check, R.string.icon_protable_hotspot, R.color.toolbar_green_color);
            remoteViews.setTextViewText(R.id.tv_tools_check, DateUtils.formatNumber(this.context, clientCount) + this.context.getResources().getString(R.string.tools_bar_connection));
            remoteViews.setViewVisibility(R.id.tv_wifi_check_record_count, 8);
         }

         this.pushNotification(remoteViews);
      }

   }

   /**
    * The new byte count is always stored. A redraw happens only on a mobile connection and only
    * when the value differs from the one stored before.
    */
   public final void onEvent(EventOneHourMobileTrafficUpdate event) {
      long previousTraffic = this.networkState.getMobileTraffic();
      this.networkState.setMobileTraffic(event.trafficBytes);
      EventConnectionTypeChanged connectionType = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
      if (connectionType != null && (connectionType.networkType == 8193 || connectionType.networkType == 8194 || connectionType.networkType == 8196) && previousTraffic != event.trafficBytes) {
         RemoteViews remoteViews = this.buildMobileView();
         this.updateTrafficView(remoteViews);
         this.pushNotification(remoteViews);
      }

   }

   /**
    * EventBus delivers this on the main thread. It redraws only when either speed changed and the
    * type is Wi-Fi or mobile; while offline the speeds are stored without drawing.
    */
   public final void onEventMainThread(EventRefreshSpeed event) {
      long uploadSpeed = this.networkState.getUploadSpeed();
      long downloadSpeed = this.networkState.getDownloadSpeed();
      this.networkState.setUploadSpeed(event.uploadSpeed);
      this.networkState.setDownloadSpeed(event.downloadSpeed);
      if (uploadSpeed != this.networkState.getUploadSpeed() || downloadSpeed != this.networkState.getDownloadSpeed()) {
         if (this.networkState.getNetworkType() == 1) {
            RemoteViews remoteViews = this.buildWifiView();
            this.pushNotification(remoteViews);
         } else if (this.networkState.getNetworkType() == 2) {
            RemoteViews remoteViews = this.buildMobileView();
            this.pushNotification(remoteViews);
         }
      }

   }

   /**
    * Redraws only when the flag really changes. Note that buildWifiView and buildMobileView then
    * reload the flag from AppUtils.isNetworkProtectEnabled, so the drawn status follows that
    * setting.
    */
   public final void onEventMainThread(EventNetworkProtectingChanged event) {
      boolean protectedSpeed = this.networkState.isProtectedSpeed();
      this.networkState.setProtectedSpeed(event.protecting);
      if (this.networkState.isProtectedSpeed() != protectedSpeed) {
         if (this.networkState.getNetworkType() == 1) {
            RemoteViews remoteViews = this.buildWifiView();
            this.pushNotification(remoteViews);
         } else if (this.networkState.getNetworkType() == 2) {
            RemoteViews remoteViews = this.buildMobileView();
            this.pushNotification(remoteViews);
         }
      }

   }

   /**
    * Renders a glyph from the "icomoon" icon font at toolbar_icon_size in the given colour to a
    * bitmap, because RemoteViews cannot host a custom view such as FontIconView.
    */
   private void setIconBitmap(RemoteViews remoteViews, int id, int icon, int color) {
      Bitmap bitmap = FontIconView.toBitmap(this.context, "icomoon", this.context.getString(icon), (int)this.context.getResources().getDimension(R.dimen.toolbar_icon_size), this.context.getResources().getColor(color));
      remoteViews.setImageViewBitmap(id, bitmap);
   }

   /**
    * Works like setIconBitmap but uses the "squatters" font and always targets the Wi-Fi check
    * image.
    */
   private void setWifiCheckIcon(RemoteViews remoteViews, int color) {
      Bitmap bitmap = FontIconView.toBitmap(this.context, "squatters", this.context.getString(R.string.icon_squatters_other), (int)this.context.getResources().getDimension(R.dimen.toolbar_icon_size), this.context.getResources().getColor(color));
      remoteViews.setImageViewBitmap(R.id.iv_wifi_check, bitmap);
   }

   /**
    * Reuses the builder from displayToolBar so only the content changes. Nothing is pushed when
    * the tool bar is switched off or when displayToolBar has not yet created the builder.
    */
   private void pushNotification(RemoteViews remoteViews) {
      boolean isShowToolsBar = (new PreferenceStore(this.context)).getBoolean("is_show_tools", true);
      if (isShowToolsBar && this.notificationBuilder != null) {
         this.notificationBuilder.setContent(remoteViews);
         Notification notification = this.notificationBuilder.build();
         // The flags are assigned outright, so updates carry only bit 2, unlike the 2 and 32 set
         // in displayToolBar.
         notification.flags = 2;
         this.notificationManager.notify(12003, notification);
      }

   }

   /**
    * A daily plan of -1 means none is set. With a 100 MB plan and 120 MB used the icon turns
    * yellow; otherwise it uses defaultColor. Usage under 1024 bytes, e.g. 500, shows the generic
    * usage label, while 2048 shows the formatted size.
    */
   private void updateTrafficView(RemoteViews remoteViews) {
      PreferenceStore preferenceStore = new PreferenceStore(this.context);
      long dataPlan = preferenceStore.getLong("data_plan_daily", -1L);
      if (dataPlan != -1L && this.networkState.getMobileTraffic() >= dataPlan) {
         this.setIconBitmap(remoteViews, R.id.iv_wifi_check, R.string.icon_traffic, R.color.toolbar_yellow_color);
      } else {
         this.setIconBitmap(remoteViews, R.id.iv_wifi_check, R.string.icon_traffic, this.defaultColor);
      }

      remoteViews.setViewVisibility(R.id.tv_wifi_check_record_count, 8);
      if (this.networkState.getMobileTraffic() >= 1024L) {
         String str = FileSizeUtils.formatFileSize(this.context, this.networkState.getMobileTraffic());
         remoteViews.setTextViewText(R.id.tv_tools_check, str);
      } else {
         remoteViews.setTextViewText(R.id.tv_tools_check, this.context.getResources().getString(R.string.tools_bar_data_usage));
      }

   }

   /**
    * Positive speeds are formatted as sizes followed by "/s". Zero or negative values show the
    * localized zero text, so the row never goes blank.
    */
   private void updateSpeedViews(RemoteViews remoteViews) {
      if (this.networkState.getUploadSpeed() > 0L) {
         remoteViews.setTextViewText(R.id.tv_upload_content, FileSizeUtils.formatFileSize(this.context, this.networkState.getUploadSpeed()) + "/s");
      } else {
         remoteViews.setTextViewText(R.id.tv_upload_content, this.zeroSpeedText + "/s");
      }

      if (this.networkState.getDownloadSpeed() > 0L) {
         remoteViews.setTextViewText(R.id.tv_download_content, FileSizeUtils.formatFileSize(this.context, this.networkState.getDownloadSpeed()) + "/s");
      } else {
         remoteViews.setTextViewText(R.id.tv_download_content, this.zeroSpeedText + "/s");
      }

   }

   /**
    * Shows green "protecting" text when protectedSpeed is true and yellow "not protected" text
    * otherwise.
    */
   private void updateProtectStatus(RemoteViews remoteViews) {
      if (this.networkState.isProtectedSpeed()) {
         remoteViews.setTextViewText(R.id.tv_push_content, this.context.getResources().getString(R.string.tools_bar_protecting));
         remoteViews.setTextColor(R.id.tv_push_content, this.context.getResources().getColor(R.color.toolbar_green_color));
      } else {
         remoteViews.setTextViewText(R.id.tv_push_content, this.context.getResources().getString(R.string.tools_bar_notprotected));
         remoteViews.setTextColor(R.id.tv_push_content, this.context.getResources().getColor(R.color.toolbar_yellow_color));
      }

   }

   /**
    * Formats the number 0 through the fileSizeSuffix pattern with the localized number and the
    * short byte unit. It reads context, so it can only run after onCreate has set it.
    */
   private String buildZeroSpeedText() {
      return this.context.getResources().getString(R.string.fileSizeSuffix, new Object[]{DateUtils.formatNumber(this.context, 0.0F), this.context.getString(R.string.byteShort)});
   }
}
