package com.evvolor.pronetcut.manager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import de.greenrobot.event.EventBus;
import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventRefreshSpeed;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;

//Operate on the third kind of layouts of Widget
public class AppWidgetProviderThreeManager extends AppWidgetProvider {

    /**
     * Created per event in onEvent and read through the preference keys there; it is null until
     * the first EventRefreshSpeed arrives.
     */
    PreferenceStore prefs;
	/**
	 * Set by onEnabled and onReceive; the event handlers and rubNetwork depend on it being
	 * assigned before any event is delivered.
	 */
	private Context context;
    /**
     * Holds either a formatted remaining amount or one of two markers, "-1" or "10", which ten_up
     * turns into prompt messages instead of numbers.
     */
    public String dataText;
    public String dataUnit;
    /** The one instance currently registered with the event bus. */
    private static AppWidgetProviderThreeManager registered;

    private void replaceRegistered() {
        if (registered != null && registered != this && EventBus.getDefault().isRegistered(registered)) {
            EventBus.getDefault().unregister(registered);
        }
        registered = this;
    }

    @Override
    public void onEnabled(Context context) {
        // The context must be stored before the sticky event below triggers rubNetwork, which
        // reads this field.
        this.context = context;
        // Registers only once, so repeated enable or receive calls never subscribe the same
        // instance twice.
        replaceRegistered();
        if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
        this.context = context;
        // A sticky event lets a newly enabled widget show the device count from a scan that
        // finished earlier.
        EventScanWifiDeviceUpdate deviceUpdate = EventBus.getDefault().getStickyEvent(
                EventScanWifiDeviceUpdate.class);
        if (deviceUpdate != null && deviceUpdate.devices != null) {
            // The device count is formatted into the widget_equipment_number string, e.g. 5
            // devices gives that string with 5 filled in.
            String devices = context.getResources().getString(R.string.widget_equipment_number, deviceUpdate.devices.size());
            rubNetwork(devices);
        }

        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // The instance stops receiving speed and device events once the last widget is removed.
        super.onDisabled(context);
        if (registered != null && EventBus.getDefault().isRegistered(registered)) {
            EventBus.getDefault().unregister(registered);
        }
        registered = null;
        if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Pushes a bare layout; text and click targets are filled in later by the event handlers,
        // not here.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_widgetflowthree);
        appWidgetManager.updateAppWidget(appWidgetIds, rv);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
    }

	/** Opens the network speed screen when the speed area is clicked
	 *
	 * @param rv Views of the widget
	 * @param context The context of the current Widget
	 */
    public void NetworkSpeed(RemoteViews rv, Context context) {
        Intent intents;
        PendingIntent pendingIntents;

        intents = ActivityNavigator.getNetworkSpeedIntent(context, true);
        intents.putExtra("NOTIFICATION_FLAG", "click_widget_network_speed ");
        // Intent.FLAG_ACTIVITY_NEW_TASK is passed as the request code. This keeps this
        // PendingIntent apart from those built with request code 0 in DataPlanSetting and Network.
        pendingIntents = PendingIntent.getActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK,intents,PendingIntent.FLAG_CANCEL_CURRENT);
		// One PendingIntent is bound to two views, so both react to a click the same way.
		rv.setOnClickPendingIntent(R.id.wet3_lyout_down, pendingIntents);
        rv.setOnClickPendingIntent(R.id.widget_ws, pendingIntents);
    }

	/** Opens the data plan screen when the data area is clicked
	 *
	 * @param rv Views of the widget
	 * @param context The context of the current Widget
	 */
	public void DataPlanSetting(RemoteViews rv, Context context) {
        Intent intentss;
        PendingIntent pendingIntentss;
		intentss = ActivityNavigator.getMainIntent(context, 3, true);
		intentss.putExtra("NOTIFICATION_FLAG", "click_widget_data_plan ");
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
		// the extras from this call are the ones delivered.
		pendingIntentss = PendingIntent.getActivity(context, 0,intentss,PendingIntent.FLAG_CANCEL_CURRENT);
		rv.setOnClickPendingIntent(R.id.lyout_widget, pendingIntentss);
        rv.setOnClickPendingIntent(R.id.widget_data_font, pendingIntentss);
		rv.setOnClickPendingIntent(R.id.widget_lt, pendingIntentss);
	}

	/** Opens the device list when the device area is clicked
	 *
	 * @param rv Views of the widget
	 * @param context The context of the current Widget
	 */
	public void Network(RemoteViews rv,Context context){
		Intent intentd;
		PendingIntent pendingIntentd;
		intentd = ActivityNavigator.getDevicesIntent(context, 6);
		intentd.putExtra("NOTIFICATION_FLAG", "click_widget_device_neo");
		// Uses request code 0, the same as DataPlanSetting. The two can only stay distinct if
		// their intents differ, for example in their target component.
		pendingIntentd = PendingIntent.getActivity(context, 0,intentd,PendingIntent.FLAG_CANCEL_CURRENT);
		rv.setOnClickPendingIntent(R.id.wet3_lyout_up, pendingIntentd);
		rv.setOnClickPendingIntent(R.id.widget_cw, pendingIntentd);
	}

	/** Update the Widget interface display data
	 *
	 * @param up_speed  Upload speed data
	 * @param down_speed Download speed data
	 * @param context The context of the current Widget
	 */
	public void ten_up(String up_speed, String down_speed, Context context) {
		// A full RemoteViews is built on every call, and updateAppWidget replaces the whole widget
		// state. That is why the click targets and labels are set again each time.
		final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_widgetflowthree);
		ComponentName componentName = new ComponentName(context, AppWidgetProviderThreeManager.class);
		AppWidgetManager appWidgetManage = AppWidgetManager.getInstance(context);

		//Initialize Widget click targets:
		NetworkSpeed(rv, context);
		DataPlanSetting(rv, context);
		Network(rv, context);

		rv.setTextViewText(R.id.tv_widget_three_device, context.getResources().getString(R.string.widget_equipment));	//Network Equipment
		rv.setTextViewText(R.id.widget_data_font, context.getResources().getString(R.string.widget_remaining_month_data));	//Remaining monthly traffic
		rv.setTextViewText(R.id.tv_widget_three_up, up_speed);			// Upload speed data
		rv.setTextViewText(R.id.tv_widget_three_down, down_speed);	  // Download speed data

		if (NetworkUtils.isSimNormal(context)) {
			// dataText must already be set by onEvent. If it is still null, this call throws.
			if (dataText.equals("-1")) {
				rv.setViewVisibility(R.id.tv_widget_three_data, View.GONE);	//Remaining flow is set to hide
				rv.setViewVisibility(R.id.tv_widget_three_data2, View.VISIBLE);  //Show the message view
				rv.setViewVisibility(R.id.tv_widget_three_unit, View.GONE);			  //Unit hidden setting
				rv.setTextViewText(R.id.tv_widget_three_data2,context.getResources().getString(R.string.widget_not_data));	//Prompt no data set
			}else if(dataText.equals("10")){
				rv.setViewVisibility(R.id.tv_widget_three_data, View.GONE);	//Remaining flow is set to hide
				rv.setViewVisibility(R.id.tv_widget_three_data2, View.VISIBLE);  //Show the message view
				rv.setViewVisibility(R.id.tv_widget_three_unit, View.GONE);			  //Unit hidden setting
				rv.setTextViewText(R.id.tv_widget_three_data2,context.getResources().getString(R.string.widget_above_quota));  //Over quota
			}else{
				rv.setViewVisibility(R.id.tv_widget_three_unit, View.VISIBLE);		  //Show units
				rv.setViewVisibility(R.id.tv_widget_three_data2, View.GONE); 	 //Hide the message view
				rv.setViewVisibility(R.id.tv_widget_three_data, View.VISIBLE);	//Show remaining data usage
				// The empty string concatenation turns a null into the text "null" rather than
				// throwing.
				rv.setTextViewText(R.id.tv_widget_three_data,""+dataText);							 //Residual data set
				rv.setTextViewText(R.id.tv_widget_three_unit, dataUnit);							   //Unit text
			}
		} else {
			rv.setViewVisibility(R.id.tv_widget_three_data, View.GONE);	//Remaining flow is set to hide
			rv.setViewVisibility(R.id.tv_widget_three_data2, View.VISIBLE); //Show the message view
			rv.setViewVisibility(R.id.tv_widget_three_unit, View.GONE);		//Unit hidden setting
			rv.setTextViewText(R.id.tv_widget_three_data2, context.getResources().getString(R.string.widget_not_sim_card));	//Prompting no SIM card
		}
		// Updating by ComponentName applies the views to every instance of this provider.
		appWidgetManage.updateAppWidget(componentName, rv);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		this.context = context;
		// Only the custom "com.kai.test" broadcast registers for events here. A null action would
		// throw on equals.
		if (intent.getAction().equals("com.kai.test")) {
			replaceRegistered();
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
            EventScanWifiDeviceUpdate deviceUpdate = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
            if (deviceUpdate != null && deviceUpdate.devices != null) {
                rubNetwork(context.getResources().getString(R.string.widget_equipment_number, deviceUpdate.devices.size()));
            }
		}
	}

	public void onEvent(EventRefreshSpeed event){

		prefs = new PreferenceStore(context);
		// Speeds are shown per second, e.g. a formatted size followed by "/s".
		String setUrl = DateUtils.formatDataUseSize(event.uploadSpeed)+"/s";
		String setDown = DateUtils.formatDataUseSize(event.downloadSpeed)+"/s";
		// Both stored totals default to 0 when no value has been saved yet.
		long setLastTotalRxBytes = prefs.getLong("last_day_data_flow", 0L);
		long setLastTotalTxBytes = prefs.getLong("last_total_data_flow", 0L);
		Long[] dataPlanFlow = FileSizeUtils.getDataPlanFlow(prefs,setLastTotalRxBytes,setLastTotalTxBytes);
		long allSet = dataPlanFlow[0];
		long yuSeet = dataPlanFlow[1];

        // An all value of -1 means no data plan is set, which ten_up shows as the no-data prompt.
        if (allSet == -1L) {
            dataText = "-1";
        } else if (yuSeet <= allSet) {
            if (yuSeet == allSet) {
                dataText = "10";
            } else {
                dataText = FileSizeUtils.formatFileSize(context, allSet - yuSeet, false);
            }
        } else {
            dataText = "10";
        }
        // The unit is computed even for the marker cases, but ten_up hides it then.
        dataUnit = FileSizeUtils.getFileSizeUnit(context, allSet - yuSeet);
		ten_up(setUrl, setDown, context);
	}

	/** Update Interface Display Data
	 *
	 * @param devices Text shown in the device area
	 */
    public void rubNetwork(String devices) {
        // rubNetwork reads the context field, so onEnabled or onReceive must have run first.
        final RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.item_widgetflowthree);
        ComponentName componentName = new ComponentName(context, AppWidgetProviderThreeManager.class);
        AppWidgetManager appWidgetManage = AppWidgetManager.getInstance(context);
        rv.setTextViewText(R.id.wifi_spy_detect, devices);
        rv.setViewVisibility(R.id.tv_widget_three_device, View.VISIBLE);   //Device label
        rv.setViewVisibility(R.id.wifi_spy_detect, View.VISIBLE);        //Device count
        rv.setTextViewText(R.id.tv_widget_three_device, context.getResources().getString(R.string.widget_equipment)); //Device label text

        // The label is hidden only when the text exactly matches one of the no-connection strings.
        if (devices.equals(context.getResources().getString(R.string.widget_no_net)) || devices.equals(context.getResources().getString(R.string.widget_no_wifi))) {
            rv.setViewVisibility(R.id.tv_widget_three_device, View.GONE);//Hide the label when there is no connection
        }

        appWidgetManage.partiallyUpdateAppWidget(appWidgetManage.getAppWidgetIds(componentName), rv);
    }

    /**
     * Runs on the main thread. If no device list is present, the count is hidden and the label
     * shows the no-wifi text instead.
     */
    public void onEventMainThread(EventScanWifiDeviceUpdate message){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.item_widgetflowthree);
        ComponentName componentName = new ComponentName(context, AppWidgetProviderThreeManager.class);
        AppWidgetManager appWidgetManage = AppWidgetManager.getInstance(context);
        if(message.devices != null){
            views.setViewVisibility(R.id.tv_widget_three_device, View.VISIBLE);
            views.setViewVisibility(R.id.wifi_spy_detect, View.VISIBLE);
            views.setTextViewText(R.id.tv_widget_three_device, context.getResources().getString(R.string.widget_equipment));
            views.setTextViewText(R.id.wifi_spy_detect,context.getResources().getString(R.string.widget_equipment_number, message.devices.size()));
        }else{
            views.setViewVisibility(R.id.wifi_spy_detect, View.GONE);
            views.setTextViewText(R.id.tv_widget_three_device,context.getResources().getString(R.string.widget_no_wifi));
        }
        appWidgetManage.partiallyUpdateAppWidget(appWidgetManage.getAppWidgetIds(componentName), views);
    }

	/** Shows the connection state when the network type changes
	 *
	 * @param message The connection change event
	 */
    public void onEvent(EventConnectionTypeChanged message) {
        // Only the listed network type codes change the device area. All other codes leave it as
        // it is.
        switch (message.networkType) {
            case 8193:
            case 8194:
            case 8196:
            case 268435457: {
                rubNetwork(context.getResources().getString(R.string.widget_no_wifi));
                break;
            }
            case 268435458: {
                rubNetwork(context.getResources().getString(R.string.widget_no_net));
                break;
            }
            default:
                break;
        }

    }
}
