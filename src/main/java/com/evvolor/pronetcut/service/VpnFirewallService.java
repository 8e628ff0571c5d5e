/*
 * Runs an Android VPN service that routes IPv4 traffic into a tun interface, drops packets mapped
 * to blocked app packages and hands the rest to worker tasks. onStartCommand starts a thread
 * running run(), which builds or reuses the interface. When allow mode is off and a lock-screen
 * switch is set, run() also starts five tasks on a pool that share two selectors and three queues
 * through fields. PacketPumpTask reads the interface, filters each packet by the package that owns
 * its destination and queues it by protocol. It also writes replies from writeQueue back after
 * filtering them by source package, and it loops only while the screen is off. EventVpnFirewall
 * events with state 2 or 4 close the tunnel on another thread, and state 4 also stops the service.
 */
package com.evvolor.pronetcut.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.text.TextUtils;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.eventbus.message.EventVpnFirewall;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.ScreenLockManager;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.TcpConnectionManager;
import com.evvolor.pronetcut.tunnel.BufferPool;
import com.evvolor.pronetcut.tunnel.Packet;
import com.evvolor.pronetcut.tunnel.TcbCache;
import com.evvolor.pronetcut.tunnel.TcpInputTask;
import com.evvolor.pronetcut.tunnel.TcpOutputTask;
import com.evvolor.pronetcut.tunnel.UdpInputTask;
import com.evvolor.pronetcut.tunnel.UdpOutputTask;
import com.evvolor.pronetcut.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class VpnFirewallService extends VpnService implements Runnable {

    private Thread thread;
    private ParcelFileDescriptor vpnInterface;
    private NetControlManager appManager;
    private List<String> blockedPackages;
    /**
     * Static flag set true by the pump loop and cleared when it exits or setup resets; run() reads
     * it to decide whether to set up again.
     */
    public static boolean running = false;
    private Selector udpSelector;
    private Selector tcpSelector;
    /**
     * udpQueue and tcpQueue carry packets read from the interface to the output tasks, while
     * writeQueue collects buffers from the input tasks to be written back into the interface.
     */
    private ConcurrentLinkedQueue<Packet> udpQueue;
    private ConcurrentLinkedQueue<Packet> tcpQueue;
    private ConcurrentLinkedQueue<ByteBuffer> writeQueue;
    private FileChannel vpnInput;
    private FileChannel vpnOutput;
    private ExecutorService executor;
    private TcpConnectionManager connectionTracker;
    /**
     * True once any earlier pool has terminated, or when none existed; new tasks start only when
     * it is true.
     */
    private boolean setupDone;
    private Future<String> tcpInFuture;
    private Future<String> tcpOutFuture;
    private Future<String> udpInFuture;
    private Future<String> udpOutFuture;
    private Future<String> packetPumpFuture;
    /**
     * Cleared at setup and set by onDestroy and closeVpn; the pump loop ends when it becomes true.
     */
    private boolean stopping = false;
    /**
     * Value of the actiontype extra; "enable" makes run() report its result.
     */
    private String action;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evvolor.pronetcut.closevpnfirewall");

        // The static flag outlives service instances, so it is reset on each creation.
        running = false;
        connectionTracker = TcpConnectionManager.getInstance(getApplicationContext());
        blockedPackages = new ArrayList<String>();

        LogUtils.debug("nmlogs", "vpn service onCreate.");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Notification notification = new Notification(R.drawable.icon_arrow, "Foreground Service Started.", System.currentTimeMillis());
        // Foreground service with notification id 12002, kept while the VPN runs.
        startForeground(12002, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug("nmlogs", "vpn service onStartCommand.");
        appManager = NetControlManager.getInstance(getApplicationContext());
        // Guarded because onStartCommand runs on every start request and EventBus refuses a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The new thread waits on the synchronized run() until an older one returns; the interrupt
        // asks the old one to finish.
        if (thread != null) {
            thread.interrupt();
        }
        action = "";
        // A sticky restart by the system delivers a null intent, which leaves action empty so
        // run() sends no broadcast.
        if (intent != null) {
            action = intent.getStringExtra("actiontype");
        }
        thread = new Thread(this, "NMVpnThread");
        thread.start();
        // START_STICKY: the system restarts the service if it is killed
        return START_STICKY;
    }

    /**
     * EventBus delivers EventVpnFirewall here through the onEvent naming convention; states 2 and
     * 4 close the tunnel, and only when an interface exists.
     */
    public void onEvent(EventVpnFirewall event) {
        if (event != null) {
            LogUtils.debug("nmlogs", "EventVpnFirewall event :" + event.state);
        } else {
            return;
        }
        if ((event.state == 2 || event.state == 4) &&
                vpnInterface != null) {
            closeVpn(event);
        }
    }

    @Override
    public void onDestroy() {
        // Set first so the pump loop stops before the resources it uses are released below.
        stopping = true;

        try {
            if (thread != null) {
                thread.interrupt();
            }

            if (vpnInterface != null) {
                vpnInterface.close();
            }

            blockedPackages.clear();
            LogUtils.debug("nmlogs", "vpnservice ondestory.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseResources();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Synchronized on the service, so overlapping setup threads run one after another.
     */
    @Override
    public synchronized void run() {
        boolean ret = true;
        try {
            LogUtils.debug("nmlogs", "setup vpn.");
            // Setup runs when there is no interface, or when allow mode is off and the pump isn't
            // running; otherwise the tunnel is left alone. Example: interface open, allow mode
            // off, running false, so the interface is reused and the tasks below are restarted on
            // it.
            if (vpnInterface == null || (!appManager.isAllowAdd() && !running)) {
                stopping = false;
                if (vpnInterface != null) {
                    LogUtils.debug("nmlogs", "Using the previous interface");
                } else {
                    Builder builder = new Builder();

                    builder.setMtu(1500);
                    builder.addAddress("10.0.2.0", 32);
                    builder.addRoute("0.0.0.0", 0);

                    // In allow mode only packages from getControlList(1) go through the VPN; a
                    // package the builder rejects, for example one not installed, is skipped so
                    // the rest still apply.
                    if (appManager.isAllowAdd()) {
                        List<NetControlInfo> tmplist = appManager.getControlList(1);
                        if (tmplist != null && tmplist.size() > 0) {
                            for (int i = 0; i < tmplist.size(); i++) {
                                NetControlInfo info = tmplist.get(i);
                                try {
                                    builder.addAllowedApplication(info.getPkgname());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
   
                    builder.setSession("NetMaster");

                    try {
                        vpnInterface.close();
                    } catch (Exception ignore) {
                    }
                    // establish returns null when the app is not prepared for VPN use, which later
                    // leaves tasks unstarted because vpnInterface is checked.
                    vpnInterface = builder.establish();
                }

                // Packet filtering runs only with allow mode off and the switch from getSwitchFor4
                // equal to 1; otherwise the interface is set up and nothing reads it here.
                if (!appManager.isAllowAdd() && ScreenLockManager.getSwitchFor4(getApplicationContext()) == 1) {
                    blockedPackages.addAll(appManager.getBlockedPkgList());
                    running = false;
                    setupDone = false;

                    try {
                        LogUtils.debug("nmlogs", "blockapps: " + blockedPackages.size());

                        // Stops the previous pool and waits up to 10 seconds; if it doesn't
                        // terminate in time, setupDone stays false and no new tasks start,
                        // although new selectors and queues are still created.
                        if (executor != null && !executor.isTerminated()) {
                            executor.shutdownNow();
                        }

                        if (executor != null) {
                            setupDone = executor.awaitTermination(10, TimeUnit.SECONDS);
                        } else {
                            setupDone = true;
                        }

                        udpSelector = Selector.open();
                        tcpSelector = Selector.open();
                        udpQueue = new ConcurrentLinkedQueue<Packet>();
                        tcpQueue = new ConcurrentLinkedQueue<Packet>();
                        writeQueue = new ConcurrentLinkedQueue<ByteBuffer>();

                        if (setupDone && vpnInterface != null) {
                            // Both channels share the interface's descriptor: reads return packets
                            // leaving apps, writes inject packets back toward them.
                            vpnInput = new FileInputStream(vpnInterface.getFileDescriptor()).getChannel();
                            vpnOutput = new FileOutputStream(vpnInterface.getFileDescriptor()).getChannel();
                            // Five threads, one for each long-running task submitted below.
                            executor = Executors.newFixedThreadPool(5);

                            udpInFuture = executor.submit(new UdpInputTask(writeQueue, udpSelector));
                            udpOutFuture = executor.submit(new UdpOutputTask(udpQueue, udpSelector, this));
                            tcpInFuture = executor.submit(new TcpInputTask(writeQueue, tcpSelector));
                            tcpOutFuture = executor.submit(new TcpOutputTask(tcpQueue, writeQueue, tcpSelector, this));
                            // The pump receives the queues as arguments, while its restart logic
                            // reads the service fields, which hold the same objects until
                            // releaseResources clears them.
                            packetPumpFuture = executor.submit(new PacketPumpTask(udpQueue, tcpQueue, writeQueue));
                            LogUtils.debug("nmlogs", "blockapps executorService Started.");
                        }
                    } catch (Exception e) {
                        LogUtils.error("nmlogs", "Error blockapps: " + e.getMessage());
                        releaseResources();
                    }
                }
                LogUtils.debug("nmlogs", "setupVPN is success.");
            } else {
                LogUtils.debug("nmlogs", "vpn is already setup.");
            }
        } catch (Exception e) {
            try {
                if (vpnInterface != null) {
                    vpnInterface.close();
                }
            } catch (Exception ignored) {
            }

            vpnInterface = null;
            LogUtils.debug("nmlogs", "setupVPN exception: " + e.getMessage());
            ret = false;
        }

        // Only an "enable" start reports back: a broadcast carries is_start_success, the manager
        // is told whether the VPN is enabled, and nm_vpn_support stores the result.
        if (!TextUtils.isEmpty(action) && action.equals("enable")) {
            Intent intent = new Intent();
            intent.setAction("com.evvolor.pronetcut.startvpnfirewall");
            intent.putExtra("is_start_success", ret);
            sendBroadcast(intent);

            if (ret) {
                appManager.enableNMVPN();
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // The pump runs only while the screen is off, so with the screen on the tunnel is
                // closed straight away; a null event keeps the service alive.
                if (pm.isScreenOn()) {
                    closeVpn(null);
                }
            } else {
                appManager.disableNMVPN();
            }
            PreferenceStore preferenceStore = new PreferenceStore(this.getApplicationContext());
            preferenceStore.setBoolean("nm_vpn_support", ret);
        }
    }

    /**
     * Work runs on a new thread so the caller, such as the EventBus delivery, returns at once.
     */
    private void closeVpn(final EventVpnFirewall event) {
        stopping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("nmlogs", "vpnservice closeVPN:");
                try {
                    if (vpnInterface != null) {
                        try {
                            vpnInterface.close();
                        } catch (Exception ignore) {
                        }
                    }

                    if (executor != null) {
                        executor.shutdownNow();
                    }

                    if (thread != null) {
                        thread.interrupt();
                    }
                    // In allow mode queues, selectors and the blocked list are kept; only the
                    // interface and pool are stopped.
                    if (!appManager.isAllowAdd()) {
                        releaseResources();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error("nmlogs", "vpnservice closeVPN exception: " + e.getMessage());
                } finally {
                    if (vpnInterface != null) {
                        try {
                            vpnInterface.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared in finally so the next run() finds no interface and builds a new
                    // one.
                    vpnInterface = null;

                    // State 2 and a null event leave the service running; only state 4 stops it.
                    if (event != null) {
                        if (event.state == 4) {
                            stopSelf();
                            LogUtils.debug("nmlogs", "disable and stop vpn");
                        }
                    }
                    LogUtils.debug("nmlogs", "closeVPN Exiting");
                }
            }
        }).start();
    }

    /**
     * Closes and drops everything the pump and tasks share, and can be reached from onDestroy,
     * closeVpn, a setup failure and the pump's finally; each close is guarded by a null check and
     * any exception is caught.
     */
    private void releaseResources() {
        try {
            if (vpnInterface != null) {
                try {
                    vpnInterface.close();
                } catch (Exception ignore) {
                }
                vpnInterface = null;
            }

            if (executor != null) {
                executor.shutdownNow();
            }

            // Only the fields are dropped; tasks already started keep the queue references they
            // were given.
            tcpQueue = null;
            udpQueue = null;
            writeQueue = null;
            BufferPool.clear();
            TcbCache.cleanTcbCache();
            blockedPackages.clear();

            if (vpnInput != null) {
                vpnInput.close();
            }

            if (vpnOutput != null) {
                vpnOutput.close();
            }

            if (tcpSelector != null) {
                tcpSelector.close();
            }

            if (udpSelector != null) {
                udpSelector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Main loop of the filter, run on the pool beside the four I/O tasks; it moves packets between
     * the interface and the queues and restarts any task that has ended.
     */
    private final class PacketPumpTask implements Callable<String> {

        private ConcurrentLinkedQueue<Packet> udpQueue;
        private ConcurrentLinkedQueue<Packet> tcpQueue;
        private ConcurrentLinkedQueue<ByteBuffer> writeQueue;
        private String state = "";

        public PacketPumpTask(ConcurrentLinkedQueue<Packet> udpQueue,
                ConcurrentLinkedQueue<Packet> tcpQueue,
                ConcurrentLinkedQueue<ByteBuffer> writeQueue) {
            this.udpQueue = udpQueue;
            this.tcpQueue = tcpQueue;
            this.writeQueue = writeQueue;
        }

        @Override
        public final String call() {
            state = "running";
            ByteBuffer bufferToNetwork = null;
            // True means the last buffer was queued and a fresh one comes from BufferPool; false
            // reuses the current buffer after clear.
            boolean dataSent = true;
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            try {
                // Ends when the screen turns on, stopping is set or the thread is interrupted, for
                // example by shutdownNow; Thread.interrupted also clears the flag.
                while (!pm.isScreenOn() && !stopping && !Thread.interrupted()) {
                    try {
                        running = true;
                        if (dataSent) {
                            bufferToNetwork = BufferPool.acquire();
                        } else {
                            bufferToNetwork.clear();
                        }

                        // restart any worker task that has stopped
                        if (executor != null && !executor.isShutdown()) {
                            // A task whose Future is missing, done or cancelled is resubmitted
                            // with the service's current queues and selectors. Each check calls
                            // Thread.interrupted, which clears the flag, so an interrupt seen here
                            // skips that restart and the loop goes on.
                            if (tcpInFuture == null || tcpInFuture.isDone() || tcpInFuture.isCancelled()) {
                                if (executor != null && !Thread.interrupted()) {
                                    tcpInFuture = executor.submit(new TcpInputTask(VpnFirewallService.this.writeQueue, tcpSelector));
                                    LogUtils.debug("nmlogs", "tcpInTask restarted."); 
                                }
                            }

                            if (tcpOutFuture == null || tcpOutFuture.isDone() || tcpOutFuture.isCancelled()) {
                                if (executor != null && !Thread.interrupted()) {
                                    tcpOutFuture = executor.submit(new TcpOutputTask(VpnFirewallService.this.tcpQueue, VpnFirewallService.this.writeQueue, tcpSelector, VpnFirewallService.this));
                                    LogUtils.debug("nmlogs", "tcpOutTask restarted."); 
                                }
                            }

                            if (udpInFuture == null || udpInFuture.isDone() || udpInFuture.isCancelled()) {
                                if (executor != null && !Thread.interrupted()) {
                                    udpInFuture = executor.submit(new UdpInputTask(VpnFirewallService.this.writeQueue, udpSelector));
                                    LogUtils.debug("nmlogs", "udpInTask restarted."); 
                                }
                            }

                            if (udpOutFuture == null || udpOutFuture.isDone() || udpOutFuture.isCancelled()) {
                                if (executor != null && !Thread.interrupted()) {
                                    udpOutFuture = executor.submit(new UdpOutputTask(VpnFirewallService.this.udpQueue, udpSelector, VpnFirewallService.this));
                                    LogUtils.debug("nmlogs", "udpOutTask restarted."); 
                                }
                            }
                        }

                        // A tun read yields at most one packet; zero or less means nothing arrived
                        // this round.
                        int readBytes = vpnInput.read(bufferToNetwork);
                        if (readBytes > 0) {
                            dataSent = true;
                            bufferToNetwork.flip();
                            Packet packet = new Packet(bufferToNetwork);
                            // The owning package is looked up from the destination address and the
                            // current TCP connection table. A packet from a blocked package is
                            // dropped by clearing its buffer, and continue skips the reply step
                            // and the sleep.
                            String pkgName = appManager.getPkgByDestip(packet.ipHeader.destinationAddress.getHostAddress(), connectionTracker.getActiveTcpConnectionsForNow());
                            if (!TextUtils.isEmpty(pkgName)) {
                                if (blockedPackages.contains(pkgName)) {
                                    dataSent = false;
                                }
                            }

                            if (dataSent) {
                                // Packets that are neither UDP nor TCP are logged and not
                                // forwarded; dataSent false makes the next round reuse this
                                // buffer.
                                if (packet.isUDP()) {
                                    udpQueue.offer(packet);
                                } else if (packet.isTCP()) {
                                    tcpQueue.offer(packet);
                                } else {
                                    LogUtils.error("nmlogs", "Unknown packet type");
                                    LogUtils.error("nmlogs", packet.ipHeader.toString());
                                    dataSent = false;
                                }
                            } else {
                                bufferToNetwork.clear();
                                continue;
                            }
                        } else {
                            dataSent = false;
                        }

                        boolean dataReceived;
                        // flip makes the filled buffer readable, and a duplicate shares its bytes
                        // with its own position, so parsing it leaves the position of the buffer
                        // to be written untouched.
                        ByteBuffer bufferFromNetwork = writeQueue.poll();
                        if (bufferFromNetwork != null) {
                            bufferFromNetwork.flip();
                            ByteBuffer newone = bufferFromNetwork.duplicate();
                            Packet packet = new Packet(newone);
                            // The source address gives the app the reply would reach. Replies with
                            // no package or an unblocked one are written in full and the buffer
                            // goes back to the pool; the loop repeats because one write may not
                            // take every byte. Blocked replies are cleared and dropped.
                            String pkgName = appManager.getPkgBySrcIp(packet.ipHeader.sourceAddress.getHostAddress(), connectionTracker.getActiveTcpConnectionsForNow());
                            if (TextUtils.isEmpty(pkgName)
                                    || !blockedPackages.contains(pkgName)) {
                                while (bufferFromNetwork.hasRemaining()) {
                                    vpnOutput.write(bufferFromNetwork);
                                }
                                dataReceived = true;
                                BufferPool.release(bufferFromNetwork);
                            } else {
                                bufferFromNetwork.clear();
                                continue;
                            }
                        } else {
                            dataReceived = false;
                        }

                        // Idle rounds sleep 60 ms and busy rounds 10 ms, so an idle tunnel is
                        // polled about 16 times a second.
                        if (!dataSent && !dataReceived) {
                            Thread.sleep(60);
                        } else {
                            Thread.sleep(10);
                        }
                    } catch (Exception e) {
                        // An interrupt, or a closed channel after closeVpn or releaseResources,
                        // ends the loop; any other error is logged and the loop continues.
                        if (e instanceof InterruptedException || e instanceof ClosedChannelException) {
                            break;
                        }
                        LogUtils.error("nmlogs", "main thread exception but still running: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
            	LogUtils.error("nmlogs", "main thread exception: " + e.getMessage());
            } finally {
            	LogUtils.error("nmlogs", "main thread finally Stopping.");
            	// On exit the pump clears running and releases all shared resources, so a later
            	// run() sets everything up again.
            	running = false;
                releaseResources();
            }

            state = "";
            return state;
        }
    }


}
