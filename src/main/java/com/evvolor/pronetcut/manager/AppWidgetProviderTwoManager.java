/*
 * Shows the monthly data-plan state in the circle widget layout. A broadcast with action
 * "com.kai.test" reaches onReceive, which registers this instance with the event bus after
 * dropping any earlier registered instance, and stores the context and a PreferenceStore. onEvent
 * reads both, so it can only work after that broadcast. Each EventRefreshSpeed recomputes the
 * remaining text and unit into the static fields, picks one of six states and posts it to the
 * handler, which calls ten_up to rebuild and push the whole layout. onUpdate only pushes an empty
 * layout until the first event arrives.
 */
package com.evvolor.pronetcut.manager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import de.greenrobot.event.EventBus;
import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.eventbus.message.EventRefreshSpeed;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;

//Operate on a component on Widget
public class AppWidgetProviderTwoManager extends AppWidgetProvider {

    PreferenceStore prefs;
    /**
     * Set in onReceive and used later by onEvent, ten_up and the click setup, which all run in
     * other callbacks.
     */
    private Context context;
    /**
     * The one instance currently registered with the event bus.
     */
    private static AppWidgetProviderTwoManager registeredInstance;
    /**
     * These are the Message.what values posted to the handler and the cases of ten_up.
     * STATE_NO_DATA is 0, which is also the default what of a new Message, so onEvent falls back
     * to it when no other branch matches.
     */
    private final int STATE_NO_DATA = 0;
    private final int STATE_LOW = 1;
    private final int STATE_MID = 2;
    private final int STATE_HIGH = 3;
    private final int STATE_OVER_QUOTA = 4;
    private final int STATE_NO_SIM = 5;
    /**
     * Static, so values computed on one receiver instance stay for the next. onEvent writes
     * flowUnit only when the plan total is not -1, so otherwise the last unit is kept.
     */
    public static String flowText;
    public static String flowUnit;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this provider. Each what from 0 to 5 calls ten_up with the same value, and any other value
     * is ignored.
     */
    Handler handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                   super.handleMessage(message);
                   if (message.what == STATE_NO_DATA) {
                       ten_up(STATE_NO_DATA);
                   }
                   if (message.what == STATE_LOW) {
                       ten_up(STATE_LOW);
                   }
                   if (message.what == STATE_MID) {
                       ten_up(STATE_MID);
                   }
                   if (message.what == STATE_HIGH) {
                       ten_up(STATE_HIGH);
                   }
                   if (message.what == STATE_OVER_QUOTA) {
                       ten_up(STATE_OVER_QUOTA);
                   }
                   if (message.what == STATE_NO_SIM) {
                       ten_up(STATE_NO_SIM);
                   }
               }
    };
    int stateCount = 6;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Enabling only takes this instance off the bus; registration happens on the
        // "com.kai.test" broadcast instead.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Clears both the tracked static instance and this one, since the registered instance need
        // not be this object.
        if (registeredInstance != null && EventBus.getDefault().isRegistered(registeredInstance)) {
            EventBus.getDefault().unregister(registeredInstance);
        }
        registeredInstance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Pushes the bare layout with no text, image state or click target; those come only from
        // ten_up.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_widgetflow);
        appWidgetManager.updateAppWidget(appWidgetIds, rv);
    }

	/** Opens the data plan screen when the flow image is clicked
	 *
	 * @param rv Views of the widget
	 * @param context The context of the current Widget
	 */
    public void DataPlanTow(RemoteViews rv, Context context) {
        Intent intentss;
        PendingIntent pendingIntentss;
        intentss = ActivityNavigator.getMainIntent(context, 3, true);
        intentss.putExtra("NOTIFICATION_FLAG", "click_widget_data_plan_circle ");
        // Request code 6 with FLAG_UPDATE_CURRENT means a repeat call reuses the matching
        // PendingIntent and replaces its extras.
        pendingIntentss = PendingIntent.getActivity(context, 6, intentss, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.flow_mage, pendingIntentss);
    }

	/** Update the Widget state
	 *
	 * @param state State parameters
	 */
    public void ten_up(int state) {
        // Builds a fresh RemoteViews each time and sends it with updateAppWidget, so every shown
        // value must be set here. Anything left unset falls back to the layout default.
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_widgetflow);
        ComponentName componentcd = new ComponentName(context, AppWidgetProviderTwoManager.class);
        AppWidgetManager appWidgetManage = AppWidgetManager.getInstance(context);
        rv.setTextViewText(R.id.flow_num, "" + flowText);
        rv.setTextViewText(R.id.flow_Unit, flowUnit);
        DataPlanTow(rv, context);

		// Default label, overwritten by every case except default, so an unknown state still shows
		// the no-data text.
		rv.setTextViewText(R.id.flow_num_up,context.getResources().getString(R.string.widget_not_data));
        switch (state) {
            case STATE_NO_DATA:
                rv.setViewVisibility(R.id.flow_num, View.GONE);
                rv.setViewVisibility(R.id.flow_Unit, View.GONE);
                rv.setImageViewResource(R.id.flow_mage, R.drawable.flow_one);
                rv.setTextViewText(R.id.flow_num_up,context.getResources().getString(R.string.widget_not_data));
                break;
            case STATE_LOW:
                rv.setViewVisibility(R.id.flow_num, View.VISIBLE);
                rv.setViewVisibility(R.id.flow_Unit, View.VISIBLE);
                rv.setTextViewText(R.id.flow_num_up,context.getResources().getString(R.string.widget_remaining_data));
                rv.setImageViewResource(R.id.flow_mage, R.drawable.flow_one);
                break;
            // STATE_MID shows the remaining amount and unit with the flow_two image. The quota and
            // no-SIM states hide the number and unit and show only a message.
            case STATE_MID:
                rv.setViewVisibility(R.id.flow_num, View.VISIBLE);
                rv.setViewVisibility(R.id.flow_Unit, View.VISIBLE);
                rv.setImageViewResource(R.id.flow_mage, R.drawable.flow_two);
                rv.setTextViewText(R.id.flow_num_up,context.getResources().getString(R.string.widget_remaining_data));
                break;
            case STATE_HIGH:
                rv.setViewVisibility(R.id.flow_num, View.VISIBLE);
                rv.setViewVisibility(R.id.flow_Unit, View.VISIBLE);
                rv.setImageViewResource(R.id.flow_mage, R.drawable.flow_four);
                rv.setTextViewText(R.id.flow_num_up,context.getResources().getString(R.string.widget_remaining_data));
                break;
            case STATE_OVER_QUOTA:
                rv.setViewVisibility(R.id.flow_num, View.GONE);
                rv.setViewVisibility(R.id.flow_Unit, View.GONE);
                rv.setImageViewResource(R.id.flow_mage, R.drawable.flow_there);
                rv.setTextViewText(R.id.flow_num_up,context.getResources().getString(R.string.widget_above_quota));
                break;
            case STATE_NO_SIM:
                rv.setViewVisibility(R.id.flow_num, View.GONE);
                rv.setViewVisibility(R.id.flow_Unit, View.GONE);
                rv.setImageViewResource(R.id.flow_mage, R.drawable.flow_one);
                rv.setTextViewText(R.id.flow_num_up,context.getResources().getString(R.string.widget_not_sim_card));
                break;
            default:
                break;
        }
        appWidgetManage.updateAppWidget(componentcd, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only this action sets context and prefs; other broadcasts get just the base class
        // handling.
        if (intent.getAction().equals("com.kai.test")) {
            if (!EventBus.getDefault().isRegistered(this)) {
                // Keeps a single subscriber: the previous instance is unregistered before this one
                // registers, so one speed event does not update the widget twice.
                if (registeredInstance != null && EventBus.getDefault().isRegistered(registeredInstance)) {
                    EventBus.getDefault().unregister(registeredInstance);
                }
                EventBus.getDefault().register(this);
                registeredInstance = this;
            }
            this.context = context;
            prefs = new PreferenceStore(context);
        }
    }

	/**
	 * Needs context and prefs from an earlier "com.kai.test" broadcast.
	 */
	public void onEvent(EventRefreshSpeed event){
		//Operation data plan
		Long[] dataPlanFlow = FileSizeUtils.getDataPlanFlow(prefs, prefs.getLong("last_day_data_flow", 0L),
				prefs.getLong("last_total_data_flow", 0L));
		long all = dataPlanFlow[0];
		long young = dataPlanFlow[1];

		Message objMsg = new Message();
		// With no SIM, the state is STATE_NO_SIM and flowText and flowUnit are left as they were.
		if (!NetworkUtils.isSimNormal(context)) {
			objMsg.what = STATE_NO_SIM;
			handler.sendEmptyMessage(objMsg.what);
		} else {
			//Text display
			flowText = FileSizeUtils.formatFileSize(context, all - young, false);

			//Unit display
			if (all != -1L && context != null) {
				flowUnit = FileSizeUtils.getFileSizeUnit(context, all - young);
			}

			// Example with all = 1000: young 200 is at most 250, so LOW; 500 gives MID (up to
			// 850); 900 gives HIGH; 1000 or more gives OVER_QUOTA; -1 reaches NO_DATA. all / 4L is
			// integer division, so 1003 gives 250.
			if (young >= 0L && young <= all / 4L) {
				objMsg.what = STATE_LOW;
			} else if (young > all / 4L && young <= all * 0.85) {
				objMsg.what = STATE_MID;
			} else if (young > all * 0.85 && young < all) {
				objMsg.what = STATE_HIGH;
			} else if (young >= all && young != -1L && all != -1L) {
				objMsg.what = STATE_OVER_QUOTA;
			} else if (young == -1L) {
				objMsg.what = STATE_NO_DATA;
			}
			// Posting instead of calling ten_up directly moves the widget update onto the
			// handler's thread.
			handler.sendEmptyMessage(objMsg.what );
		}
	}
}
