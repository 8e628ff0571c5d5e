/*
 * Runs a full-screen overlay that works through a list of apps one at a time. Each app's icon
 * animates in and forceStopApp opens that app's system details screen. The app counts as handled
 * when PowerAccessibilityService fires stopReceiver, or when PackageCheckTask fires it after three
 * seconds. stopReceiver animates the icon away and calls startBoostAnimation again until appList
 * is empty. After that, showOptimizedResult steps through wirelessOptimizeList via messageHandler,
 * or finish runs directly. Callers construct the window, may set the wireless list and toolbar
 * flag, and must call init before doBoost, because init creates every view the later steps use.
 */
package com.evvolor.pronetcut.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.adapter.AppGridAdapter;
import com.evvolor.pronetcut.beans.AppInfo2;
import com.evvolor.pronetcut.domain.WirelessOptimizeItem;
import com.evvolor.pronetcut.eventbus.message.EventBoostApps;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.service.PowerAccessibilityService;
import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.view.ExpandGridView;
import com.evvolor.pronetcut.view.SpeedBoostCleanRote;
import com.evvolor.pronetcut.view.WifiWaveView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PowerBoostWindow {
  Activity activity = null;
  WindowManager windowManager = null;
  View rootView = null;
  /**
   * When true, init hides llOptimized and finish opens the general save-result screen instead of
   * the speed-boost one; stopReceiver shows llOptimized again after each app.
   */
  private boolean isDirectResult = false;
  ExpandGridView gridView = null;
  View gridLayout = null;
  View optimizingLayout = null;
  TextView optimizingText = null;
  TextView percentText = null;
  TextView contentText = null;
  ImageView appIcon = null;
  WifiWaveView waveView;
  /**
   * Queue of apps still to process; startBoostAnimation removes the head each round, and the grid
   * adapter is built on this same list, so the grid shrinks with it.
   */
  List<AppInfo2> appList;
  AppGridAdapter appAdapter = null;
  private int runningAppCount = 0;
  private int serviceCount = 0;
  private double memoryUsage = 0.0D;
  boolean isAppDone = false;
  /**
   * Set when the current app is marked stopped and reset to false when the next app starts.
   */
  boolean isCancelled = false;
  /**
   * Size of appList at construction, kept because appList empties as apps are processed; finish
   * reports it to the result screen.
   */
  private int appCount = 0;
  /**
   * Sum of established plus listening TCP counts over all apps at construction, reported by
   * finish.
   */
  private int connectionCount = 0;
  /**
   * App whose details screen is open, or null between apps; stopReceiver ignores broadcasts while
   * it is null, so an app is only finished once even if both the service and PackageCheckTask
   * fire.
   */
  AppInfo2 currentApp = null;
  /**
   * Every package from the original list, posted in an EventBoostApps when finish runs.
   */
  private List<String> packageNames = new ArrayList();
  List<WirelessOptimizeItem> wirelessOptimizeList;
  private boolean fromToolbar = false;
  /**
   * Resting Y of the icon, refreshed on every global layout; startBoostAnimation places each new
   * icon relative to it.
   */
  public float iconY;
  /**
   * Running total of memorySize over processed apps; drives the percentage text and is passed to
   * the result screen.
   */
  long boostedSize;

  // Called when the current app has been stopped: fades its icon out and moves on to the next one
  BroadcastReceiver stopReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (PowerBoostWindow.this.currentApp == null)
        return;
      // Turns the service's action flag off until forceStopApp turns it on again for the next app.
      PowerAccessibilityService.setCando(PowerBoostWindow.this.activity, false);
      PowerBoostWindow.this.isCancelled = true;
      // Clearing currentApp here means a PackageCheckTask still queued for this package finds
      // nothing to do.
      PowerBoostWindow.this.currentApp = null;
      final PowerBoostWindow window = PowerBoostWindow.this;
      // Zero saturation plus alpha 128 grays the icon and makes it half transparent before it
      // leaves.
      ColorMatrix matrix = new ColorMatrix();
      matrix.setSaturation(0.0F);
      ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
      window.appIcon.setColorFilter(filter);
      window.appIcon.setAlpha(128);
      // Scales back to 1 from the 2x that startBoostAnimation applied.
      ObjectAnimator scaleX = ObjectAnimator.ofFloat(window.appIcon, "scaleX", new float[] { 1.0F });
      ObjectAnimator scaleY = ObjectAnimator.ofFloat(window.appIcon, "scaleY", new float[] { 1.0F });
      AnimatorSet shrink = new AnimatorSet();
      shrink.setDuration(500L).setInterpolator(new AccelerateInterpolator());
      shrink.playTogether(scaleX, scaleY);
      // The fade-out lifts the icon 33 dp from its current Y while alpha drops from 1 to 0.
      float startY = window.appIcon.getY();
      float endY = startY - DisplayUtils.dp2Px(33);
      ObjectAnimator moveUp = ObjectAnimator.ofFloat(window.appIcon, "Y", new float[] { startY, endY });
      ObjectAnimator fade = ObjectAnimator.ofFloat(window.appIcon, "alpha", new float[] { 1.0F, 0.0F });
      final AnimatorSet fadeOut = new AnimatorSet();
      fadeOut.setDuration(500L).setInterpolator(new AccelerateInterpolator());
      fadeOut.playTogether(moveUp, fade);
      fadeOut.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public final void onAnimationEnd(Animator animator)
        {
          super.onAnimationEnd(animator);
          window.rootView.findViewById(R.id.llOptimized).setVisibility(View.VISIBLE);
          // Continues with the next app if any remain; otherwise shows the wireless results, or
          // ends the run when that list is empty too.
          if (window.appList.size() > 0)
          {
            window.startBoostAnimation(window.appIcon);
          }
          else if (window.wirelessOptimizeList.size() > 0)
          {
            window.showOptimizedResult();
            // Request code 1024 matches the one forceStopApp used, so this closes the app details
            // screen it opened.
            window.activity.finishActivity(1024);
          }
          else
          {
            window.activity.finishActivity(1024);
            window.activity.overridePendingTransition(0, 0);
            PowerAccessibilityService.setCando(window.activity, false);
            PowerAccessibilityService.removeCallback(window.activity, window.stopReceiver);
            window.finish();
          }
        }
      });
      // Chains the two sets: shrink runs first and its end listener starts fadeOut.
      shrink.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public final void onAnimationEnd(Animator animator)
        {
          super.onAnimationEnd(animator);
          fadeOut.start();
        }
      });
      shrink.start();
    }
  };

  // Shows the wireless optimize items one per second, then closes the window
  Handler messageHandler = new Handler()
  {
    @Override
    public final void handleMessage(Message message)
    {
      switch (message.what)
      {
        case 1:
          // Each message shows and removes the head item, then schedules the next message 1000 ms
          // later; with three items the window closes about three seconds after the first is
          // shown.
          if (PowerBoostWindow.this.wirelessOptimizeList.size() > 0)
          {
            PowerBoostWindow.this.optimizingText.setText(PowerBoostWindow.this.wirelessOptimizeList.get(0).title);
            PowerBoostWindow.this.wirelessOptimizeList.remove(0);
            PowerBoostWindow.this.messageHandler.sendEmptyMessageDelayed(1, 1000L);
            break;
          }
          // List exhausted: the service flag is turned off, the callback removed and the run
          // ended.
          PowerBoostWindow.this.optimizingText.clearAnimation();
          PowerAccessibilityService.setCando(PowerBoostWindow.this.activity, false);
          PowerAccessibilityService.removeCallback(PowerBoostWindow.this.activity, PowerBoostWindow.this.stopReceiver);
          PowerBoostWindow.this.finish();
          break;
        default:
          break;
      }
      super.handleMessage(message);
    }
  };

  /**
   * appList must be non-null and is kept by reference rather than copied, so removals in
   * startBoostAnimation change the caller's list. One pass collects package names and connection
   * counts: apps with 3+1 and 0+2 TCP counts give connectionCount 6.
   */
  public PowerBoostWindow(Activity activity, List<AppInfo2> appList, int runningAppCount, int serviceCount, double memoryUsage, boolean isDirectResult) {
    this.wirelessOptimizeList = new ArrayList();
    this.activity = activity;
    this.appList = appList;
    this.runningAppCount = runningAppCount;
    this.serviceCount = serviceCount;
    this.memoryUsage = memoryUsage;
    this.appCount = appList.size();
    this.isDirectResult = isDirectResult;
    Iterator iterator = appList.iterator();
    while (true) {
      if (!iterator.hasNext())
        return;
      AppInfo2 appInfo = (AppInfo2)iterator.next();
      this.packageNames.add(appInfo.packageName);
      this.connectionCount += appInfo.getTcpEstablishedCount() + appInfo.getTcpListenCount();
    }
  }

  /**
   * A null argument keeps the empty list made in the constructor, so later size checks never meet
   * null.
   */
  public final void setWirelessOptimizeList(List<WirelessOptimizeItem> list) {
    if (list != null)
      this.wirelessOptimizeList = list;
  }

  /**
   * Must run before doBoost, since every view field and the stop callback are set here. It
   * inflates the layout and fills the grid when there are apps. It then adds the root as a
   * full-screen translucent TYPE_PHONE overlay through the application context's WindowManager.
   */
  public final void init() {
    this.windowManager = ((WindowManager)this.activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    this.rootView = this.activity.getLayoutInflater().inflate(R.layout.power_boost_window, null);
    this.appAdapter = new AppGridAdapter(this.activity, this.appList);
    this.gridView = (ExpandGridView)this.rootView.findViewById(R.id.grid_view);
    this.gridLayout = this.rootView.findViewById(R.id.grid_layout);
    this.optimizingLayout = this.rootView.findViewById(R.id.optimizing_layout);
    this.optimizingText = (TextView)this.rootView.findViewById(R.id.optimizing_text);
    this.contentText = (TextView)this.rootView.findViewById(R.id.content_text);
    this.percentText = (TextView)this.rootView.findViewById(R.id.text_hour_activity_main);
    this.appIcon = (ImageView)this.rootView.findViewById(R.id.app_icon);
    if ((this.appList != null) && (this.appList.size() > 0))
    {
      this.gridLayout.setVisibility(View.VISIBLE);
      this.gridView.setAdapter(this.appAdapter);
      // The content text shows how many apps are queued.
      this.contentText.setText(Html.fromHtml(this.activity.getString(R.string.optimize_content_2, String.valueOf(this.appList.size()))));
    }
    else
    {
      this.gridLayout.setVisibility(View.GONE);
    }
    this.waveView = ((WifiWaveView)this.rootView.findViewById(R.id.wifiWaveView));
    this.waveView.setCircleRadius(60);
    if (this.isDirectResult)
      this.rootView.findViewById(R.id.llOptimized).setVisibility(View.GONE);
    // The window flags differ only by whether the API level is at least 19.
    WindowManager.LayoutParams layoutParams = Build.VERSION.SDK_INT >= 19
        ? new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_PHONE, 67372168, PixelFormat.TRANSLUCENT)
        : new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_PHONE, 263304, PixelFormat.TRANSLUCENT);
    // The overlay is not added if the activity is already finishing, but the callback and layout
    // listener are still registered.
    if ((this.activity != null) && (!this.activity.isFinishing()))
      this.windowManager.addView(this.rootView, layoutParams);
    PowerAccessibilityService.addCallback(this.activity, this.stopReceiver);
    this.rootView.findViewById(R.id.app_icon).getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public final void onGlobalLayout()
      {
        PowerBoostWindow.this.iconY = PowerBoostWindow.this.rootView.findViewById(R.id.app_icon).getY();
      }
    });
  }

  /**
   * Turns the service's action flag on, then starts the app loop, goes straight to the wireless
   * list, or finishes at once when both lists are empty.
   */
  public final synchronized void doBoost()
  {
    PowerAccessibilityService.setCando(this.activity, true);
    if ((this.appList != null) && (this.appList.size() > 0))
    {
      ArrayList packageList = new ArrayList();
      Iterator iterator = this.appList.iterator();
      while (true)
      {
        if (!iterator.hasNext())
        {
          ((ApplicationEx)this.activity.getApplication()).addSavePkgNameList(packageList);
          ((SpeedBoostCleanRote)this.rootView.findViewById(R.id.power_boost_clean_rote)).duang();
          startBoostAnimation(this.appIcon);
          return;
        }
        packageList.add(((AppInfo2)iterator.next()).packageName);
      }
    }   
    else if (this.wirelessOptimizeList.size() > 0)
      showOptimizedResult();
    else  {
      PowerAccessibilityService.setCando(this.activity, false);
      PowerAccessibilityService.removeCallback(this.activity, this.stopReceiver);
      finish();
    }

  }

  // Brings the next app's icon in, then opens its details screen so it can be force stopped
  final synchronized void startBoostAnimation(View view)
  {
    // Does nothing on an empty list.
    if (this.appList.size() != 0)
    {
      AppInfo2 nextApp = this.appList.get(0);
      this.appIcon.clearColorFilter();
      this.appIcon.setImageDrawable(nextApp.icon);
      this.appIcon.setAlpha(255);
      // Starts the icon 66 dp (two 33 dp steps) below iconY; the set then animates translationY to
      // -33 dp, scales to 2x and fades in over 500 ms.
      this.appIcon.setY(this.iconY + DisplayUtils.dp2Px(33) * 2);
      ObjectAnimator moveUp = ObjectAnimator.ofFloat(view, "translationY", new float[] { -DisplayUtils.dp2Px(33) });
      ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 2.0F });
      ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 2.0F });
      ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.appIcon, "alpha", new float[] { 0.0F, 1.0F });
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.setDuration(500L).setInterpolator(new AccelerateInterpolator());
      animatorSet.playTogether(moveUp, scaleX, scaleY, fadeIn);
      animatorSet.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public final void onAnimationEnd(Animator animator)
        {
          super.onAnimationEnd(animator);
          // Re-checks emptiness when the animation ends, before taking the head.
          if (PowerBoostWindow.this.appList.size() != 0)
          {
            AppInfo2 firstApp = PowerBoostWindow.this.appList.get(0);
            PowerBoostWindow.this.appIcon.clearColorFilter();
            PowerBoostWindow.this.appIcon.setImageDrawable(firstApp.icon);
            PowerBoostWindow.this.appIcon.setAlpha(255);
            PowerBoostWindow window = PowerBoostWindow.this;
            window.isAppDone = false;
            window.isCancelled = false;
            // The removed head becomes currentApp; because the adapter shares appList,
            // notifyDataSetChanged drops it from the grid.
            AppInfo2 app = window.appList.remove(0);
            window.currentApp = app;
            window.boostedSize += app.memorySize;
            window.optimizingLayout.setVisibility(View.VISIBLE);
            window.optimizingText.setText(app.appName);
            LogUtils.d("POWERBOOST", "Boost app " + app.appName);
            // Shown percentage is kept between 2 and 30
            int percent = (int)(window.boostedSize * 100L / 1048576000L);
            // For example, a boostedSize of 104857600 gives 104857600*100/1048576000 = 10, shown
            // as 10%; 0 is raised to 2 and anything over 30 shows 30.
            if (percent > 30)
              percent = 30;
            if (percent < 2)
              percent = 2;
            window.percentText.setText(String.format("%d%%", Integer.valueOf(percent)));
            window.appAdapter.notifyDataSetChanged();
            // Hides the grid once the last app has been taken.
            if (window.appList.size() == 0)
              window.gridLayout.setVisibility(View.GONE);
            window.optimizingText.setText(app.appName);
            if (window.appList != null)
            {
              window.gridView.setAdapter(window.appAdapter);
              window.contentText.setText(Html.fromHtml(window.activity.getString(R.string.optimize_content_2,
                  String.valueOf(window.appList.size()))));
            }
            // After the details screen opens, a check is queued 3000 ms later; if the service has
            // not reported by then, PackageCheckTask runs stopReceiver for this package.
            window.forceStopApp(window.activity, app.packageName);
            window.messageHandler.postDelayed(window.new PackageCheckTask(app.packageName), 3000L);
          }
        }
      });
      animatorSet.start();
    }
  }

  /**
   * Opens the system details screen for packageName with request code 1024, which stopReceiver
   * later closes. From API 9 it uses APPLICATION_DETAILS_SETTINGS with a package URI. Older levels
   * target the settings InstalledAppDetails class, and the extra's name depends on whether the
   * level is 8. Launch failures are only printed.
   */
  public final void forceStopApp(Activity activity, String packageName)
  {
    PowerAccessibilityService.setCando(this.activity, true);
    Intent intent = new Intent();
    intent.setFlags(536936448);
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= 9)
    {
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", packageName, null));
    }
    else
    {
      String extraName = sdkInt == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
      intent.setAction("android.intent.action.VIEW");
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra(extraName, packageName);
    }
    try
    {
      activity.startActivityForResult(intent, 1024);
      activity.overridePendingTransition(0, 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Ends the run: stops the wave, posts all original package names, unregisters stopReceiver,
   * updates BoostStats, opens the result screen chosen by isDirectResult and finishes the
   * activity. The overlay is removed 500 ms later by a new Handler, which needs a Looper on the
   * calling thread.
   */
  public final void finish()
  {
    if (this.waveView != null)
      this.waveView.stop();
    EventSendMessage.postRemote(new EventBoostApps(this.packageNames), false);
    try
    {
      // Exceptions here are swallowed; the paths in stopReceiver, messageHandler and doBoost have
      // already removed the callback once before calling finish.
      PowerAccessibilityService.removeCallback(this.activity, this.stopReceiver);
    }
    catch (Exception e)
    {
    }
    // Each finished run adds one to the total clean count and today's boost count, and stamps the
    // last boost time.
    int cleanTimes = BoostStats.getCleanTimes(this.activity);
    BoostStats.setCleanTimes(this.activity, cleanTimes + 1);
    int todayBoostTimes = BoostStats.getTodayBoostTimes(this.activity);
    BoostStats.setTodayBoostTimes(this.activity, todayBoostTimes + 1);
    BoostStats.setLastBoostTime(this.activity, System.currentTimeMillis());
    BoostStats.countBoostFrequency(this.activity);
    if (this.isDirectResult)
      ActivityNavigator.toSaveResult(this.activity, true, 7, 3, false, false, -1, -1L, -1L, this.fromToolbar, -1,
          this.boostedSize, null, this.appCount, this.connectionCount);
    else
      ActivityNavigator.toSaveResultSpeedBoost(this.activity, true, 3, this.boostedSize, this.fromToolbar,
          this.appCount, this.connectionCount);
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          PowerBoostWindow.this.windowManager.removeView(PowerBoostWindow.this.rootView);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }, 500L);
    this.activity.overridePendingTransition(0, 0);
    this.activity.finish();
  }

  /**
   * finish passes this flag to whichever result screen it opens, so it must be set before finish
   * runs.
   */
  public final void setbFromToolbar(boolean fromToolbar)
  {
    this.fromToolbar = fromToolbar;
  }

  /**
   * Hides the app-related views and shows the optimizing text, then starts the wave 500 ms later.
   * Sending message 1 begins messageHandler's one-per-second walk through wirelessOptimizeList,
   * which ends in finish.
   */
  final void showOptimizedResult()
  {
    SpeedBoostCleanRote cleanRote = (SpeedBoostCleanRote)this.rootView.findViewById(R.id.power_boost_clean_rote);
    this.rootView.findViewById(R.id.app_icon).setVisibility(View.GONE);
    this.rootView.findViewById(R.id.llOptimized).setVisibility(View.GONE);
    this.contentText.setVisibility(View.GONE);
    this.optimizingLayout.setVisibility(View.VISIBLE);
    cleanRote.setVisibility(View.GONE);
    cleanRote.stop();
    this.waveView.setAlpha(1.0F);
    this.waveView.postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        PowerBoostWindow.this.waveView.duang();
      }
    }, 500L);
    this.messageHandler.sendEmptyMessage(1);
  }


  // Treats the app as stopped if it is still the current one when this runs
  private final class PackageCheckTask
    implements Runnable
  {
    String packageName = null;

    public PackageCheckTask(String packageName)
    {
      this.packageName = packageName;
    }

    @Override
    public final void run()
    {
      // Matching by package name means a task left from an earlier app does nothing once
      // currentApp has moved on or been cleared; onReceive gets null arguments because it reads
      // neither.
      if ((PowerBoostWindow.this.currentApp != null) && (this.packageName.equals(PowerBoostWindow.this.currentApp.packageName)))
        PowerBoostWindow.this.stopReceiver.onReceive(null, null);
    }
  }
}
