/*
 * Manages the per-app network control table behind the VPN firewall switch: a singleton,
 * registered on the default EventBus, that keeps its flags in PreferenceStore and reads and writes
 * NetControlInfo rows through a DaoSession2 opened on each call. initDB seeds one row per package,
 * and updateBlockApps and updateBlockApp change a row's control type. Background threads,
 * serialised on the manager's lock, fold live TCP connection counts and background mobile traffic
 * into those rows and into per-app ScreenLockTrafficInfo series of 60 dots, 24 hours and 31 days.
 * An EventPing starts a worker that picks heavy-traffic user apps to block, saves them and posts
 * them as an EventAppInfoList. The query methods catch database failures and return an empty or
 * zero result.
 */
package com.evvolor.pronetcut.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.dao.DaoSession2;
import com.evvolor.pronetcut.dao.DaoSessionFactory;
import com.evvolor.pronetcut.dao.NetControlInfoDao;
import com.evvolor.pronetcut.dao.ScreenLockTrafficInfoDao;
import com.evvolor.pronetcut.dao.TrafficRankInfoDao;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.domain.ScreenLockTrafficInfo;
import com.evvolor.pronetcut.domain.TrafficInfo;
import com.evvolor.pronetcut.eventbus.message.EventAppInfoList;
import com.evvolor.pronetcut.eventbus.message.EventPing;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.CachePackageNames;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 防火墙数据管理类
 * 
 */
@SuppressWarnings("unused")
public final class NetControlManager {
	/**
	 * Context from the first getInstance call, used for every preference, package manager and DAO
	 * access.
	 */
	Context mContext;
	
	private static NetControlManager instance;
	/**
	 * Only the first caller's context is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public static synchronized NetControlManager getInstance(Context context){
		if(instance == null) instance = new NetControlManager(context);
		return instance;
	}
	@SuppressLint("InlinedApi")
	private NetControlManager(Context context){
		mContext = context;
		// Registration is what lets onEvent receive EventPing posts; cleanUp undoes it.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * 检测网络连接状态：是否连接
	 */
	public boolean isNetConnected(){
	   ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo info = manager.getActiveNetworkInfo(); 
	   if (info != null && info.isConnected()) return true; 
	   else return false;
	}
	
	public void enableNMVPN(){
		PreferenceStore ps = new PreferenceStore(mContext);
		ps.setBoolean("nm_vpnfw_enabled", true);
	}
	
	public void setInitDB(boolean isInit){
		PreferenceStore ps = new PreferenceStore(mContext);
		ps.setBoolean("nm_vpnfw_init_db", isInit);
	}
	
	/**
	 * Clearing the table and then calling initDB rebuilds it, because initDB only seeds when the
	 * row count is 0; every package comes back with control type 0, so all blocks are dropped. If
	 * the delete throws, initDB finds rows, does not reseed, but still sets the init flag.
	 */
	public void disableNMVPN(){
		PreferenceStore ps = new PreferenceStore(mContext);
		ps.setBoolean("nm_vpnfw_enabled", false);
		try{
			DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,true);
			if(session2!=null){
				session2.getNetControlInfoDao().deleteAll();
				setInitDB(false);
			}
		}catch(Exception e){
		}
		initDB();
	}
	
	public boolean isEnableNMVPN(){
		PreferenceStore ps = new PreferenceStore(mContext);
		boolean enabled = ps.getBoolean("nm_vpnfw_enabled", false);
		return enabled;
	}
	
	/**
	 * 是否支持设置权限 -
	 * @return true: 表示  可以显示权限编辑
	 * 		   false: 表示  不显示权限编辑
	 */
	@SuppressLint("InlinedApi")
	public boolean isAllowAdd(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 设置 黑名单 应用程序
	 * 
	 */
	public void updateBlockApps(List<NetControlInfo> list) {
		if (null != list && 0 != list.size()){
		     try{
		    	 DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,true);
				if(session2!=null){
		    		 NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
		    		 netControlInfoDao.insertOrReplaceInTx(list);
		    	 }
			}catch(Exception e){}
		}
	}
	
	
	public void updateBlockApp(NetControlInfo info) {
		if (null != info){
		     try{
		    	 DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,true);
				if(session2!=null){
		    		 NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
		    		 netControlInfoDao.insertOrReplace(info);
		    	 }
			}catch(Exception e){}
		}
	}
	
	/**
	 * 根据类型获取程序列表。<br>
	 * -说明：<br>
	 * 0：默认，联网<br>
	 * 1：禁止联网
	 * @param controltype 0：默认；1：禁止联网
	 */
	public List<NetControlInfo> getControlList(int controltype){
		List<NetControlInfo> resultList = new ArrayList<NetControlInfo>();
		try{
			DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,false);
			if(session2!=null){
	    		 NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
	    		 // The control type is bound as a string parameter of the raw where clause; any
	    		 // failure leaves the result empty.
	    		 resultList.addAll(netControlInfoDao.queryRaw(" where CONTROLTYPE = ? ", String.valueOf(controltype)));
	    	 }
		}catch(Exception e){}
		return resultList;
	}
	
	/**
	 * 获取黑名单应用pkgname列表
	 */
	public List<String> getBlockedPkgList(){
		List<String> resultList = new ArrayList<String>();
		try{
			DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,false);
			if(session2!=null){
	    		 NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
	    		 resultList.addAll(netControlInfoDao.getBlockedPkgs());
	    	 }
		}catch(Exception e){}
		return resultList;
	}	
	
	/**
	 * 获取所有拦截过流量的应用
	 */
	public List<NetControlInfo> getListBlocked(){
		// Matches rows of any control type whose blockcount is above 0.
		List<NetControlInfo> resultList = new ArrayList<NetControlInfo>();
		try{
			DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,false);
			if(session2!=null){
	    		 NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
	    		 resultList.addAll(netControlInfoDao.queryRaw(" where blockcount > ? ", "0"));
	    	 }
		}catch(Exception e){}
		return resultList;
	}
	
	
	/**
	 * Totals since the rows were created, only for blocked apps (type 1) with a nonzero count.
	 */
	public Map<String, Integer> getTotalBlockAppAndCount(){
		List<NetControlInfo> list = getControlList(1);
		Map<String, Integer> result = new HashMap<String, Integer>();
		for(NetControlInfo info : list){
			if(info == null) continue;
			if(info.getBlockcount()>0) result.put(info.getPkgname(), info.getBlockcount());
		}
		return result;
	}
	
	/**
	 * Same as getTotalBlockAppAndCount but uses pre_blockcount, which clearLastCountAndData resets
	 * to 0.
	 */
	public Map<String, Integer> getBlockAppAndCount(){
		List<NetControlInfo> list = getControlList(1);
		Map<String, Integer> result = new HashMap<String, Integer>();
		for(NetControlInfo info : list){
			if(info == null) continue;
			if(info.getPre_blockcount()>0) result.put(info.getPkgname(), info.getPre_blockcount());
		}
		return result;
	}
	
	/**
	 * Covers all rows, not just blocked ones, and keeps only apps whose bg_mobile_data_end is
	 * positive.
	 */
	public Map<String, Long> getAppData(){
		List<NetControlInfo> list = getAllList();
		Map<String, Long> result = new HashMap<String, Long>();
		for(NetControlInfo info : list){
			if(info == null) continue;
			if(info.getBg_mobile_data_end()>0) result.put(info.getPkgname(), info.getBg_mobile_data_end());
		}
		return result;
	}
	
	public long dataCount(){
		long count = 0L;
		try{
			DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,false);
			if(session2!=null){
				count = session2.getNetControlInfoDao().count();
			}
		}catch(Exception e){}
		return count;
	}
	
	public List<NetControlInfo> getAllList(){
		List<NetControlInfo> resultList = new ArrayList<NetControlInfo>();
		try{
			DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,false);
			if(session2!=null){
				resultList.addAll(session2.getNetControlInfoDao().loadAll());
			}
		}catch(Exception e){}
		return resultList;
	}
	
	/**
	 * 更新当前显示阻止过的应用程序对应的阻止次数
	 */
	public void updateBlockcount(){
		new Thread(){
			public void run() {
				// Each update reads the rows and writes them all back, so the two updates run one
				// after the other on this manager's lock and neither overwrites the other's counts.
				synchronized (NetControlManager.this) {
				try{
					List<NetControlInfo> list = getControlList(1);
					int len = list.size();
					if(len > 0){
						DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,true);
						if(session2!=null){
							TcpConnectionManager tcpmgr = TcpConnectionManager.getInstance(mContext);
							// Reloaded before the loop so every app's count below comes from the
							// same snapshot of active connections.
							tcpmgr.reloadActiveTcpConnections();
							NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
							for(NetControlInfo info : list){
								if(info != null){
									// The new count is added to both counters: with blockcount 5,
									// pre_blockcount 2 and count 3, the row ends up with 8 and 5.
									int count = tcpmgr.getTcpConnections(info.getPkgname(),TcpConnectionManager.connectionFilter);
									int totalcount = info.getBlockcount();
									info.setPre_blockcount(info.getPre_blockcount()+count);
									info.setBlockcount(totalcount+count);
								}
							}
							netControlInfoDao.insertOrReplaceInTx(list);
						}
					}
				}catch(Exception e){
				}
				}
			}
		}.start();
	}
	
	/**
	 * 更新后台流量（连同启动流量一起更新）
	 * @param start 1：只更新启动流量数据; 其他：更新后台流量数据
	 */
	public void updateBgdata(final int start){
		new Thread(){
			public void run() {
				synchronized (NetControlManager.this) {
				try{
					DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,true);
					if(session2!=null){
						NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
						TrafficRankInfoDao trafficRankInfoDao = session2.getTrafficRankInfoDao();
						List<NetControlInfo> list = netControlInfoDao.loadAll();
						ScreenLockTrafficInfoDao screenLockTrafficInfoDao = session2.getScreenLockTrafficInfoDao();
						List<ScreenLockTrafficInfo> preTrafficInfo =screenLockTrafficInfoDao.loadAll();
						// Index of existing traffic rows, looked up below by package name
						// concatenated with the dimension type.
						Map<String,ScreenLockTrafficInfo> map =ScreenLockTrafficInfo.listAsMap(preTrafficInfo);
						if(list != null && list.size() > 0){
							for(NetControlInfo info : list){
								if(info != null){
									long curMobileData = trafficRankInfoDao.getBgMobileData(info.getPkgname());
									// Start mode only sets the baseline to the current value and
									// skips the traffic series for this app.
									if(start==1){
										info.setBg_mobile_data_start(curMobileData);
										continue;
									}else{
										long startData = info.getBg_mobile_data_end();
										long totalData = info.getBg_mobile_data_total();
										long preMobileData = info.getBg_mobile_data_start();
										// With no baseline yet, the current value becomes the
										// baseline, so the first sample adds nothing.
										if(preMobileData <= 0){
											preMobileData = curMobileData;
										}
										// The positive rise since the baseline goes into both the
										// lifetime total and bg_mobile_data_end: baseline 100 and
										// current 250 add 150 to each. A drop adds nothing and
										// only resets the baseline.
										if(curMobileData - preMobileData > 0){
											totalData = totalData + (curMobileData - preMobileData);
											info.setBg_mobile_data_total(totalData);
											startData = startData + (curMobileData - preMobileData);
											info.setBg_mobile_data_end(startData);
										}else{
											totalData = totalData + 0;
											info.setBg_mobile_data_total(totalData);
											startData = startData + 0;
											info.setBg_mobile_data_end(startData);
										}
										// Baseline moves to the current reading, so the next call
										// measures only what came after this one.
										info.setBg_mobile_data_start(curMobileData);
									}
									// Each dimension reads its own value from the already updated
									// row, and each gets its own series.
									for (ScreenLockTrafficInfo.TrafficDimension dimension : ScreenLockTrafficInfo.dimensions) {
											String pname = info.getPkgname(); 
											int type = dimension.getType();
											long curvalue = dimension.getValue(info);
											Calendar calendar_now = new GregorianCalendar();
											calendar_now.setTime(new Date());
											ScreenLockTrafficInfo trafficInfo = map.get(pname+type);
											// A first sample only records the time and value as a
											// baseline; no traffic is counted until the next call.
											if(trafficInfo == null){
												try{
													 trafficInfo = new ScreenLockTrafficInfo();
													 trafficInfo.setPname(pname);
													 trafficInfo.setDataType(type);
													 trafficInfo.setPreTime(System.currentTimeMillis());
													 trafficInfo.setPreValue(curvalue);
													 trafficInfo.setDotNum(0);
													 // Empty series are built with 60, 24 and 31 slots,
													 // the same sizes used when they are read back below.
													 trafficInfo.setDots(ScreenLockTrafficInfo.listAsData(ScreenLockTrafficInfo.dataAsList("",60)));
													 trafficInfo.setHours(ScreenLockTrafficInfo.listAsData(ScreenLockTrafficInfo.dataAsList("",24)));
													 trafficInfo.setDays(ScreenLockTrafficInfo.listAsData(ScreenLockTrafficInfo.dataAsList("",31)));	
													 screenLockTrafficInfoDao.insertOrReplace(trafficInfo);													
												}catch(Exception e){
													e.printStackTrace();
												}
											}else{
												// A negative delta, where the reading fell below the
												// stored one, is counted as 0.
												long value = curvalue - trafficInfo.getPreValue();
												if(value <0)
													value =0;
												Calendar calendar = new GregorianCalendar();
												calendar.setTimeInMillis(trafficInfo.getPreTime());
												List<Long> dots = TrafficInfo.dataAsList(trafficInfo.getDots(), 60);
												// Adding 30 s lets a gap count as a full interval
												// once it is within 30 s of it. With a 60 000 ms
												// interval, a 95 s gap gives (95 000 + 30 000) / 60
												// 000, floored to 2 slots. The count is capped at
												// 60, the series length.
												long durtion = calendar_now.getTimeInMillis()-trafficInfo.getPreTime()+30 * 1000;
												int dot_num =(int)Math.floor((durtion)/ ApplicationEx.getInstance().refreshIntervalMs);
												if(dot_num>60)
													dot_num =60;
												// Shifts the series left by dot_num slots, adding
												// zeros and putting the delta in the last slot.
												// Three slots end the list with 0, 0, value. With
												// dot_num 0 nothing shifts, yet the delta still
												// reaches the hour slot.
												for(int i =0 ;i<dot_num;i++){
													dots.remove(0);
													if(i==(dot_num-1))
														dots.add(value);
													else
														dots.add(0L);
												}
												long dot_sum = value;
												trafficInfo.setDots(ScreenLockTrafficInfo.listAsData(dots));
												List<Long> hours = ScreenLockTrafficInfo.dataAsList(trafficInfo.getHours(), 24);
												// When the previous sample fell on another day of
												// the year, the 24 hourly slots are summed, cleared
												// and moved into the day series.
												if(calendar_now.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)){
													long hours_sum =0;
													for(Long hour : hours){
														hours_sum +=hour;	
													}
													hours.clear();
													for(int i =0 ;i<24;i++){
														hours.add(0L);
													}
													List<Long> days = ScreenLockTrafficInfo.dataAsList(trafficInfo.getDays(), 31);
													int days_num = DateUtils2.diffDays(calendar.getTimeInMillis(),calendar_now.getTimeInMillis());
													 // Shifts the day series by the number of days
													 // between samples. The old hours' sum is added first
													 // and zeros after it, so for 3 days the list ends
													 // with sum, 0, 0.
													 for(int i =0 ;i<days_num;i++){
														 days.remove(0);
														 if(i==0){
															 days.add(hours_sum);
														 }else{
															 days.add(0L);
														 }	
													 }
													 trafficInfo.setDays(ScreenLockTrafficInfo.listAsData(days));
												}
												int hour =calendar_now.get(Calendar.HOUR_OF_DAY);
												// The delta goes into the slot for the current hour,
												// 0 to 23, matching the 24 slots.
												hours_insert(hours, hour, dot_sum);
												trafficInfo.setHours(ScreenLockTrafficInfo.listAsData(hours));
												trafficInfo.setDotNum(trafficInfo.getDotNum()+1);
												// Storing the time and value of this sample makes
												// the next call measure a fresh delta.
												trafficInfo.setPreTime(calendar_now.getTimeInMillis());
												trafficInfo.setPreValue(curvalue);
										        trafficInfo.setDataType(type);

											}
									}
									// Writes back every traffic row loaded at the start, including
									// the ones changed in place above; rows created in this call
									// were already inserted one by one.
									screenLockTrafficInfoDao.updateInTx(preTrafficInfo);
								}
							}
						}
						// Written back in start mode as well, which is how the new baselines are
						// saved.
						netControlInfoDao.insertOrReplaceInTx(list);
					}
				}catch(Exception e){}
				}
			}
			private void hours_insert(List<Long> hours, int hour, long dot_sum) {
				long value =hours.get(hour) +dot_sum;
				hours.set(hour, value);
			}
		}.start();
	}
	
	/**
	 * 获取程序后台流量
	 * @param pkgname 包名
	 */
	public long getBgMobileData(String pkgname){
		long bgdata = 0;
		try{
			DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,false);
			if(session2!=null){
				bgdata = session2.getTrafficRankInfoDao().getBgMobileData(pkgname);
			}
		}catch(Exception e){
		}
		return bgdata;
	}
	
	/**
	 * 清空上一次拦截流量和次数
	 */
	public void clearLastCountAndData(){
		new Thread(){
			public void run() {
				// The rows are read before the lock-free update, and this thread does not take the
				// manager's lock used by the update threads.
				List<NetControlInfo> list = getAllList();
				int size = list.size();
				try{
					if(size>0){
						DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,true);
						if(session2!=null){
							NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
							for(NetControlInfo info : list){
								if(info != null){
									info.setPre_blockcount(0);
									info.setBg_mobile_data_end(0L);
								}
							}
							netControlInfoDao.insertOrReplaceInTx(list);
						}
					}
				}catch(Exception e){}
			}
		}.start();
	}
	
	/**
	 * Synchronised on the same instance the update threads lock on, so seeding does not overlap
	 * them.
	 */
	public synchronized void initDB(){
		try{
			DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,true);
			if(session2!=null){
				NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
				long countData = netControlInfoDao.count();
				// Seeds only an empty table. Package names come from the rank table, or from
				// installed non-system apps when that set is null or empty, and each package gets
				// control type 0.
				if(countData == 0){
					Set<String> pkgNameSet = null;
					pkgNameSet = session2.getRankPreInfoDao().getPkgNameSet();
					if(pkgNameSet==null || pkgNameSet.size()==0){
						pkgNameSet = getPkgByPM();
					}
					List<NetControlInfo> list = new ArrayList<NetControlInfo>();
					for(String pkgName : pkgNameSet){
						NetControlInfo ncInfo = new NetControlInfo();
						ncInfo.setControltype(0);
						ncInfo.setPkgname(pkgName);
						list.add(ncInfo);
					}
					netControlInfoDao.insertOrReplaceInTx(list);
				}
				LogUtils.d("nmlogs", "initDB success.");
				// The flag is set whenever a session was opened, even if the table already had
				// rows; an exception before this line leaves it unset.
				setInitDB(true);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Requires API 14 or later, a SIM that NetworkUtils reports as normal, and the nm_vpn_support
	 * preference, which counts as true until it is set.
	 */
	public boolean isSuppertNMVPN(){
		PreferenceStore ps = new PreferenceStore(mContext);
		boolean isSupportVer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? true : false;
		boolean isSupportSimStatus = isSupportVer && (NetworkUtils.isSimNormal(mContext) && ps.getBoolean("nm_vpn_support", true));
		return (isSupportVer && isSupportSimStatus);
	}
	
	/**
	 * 根据包名获取程序名
	 * 
	 * @param pkgName 包名
	 */
	public String getAppNameByPkg(String pkgName) {
		String appName = "";
		if (TextUtils.isEmpty(pkgName))
			return "";
		try {
			PackageManager localPackageManager = mContext.getPackageManager();
			ApplicationInfo appInfo = localPackageManager.getApplicationInfo(
					pkgName, 0);
			if (appInfo != null) {
				appName = "" + appInfo.loadLabel(localPackageManager);
			}
		} catch (Exception localNameNotFoundException) {
			localNameNotFoundException.printStackTrace();
		}
		return appName;
	}
	
    public Set<String> getPkgByPM(){
    	Set<String> pkgList = new HashSet<String>();
        List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packageInfos.size();i++){
            try{
                PackageInfo packageInfo = packageInfos.get(i);
                String pkgName = packageInfo.packageName;
                //原生系统应用拒绝添加入网络控制列表
                if(CachePackageNames.nativeSystemPkgs.contains(pkgName)){
                	continue;
                }
                //系统应用拒绝添加入网络控制列表
                int flags = packageInfo.applicationInfo.flags;
                if ((flags&ApplicationInfo.FLAG_SYSTEM)>0) {
                	continue;
                }
                pkgList.add(pkgName);
            }catch(Exception e){}
        }
        return pkgList;
    }
    
    /**
     * Worker started by onEvent; kept so a second ping can see it is still running and so cleanUp
     * can interrupt it.
     */
    private AutoAddThread firewallThread;
    
    /**
     * 更新vpn链接权限日期
     */
    public void updateVpnAccessDay(){
    	PreferenceStore ps = new PreferenceStore(mContext);
    	// Stores only the day of the year, with no year, and isAccessVpnToday compares against
    	// that alone.
    	ps.setInt("vpn_access_day", DateUtils.getTodayDayInYear());
    }
    
    /**
     * 是否今天访问了网络控制
     */
    public boolean isAccessVpnToday(){
    	PreferenceStore ps = new PreferenceStore(mContext);
    	// The default -1 never equals a day of the year, so this is false until updateVpnAccessDay
    	// has run once.
    	int accessDay = ps.getInt("vpn_access_day", -1);
    	return accessDay == DateUtils.getTodayDayInYear();
    }
    
    /**
     * 根据ip获取应用包名（TCP包-srcip）
     */
    public String getPkgBySrcIp(String ip,Map<String, List<TcpConnectionManager.ConnectionInfo>> tcpMap){
    	String destPkg = "";
    	if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(ip.trim()) || ip.trim().equals("0.0.0.0")){
    		return destPkg;
    	}
    	ip = ip.trim();
    	if(tcpMap!=null){
    		for(String pkgName : tcpMap.keySet()){
    			List<TcpConnectionManager.ConnectionInfo> list = tcpMap.get(pkgName);
    			if(list!=null){
    				for(TcpConnectionManager.ConnectionInfo connectionInfo : list){
    					if(connectionInfo!=null){
    						String srcip = connectionInfo.srcIp;
    						String destip = connectionInfo.destIp;
    						if(!TextUtils.isEmpty(srcip) && srcip.equals(ip) && connectionInfo.status!=0 ){
    							destPkg = pkgName;
    							return destPkg;
    						}else if((!TextUtils.isEmpty(destip) && destip.equals(ip)) && connectionInfo.status!=0){
    							destPkg = pkgName;
    							return destPkg;
    						}
    					}
    				}
    			}
    		}
    	}
    	return destPkg;
    }
    
    /**
     * 根据ip获取应用包名（TCP包-destip）
     */
    public String getPkgByDestip(String ip,Map<String, List<TcpConnectionManager.ConnectionInfo>> tcpMap){
    	String destPkg = "";
    	if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(ip.trim()) || ip.trim().equals("0.0.0.0")){
    		return destPkg;
    	}
    	ip = ip.trim();
    	if(tcpMap!=null){
    		for(String pkgName : tcpMap.keySet()){
    			List<TcpConnectionManager.ConnectionInfo> list = tcpMap.get(pkgName);
    			if(list!=null){
    				for(TcpConnectionManager.ConnectionInfo connectionInfo : list){
    					if(connectionInfo!=null){
    						String destip = connectionInfo.destIp;
    						if(!TextUtils.isEmpty(destip) && destip.equals(ip) && connectionInfo.status!=0){
    							destPkg = pkgName;
    							return destPkg;
    						}
    					}
    				}
    			}
    		}
    	}
    	return destPkg;
    }
    /**
     * 获取快速联网-防火墙按钮推荐添加列表</br>
     * 在没有开启防火墙和已在防火墙开关列表中的应用，不予推荐
     */
    public List<NetControlInfo> getAutoAddFirewallProtectList() {
    	List<NetControlInfo> controlList = new ArrayList<NetControlInfo>();
    	// Returns an empty list while the firewall is disabled. Errors opening the session or
    	// querying are not caught here and reach the caller.
    	if(isEnableNMVPN()){
    		DaoSession2 session2 = DaoSessionFactory.createDaoSession(mContext,false);
			if(session2!=null){
				NetControlInfoDao netControlInfoDao = session2.getNetControlInfoDao();
				ScreenLockTrafficInfoDao screenLockTrafficInfoDao = session2.getScreenLockTrafficInfoDao();
				List<NetControlInfo>  infos = netControlInfoDao.queryBuilder().where(NetControlInfoDao.Properties.controltype.eq(1)).build().list();
				Map<String, NetControlInfo> controlMap = NetControlInfo.listAsMap(infos);
				// Only traffic rows of dimension type 1 are considered.
				List<ScreenLockTrafficInfo> trafficinfos = screenLockTrafficInfoDao.queryBuilder().where(ScreenLockTrafficInfoDao.Properties.dataType.eq(1)).build().list();
				if (trafficinfos!=null) {
					for(int i=0;i<trafficinfos.size();i++){
						// Apps already blocked are skipped, so the lookup that follows finds
						// nothing and a new record is built for the package.
						if(!controlMap.containsKey(trafficinfos.get(i).getPname())){
							NetControlInfo info  = controlMap.get(trafficinfos.get(i).getPname());
							if (null == info) {
								info = new NetControlInfo();
								info.setPkgname(trafficinfos.get(i).getPname());
							}
							// Sums the 24 hourly slots of the traffic row.
							info.mobileBytes = ScreenLockTrafficInfo.DataAsLong(trafficinfos.get(i).getHours(),24);
							// Proposed only above 1 MiB (1 048 576 bytes), for user apps not on
							// the exclusion list. With 2 000 000 bytes a user app qualifies, while
							// 900 000 bytes does not.
							if (info.mobileBytes > 1*1024*1024  && AppUtils.isUserApp(info.getPkgname(),mContext, true) && !CachePackageNames.firewallExcludedPkgs.contains(info.getPkgname())) {
								info.setControltype(1);
								controlList.add(info);
							}
					   }
				}						
			}
		}
			// Marking the proposals as blocked and saving them here means the next call skips them
			// through the blocked-app map.
			updateBlockApps(controlList);
    }
    	return controlList;
    }
    
    /**
     * Pings that arrive while a worker is still alive are dropped instead of queued, so at most
     * one auto-add pass runs at a time.
     */
    public void onEvent(EventPing event){
    	if (null == firewallThread || !firewallThread.isAlive()) {
    		firewallThread = new AutoAddThread();
    		firewallThread.start();
    	}
    }
    
    final class AutoAddThread extends Thread {
    	@Override
		public void run() {
    		List<NetControlInfo> addAppList = getAutoAddFirewallProtectList();
    		if (null != addAppList && addAppList.size() > 0) {
    			// Sorted before posting so subscribers receive the list in
    			// NetControlInfo.SORT_COMPARATOR order.
    			Collections.sort(addAppList, NetControlInfo.SORT_COMPARATOR);
    			EventBus.getDefault().post(
    					new EventAppInfoList().setAppInfo(addAppList));
    		}
		}
    }
    
    
    /**
     * Interrupts a running worker and unregisters from EventBus, after which pings no longer start
     * workers; the singleton itself stays in place.
     */
    public void cleanUp() {
    	if (null != firewallThread && firewallThread.isAlive()) {
    		firewallThread.interrupt();
    	}
    	if(EventBus.getDefault().isRegistered(this)) {
    		EventBus.getDefault().unregister(this);
    	}
    }
}
