/*
 * Tracks one red-point badge in a PreferenceStore: key_redpoint_show_module holds the module whose
 * point is showing (0 for none), and key_redpoint_last_dismiss_time the last dismissal.
 * tryShowRedpointModBoost shows the 1001 point only when none is showing and more than a day has
 * passed since then. The dismiss methods clear it, stamp the time and reset the app badge. Each
 * change is posted as an EventRedPointChange.
 */
package com.evvolor.pronetcut.manager;

import android.content.Context;

import com.evvolor.pronetcut.eventbus.message.EventRedPointChange;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.utils.BadgeUtils;
import com.evvolor.pronetcut.utils.LogUtils;

public final class RedPointManager
{
  private static RedPointManager instance = null;
  private final Context context;
  private final PreferenceStore prefs;

  /**
   * Keeps the application context rather than the caller's; the null check is not synchronized.
   */
  public static RedPointManager getInstance(Context context)
  {
    if (instance == null)
      instance = new RedPointManager(context.getApplicationContext());
    return instance;
  }

  private RedPointManager(Context context)
  {
    this.context = context;
    this.prefs = new PreferenceStore(context);
  }

  public final void init()
  {
    // Only on first run (dismiss time still 0) it stamps the current time, so the first boost
    // point cannot appear for at least a day.
    if (this.prefs.getLong("key_redpoint_last_dismiss_time", 0L) == 0L)
    {
      this.prefs.setLong("key_redpoint_last_dismiss_time", System.currentTimeMillis());
      this.prefs.setInt("key_redpoint_last_module", 1001);
      LogUtils.d("RedPoint", "init dismissTime to current and lastModule to speedBoost");
    }
  }

  /**
   * Clears a showing 1002 point as a side effect, then returns false in every case.
   */
  public final boolean isShowFirewallTab()
  {
    tryDismissRedpointModFirewall();
    return false;
  }

  public final void setShowFirewallTab(boolean show)
  {
    this.prefs.setBoolean("key_redpoint_firewall_tab", show);
  }

  public final boolean isShowModBoost()
  {
    int i = this.prefs.getInt("key_redpoint_show_module", 0);
    LogUtils.d("RedPoint", "isShowModBoost, showModule:" + i);
    return i == 1001;
  }

  public final void tryShowRedpointModBoost()
  {
    LogUtils.d("RedPoint", "tryShowRedpointModBoost");
    int i = this.prefs.getInt("key_redpoint_show_module", 0);
    if (i == 0)
    {
      long l = this.prefs.getLong("key_redpoint_last_dismiss_time", 0L);
      // 86400000 ms is one day: a dismissal 25 hours ago passes, one 23 hours ago fails.
      if (System.currentTimeMillis() - l > 86400000L)
      {
        LogUtils.d("RedPoint", "ShowRedpointModBoost success");
        this.prefs.setInt("key_redpoint_show_module", 1001);
        this.prefs.setInt("key_redpoint_last_module", 1001);
        EventSendMessage.postRemoteAndLoal(new EventRedPointChange(1001, true), false);
        BadgeUtils.setBadgeCount(this.context, 1);
      }
      else
      {
        LogUtils.d("RedPoint", "ShowRedpointModBoost fail, cause last dismiss time less 1Day");
      }
    }
    else
    {
      LogUtils.d("RedPoint", "ShowRedpointModBoost fail, cause currentModule is " + i);
    }
  }

  public final void tryDismissRedpointModBoost()
  {
    if (1001 == this.prefs.getInt("key_redpoint_show_module", 0))
    {
      LogUtils.e("RedPoint", "dismissRedpointModBoost");
      this.prefs.setString("key_redpoint_show_module", "");
      // Stamping the dismiss time restarts the one-day wait that tryShowRedpointModBoost checks.
      this.prefs.setLong("key_redpoint_last_dismiss_time", System.currentTimeMillis());
      EventSendMessage.postRemoteAndLoal(new EventRedPointChange(1001, false), false);
      BadgeUtils.resetBadgeCount(this.context);
    }
  }

  public final void tryDismissRedpointModFirewall()
  {
    if (1002 == this.prefs.getInt("key_redpoint_show_module", 0))
    {
      LogUtils.e("RedPoint", "dismissRedpointModFirewall");
      this.prefs.setString("key_redpoint_show_module", "");
      this.prefs.setLong("key_redpoint_last_dismiss_time", System.currentTimeMillis());
      // Dismissing the 1002 point also clears the stored firewall tab flag.
      setShowFirewallTab(false);
      EventSendMessage.postRemoteAndLoal(new EventRedPointChange(1002, false), false);
      BadgeUtils.resetBadgeCount(this.context);
    }
  }
}
