/*
 * Looks up extra details for scanned network devices in the background and reports each result on
 * the handler's thread. addQuery accepts a device with a MAC and IP only while that MAC is not
 * pending in queriedMacs, and submits a QueryTask to the executor. Each task tries a NetBIOS name
 * query, a reverse host lookup and a vendor lookup by MAC. It then classifies the device with
 * deviceClassify, saves it to DeviceDatabase, removes the MAC from the pending list and posts the
 * DeviceInfo to the handler for the listener. Results posted while no listener is set are dropped.
 */
package com.evvolor.pronetcut.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evvolor.pronetcut.database.AppDatabase2;
import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate.DeviceInfo;
import com.evvolor.pronetcut.utils.CachePackageNames;
import com.evvolor.pronetcut.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DeviceInfoQuerier {

    public interface QueryListener {
        void onDeviceQueryFinish(DeviceInfo deviceInfo);
    }

    Context context;
    QueryListener listener;
    /**
     * Up to five lookups run at once; after shutdown, addQuery replaces the pool with a
     * single-thread one.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    
    /**
     * MACs whose task has not yet finished, guarded by this object's monitor through both the
     * synchronized getter and the block in QueryTask.run.
     */
    private List<String> queriedMacs = new ArrayList<String>();
    final synchronized List<String> getQueriedMacs() {
        return queriedMacs;
    }
    
    public DeviceInfoQuerier(Context context) {
    	this.context = context;
    }
    
    public final void setOnDevicesQueryListener(QueryListener querylistener) {
        this.listener = querylistener;
    }
    
    public final void shutdown() {
    	executor.shutdown();
    }
    
    public final synchronized void addQuery(DeviceInfo deviceInfo, String source, String gatewayIp) {
        // A device whose MAC is already pending is skipped, so the same MAC can be queried again
        // only after its earlier task has removed it.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.mac) && !TextUtils.isEmpty(deviceInfo.ip) && !getQueriedMacs().contains(deviceInfo.mac)) {
        	getQueriedMacs().add(deviceInfo.mac);
            if (executor.isShutdown()) {
            	executor = Executors.newFixedThreadPool(1);
            }
            // The boolean is true when the device's IP equals the gateway IP and is passed to
            // saveDeviceInfo unchanged.
            executor.submit(new QueryTask(deviceInfo, source, deviceInfo.ip.equals(gatewayIp)));
        }
    }
    
    final class QueryTask implements Runnable {
        DeviceInfo info;
        String scanSource;
        boolean flag;
        
        QueryTask(DeviceInfo info, String scanSource, boolean flag) {
            this.info = info;
            this.scanSource = scanSource;
            this.flag = flag;
        }
        
		@Override
		public final void run() {
			Log.d("Quinn", "InfoQuery start! mac:"+info.mac + ", ip:"+info.ip);
            // NetBIOS lookup runs only when no custom name is known yet. Any failure is swallowed
            // and the names stay unset, including a reply that misses the 300 ms timeout.
            if (info.customName == null) {
                DatagramSocket nbdgSocket = null;
                try {
					nbdgSocket = new DatagramSocket();
					// NetBIOS node status query
			        byte[] nbnsRequest = new byte[] {  
			                (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)1, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
			                (byte)32, (byte)67, (byte)75,
			                (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65,
			                (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65,
			                (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65, (byte)65,
			                (byte)0, (byte)0, (byte)33, (byte)0, (byte)1 };  
			        nbdgSocket.setSoTimeout(300);
					DatagramPacket packet = new DatagramPacket(nbnsRequest, nbnsRequest.length,  
					        InetAddress.getByName(info.ip), 137);
					nbdgSocket.send(packet);
					byte[] data = new byte[256];
					DatagramPacket dpack = new DatagramPacket(data, data.length);
					nbdgSocket.receive(dpack);
					nbdgSocket.close();

					ByteArrayInputStream bais = new ByteArrayInputStream(data);
		            // Skips the echoed request and the fixed fields that follow it to reach the
		            // byte giving the number of names in the reply.
		            bais.skip(nbnsRequest.length);
		            bais.skip(4);
		            bais.skip(2);
		            
		            int nameCnt = bais.read();
		            
		            String[] nodeNames = new String[nameCnt];
		            for (int i = 0; i < nameCnt; i++) {
		                // Each name entry takes 18 bytes; the first 16 are read as the name and
		                // trimmed.
		                byte[] macData = new byte[18];
		                bais.read(macData);
		                String encode = "UTF-8";
		            	Locale defLocale = Locale.getDefault();
						// Chinese locales decode names as GBK for China and Big5 otherwise; every
						// other locale uses UTF-8.
						if (defLocale.getLanguage().equalsIgnoreCase("zh")) {
							if (defLocale.getCountry().equalsIgnoreCase("CN")) {
								encode = "GBK";
							} else {
								encode = "Big5";
							}
						}
			            nodeNames[i] = new String(macData, 0, 16, encode).trim();
		            }
		            
		            // The first name becomes customName and the last becomes nickname. With a
		            // count of zero the index throws, and the catch leaves both unset.
		            info.customName = nodeNames[0];
		            info.nickname = nodeNames[nodeNames.length-1];
				} catch (Exception e) {
				} finally {
					if (nbdgSocket != null) {
						nbdgSocket.close();
					}
				}
            }
			
			if (info.hostname == null) {
				try {
					String localhost = info.ip;
					InetAddress iAddress = InetAddress.getByName(localhost);
					String hostName = iAddress.getHostName(); // hostName
					// getHostName returns the address text itself when no name is found, so that
					// case is stored as null.
					info.hostname = localhost.equals(hostName) ? null : hostName;
				} catch (UnknownHostException e) {
				}
			}

            if (TextUtils.isEmpty(info.vendor)) {
            	// Vendor is filled only when empty, looked up by MAC.
            	info.vendor = AppDatabase2.getInstance(context).queryName(info.mac);
            }

            info.category = deviceClassify(info);
            
            DeviceDatabase.getInstance(context).saveDeviceInfo(info.mac, info.customName, info.hostname, info.vendor, info.category, scanSource, flag);
            LogUtils.d("Quinn", "InfoQuery Success! mac:"+info.mac + ", netbiosName:"+info.customName+", hostName:"+info.hostname
                    +", vendor:"+info.vendor +", categrory:"+info.category);
            
            // Uses the same lock as addQuery, so the removal cannot interleave with a
            // check-and-add for the same MAC.
            synchronized (DeviceInfoQuerier.this) {
                getQueriedMacs().remove(info.mac);
            }
            // Posting hands the result to the handler's thread, where the listener is called.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            handler.sendMessage(msg);
        }
    }

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that
	 * constructed the querier.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (listener != null) {
					listener.onDeviceQueryFinish((DeviceInfo) msg.obj);
				}
				break;

			default:
				break;
			}
		}
	};
	
    /**
     * Checks run in a fixed order and the first match wins: a custom name of "My Device", then
     * vendor rules, then name and hostname hints. Vendor tables are keyed by the vendor's first
     * word in lower case, so "Acme Corp" is looked up as "acme". Example: vendor "Apple" gives 2
     * with a NetBIOS name and 3 without.
     */
    public static int deviceClassify(DeviceInfo deviceInfo) {
        int category = 0;

        if ("My Device".equals(deviceInfo.customName)) {
        	category = 1;
        } else if (deviceInfo.vendor != null) {
			if (deviceInfo.vendor.equals("Apple")) {
				if (deviceInfo.customName != null) {
					category = 2;
				} else {
					category = 3;
				}
			} else if (CachePackageNames.noWorkgroupVendors.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase()) && deviceInfo.nickname == null
					|| CachePackageNames.workgroupVendors.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase()) && deviceInfo.nickname != null) {
				category = 6;
			} else if (deviceInfo.vendor.startsWith("Android")) {
				category = 5;
			} else if (CachePackageNames.pcVendors.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase())) {
				category = 4;
			} else {
				// A NetBIOS name ending in "pc" or a nickname of "workgroup" gives 4, checked
				// before the hostname and mobile-vendor rules.
				if (deviceInfo.customName != null && deviceInfo.customName.toLowerCase().endsWith("pc")
						|| deviceInfo.nickname != null && deviceInfo.nickname.toLowerCase().equals("workgroup")) {
					category = 4;
				} else if (deviceInfo.hostname != null && deviceInfo.hostname.toLowerCase().startsWith("android")) {
					category = 5;
				} else {
					if (CachePackageNames.mobileVendors.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase())) {
						category = 5;
					} else {
						category = 0;
					}
				}
			}
		} else {
			if (deviceInfo.nickname != null && deviceInfo.customName.toLowerCase().endsWith("pc")
					|| deviceInfo.nickname != null && deviceInfo.nickname.toLowerCase().equals("workgroup")) {
				category = 4;
			} else if (deviceInfo.hostname != null && deviceInfo.hostname.toLowerCase().startsWith("android")) {
				category = 5;
			} else {
				category = 0;
			}
		}
        
        return category;
    }
}
