package com.evvolor.pronetcut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvolor.pronetcut.activity.MainActivity;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.service.LocalService;
import com.evvolor.pronetcut.service.WifiRemoteService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * The start command: starts the stand-in server (stubs/server) and points the settings at it,
 * launches the launcher activity on a shadowed Wi-Fi or mobile connection
 * (-Dstart.network=wifi|mobile) at a tab (-Dstart.tab=0..3), lets the main looper settle, prints
 * the texts on screen and writes a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String network = System.getProperty("start.network", "wifi");
        int tab = Integer.getInteger("start.tab", 0);
        connect(RuntimeEnvironment.getApplication(), "mobile".equals(network));
        StandInServer server = StandIn.start();
        System.out.println("stand-in server: http://127.0.0.1:" + server.port());
        List<ServiceController<?>> services = startServices();
        // The service's daily settings refresh, which its alarm runs once it starts.
        services.get(1).withIntent(new Intent("com.sample.wifiservice.action.REFRESHNEWS")).startCommand(0, 2);
        StandIn.waitFor(() -> ApplicationEx.getInstance().getGlobalSettingPreference().contains("speedtesturl"), 10000);
        useData(RuntimeEnvironment.getApplication());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("fragment_index", tab);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ", " + network + ", tab " + tab + " ==");
        printTexts(decor);
        File png = new File("target", "start-" + network + "-tab" + tab + ".png");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
        server.stop();
    }

    /**
     * What binding LocalService does on a device: LocalService starts and binds WifiRemoteService,
     * which then posts the connection state.
     */
    public static List<ServiceController<?>> startServices() {
        Context app = RuntimeEnvironment.getApplication();
        Intent remoteIntent = new Intent(app, WifiRemoteService.class);
        ServiceController<WifiRemoteService> remote = Robolectric.buildService(WifiRemoteService.class, remoteIntent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, WifiRemoteService.class), remote.get().onBind(remoteIntent));
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class).create();
        remote.startCommand(0, 1);
        // The system's sticky connectivity broadcast that a new receiver gets at once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.<ServiceController<?>>asList(local, remote);
    }

    /**
     * Stops the services as the system would, and drops the bus and the sticky events kept for
     * the next client of the service: subscribers such as the widgets stay registered on the bus
     * for the life of the process.
     */
    public static void stopServices(List<ServiceController<?>> services) throws Exception {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field sticky = EventSendMessage.class.getDeclaredField("stickyEvents");
        sticky.setAccessible(true);
        ((Map<?, ?>) sticky.get(null)).clear();
    }

    /**
     * Mobile data used so far today (about 5 MB by this app), recorded the way the service's
     * sampling records it.
     */
    public static void useData(Context app) {
        TrafficDataManager traffic = TrafficDataManager.getInstance(app);
        String pkg = app.getPackageName();
        int uid = app.getApplicationInfo().uid;
        long now = System.currentTimeMillis();
        traffic.recordSample(Arrays.asList(new TrafficDataManager.UidCounters(pkg, uid, 0, 0)), true, false, now - 60000);
        traffic.recordSample(Arrays.asList(new TrafficDataManager.UidCounters(pkg, uid, 4000000, 1000000)), true, false, now);
    }

    /** A connected Wi-Fi network "HomeNet", or an LTE connection on operator "Example Mobile". */
    public static void connect(Context context, boolean mobile) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                mobile ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI,
                mobile ? TelephonyManager.NETWORK_TYPE_LTE : 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperatorName("Example Mobile");
        if (!mobile) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadow = shadowOf(wifiInfo);
            shadow.setSSID("HomeNet");
            shadow.setBSSID("02:00:00:00:00:01");
            shadow.setRssi(-55);
            shadowOf(wifi).setConnectionInfo(wifiInfo);
            wifi.setWifiEnabled(true);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
