/*
 * Returns the ordered ad network names for a placement, taken from AdPriorityConfig or, when that
 * throws or yields null, from built-in defaults, then drops "facebook" entries when AdManager
 * reports no Facebook app.
 */
package com.evvolor.pronetcut.manager;

import android.content.Context;

import com.calleto.untila.AdPriorityConfig;

import java.util.ArrayList;
import java.util.List;

public final class PriorityListManager
{
  private static PriorityListManager instance = null;

  /**
   * Lazily creates the single instance; the null check and assignment are not synchronized.
   */
  public static PriorityListManager initInstance()
  {
    PriorityListManager manager;
    if (instance != null)
    {
      manager = instance;
    }
    else
    {
      manager = new PriorityListManager();
      instance = manager;
    }

    return manager;
  }

  private PriorityListManager()
  {
  }

  public final List<String> getPriorityList(Context context, String placement)
  {
    List list = null;
    try
    {
      list = AdPriorityConfig.getInstance(context).getPriorityList(placement);
    }
    catch (Exception e)
    {
      // falls back to the default list below
    }
    // Defaults, matched ignoring case: LOCK_SCREEN gets facebook; COLORFUL_EGG gets facebook then
    // admob; any other placement gets admob_ecpm_floor, facebook, admob.
    if (list == null)
    {
      if (placement.equalsIgnoreCase("LOCK_SCREEN"))
      {
        list = new ArrayList();
        list.add("facebook");
      }
      else if (placement.equalsIgnoreCase("COLORFUL_EGG"))
      {
        list = new ArrayList();
        list.add("facebook");
        list.add("admob");
      }
      else
      {
        list = new ArrayList();
        list.add("admob_ecpm_floor");
        list.add("facebook");
        list.add("admob");
      }
    }

    List filteredList = new ArrayList();

    // Filtering builds a new list, so the list from the config is left unchanged; the name check
    // ignores case.
    if (!AdManager.hasFBApp(context))
    {
      for (int i = 0; i < list.size(); i++)
        if (!"facebook".equalsIgnoreCase((String)list.get(i)))
          filteredList.add(list.get(i));
      list = filteredList;
    }
    return list;
  }
}
