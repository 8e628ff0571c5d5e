/*
 * Shows the installed user apps with a score for their background mobile data, lets the user mark
 * apps as blocked, and turns the VPN-based firewall on or off. onCreate wires the views and
 * listeners, then a worker thread fills appInfos, sorts it, pushes blocked apps to the top and
 * posts to AppListHandler, which binds the list on the UI thread. Turning the firewall on goes
 * through VpnService.prepare and onActivityResult, which starts VpnFirewallService; the
 * FirewallStartReceiver broadcast then opens the result screen. While the firewall is off, drag
 * events run the paired header collapse and restore animations, which share the saved view
 * positions and the headerExpanding/headerCollapsed flags.
 */
package com.evvolor.pronetcut.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.FirewallAppAdapter;
import com.evvolor.pronetcut.adapter.FirewallAppAdapter.OnItemCheckListener;
import com.evvolor.pronetcut.database.AppDatabase;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.eventbus.message.EventVpnFirewall;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.service.VpnFirewallService;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.CachePackageNames;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.PullToScaleLayout;
import com.evvolor.pronetcut.view.PullToScaleLayout.DragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirewallAppListActivity extends BaseActivity{
	/**
	 * Registered in onCreate and unregistered in onDestroy only if it was created.
	 */
	private FirewallStartReceiver receiver;
	ActionBar actionBar;
	/**
	 * The same list object is handed to the adapter before the worker thread fills it, so it must
	 * be refilled in place and never reassigned.
	 */
	ArrayList<NetControlInfo> appInfos = null;     		
	/**
	 * Loaded only when the firewall is already enabled, so that the stored control type of each
	 * configured app is reused; otherwise it stays null.
	 */
	ArrayList<NetControlInfo> savedInfos = null;     		

	List<PackageInfo> installedPackages = null;
	FirewallAppAdapter adapter = null;
	ListView appListView = null;
	boolean vpnEnabled = false;
	NetControlManager vpnManager;
	/** 应用列表加载完成后刷新界面的 handler */
	AppListHandler handler = null;
	Button openButton = null;
    private View cancelLayout;
	TextView statusText = null ,openTitleText,detailText,closeVpnText;
	View loadingLayout = null, listLayout = null , headerView ,headDescView;
	private PullToScaleLayout scaleLayout;
	/**
	 * headerExpanding is true from the start of the up animation until the down animation ends.
	 * headerCollapsed is false only from the end of the up animation until the down animation
	 * starts. The drag listener checks both flags, so each direction can run only after the other
	 * has finished.
	 */
	boolean headerExpanding=false;
	boolean headerCollapsed = true;
	boolean listLoaded = false;           //标记 app list 是否以完全加载进行
	private ViewGroup.LayoutParams listLayoutParams;
	/**
	 * Header height that remains after collapsing; the measured header height minus this gives the
	 * distance the header and list move.
	 */
	private int headerOffsetDp = 64;       //拖动头部放大的偏移
	/**
	 * Positions and sizes captured when the up animation starts; the down animation interpolates
	 * back to them and restores listHeight.
	 */
	int listHeight;
	float listTopY;
	int headerY, headDescY;
	int openTitleY ,openBtnX,openBtnY;
	/** 应用列表加载完成后刷新界面的 handler */
	public final class AppListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addApp_list();
			listLoaded = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vpn_firewall);
		vpnManager = NetControlManager.getInstance(this);
		// Read once, so one screen instance keeps a single mode: list building, header dragging
		// and the buttons shown all depend on it.
		vpnEnabled = vpnManager.isEnableNMVPN();
		vpnManager.updateVpnAccessDay();            //统计打开防火墙进入程序的天数
		
		listLoaded = false;
		appListView  = (ListView) findViewById(R.id.app_listview);
		appListView.setScrollbarFadingEnabled(true);
		openButton = (Button)findViewById(R.id.fire_open);
		loadingLayout = findViewById(R.id.loading_app_vpn_list_layout);
		listLayout = findViewById(R.id.vpn_list_ll);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		cancelLayout = findViewById(R.id.ly_cancel);
		closeVpnText = (TextView) findViewById(R.id.close_vpn_protect);
		openTitleText = (TextView)findViewById(R.id.firewall_open_text);
		detailText = (TextView)findViewById(R.id.firewall_detail_text);
		headerView = findViewById(R.id.ly_header);
		scaleLayout = (PullToScaleLayout)findViewById(R.id.pcl_scale_layout);
		headDescView = findViewById(R.id.ly_headdesc);
		
		//注册receiver
		receiver = new FirewallStartReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evvolor.pronetcut.startvpnfirewall");
		registerReceiver(receiver, filter);
		appInfos = new ArrayList<NetControlInfo>();
		if(vpnEnabled){
			// The cast assumes getAllList returns an ArrayList.
			savedInfos =  (ArrayList<NetControlInfo>) vpnManager.getAllList();
		}
		handler = new AppListHandler(); 
		adapter = new FirewallAppAdapter(this,appInfos);
		//不开启防护直接推荐 防火墙size
		int recommandSize = 3;	
		// The pull-to-scale header is wired only in the not-enabled mode; the drag listener below
		// follows the same rule.
		if (!vpnEnabled) {
			scaleLayout.setmHeader(headerView);
			scaleLayout.setmListView(appListView);
		}
		int cureentHeight = listLayout.getHeight();

		/**
		 * 统计 防火墙进入程序页面次数 flurry代码
		 */
		Map<String, String> fireUnOpenedEnterMap = new HashMap<String, String>();
		if (vpnEnabled) {
			fireUnOpenedEnterMap.put("\u9032\u5165\u9801\u9762", "\u958b\u555f\u4fdd\u8b77\u9032\u5165");
		} else {
			fireUnOpenedEnterMap.put("\u9032\u5165\u9801\u9762", "\u672a\u958b\u555f\u4fdd\u8b77\u9032\u5165");
		}
		
		//列表项单击事件
		adapter.setOnItemCheckListener(new OnItemCheckListener() {
			@Override
			public void itemcheck(NetControlInfo info, Map<String, String> fireOpenClickMap) {
				// Toggles between 1 (blocked) and 0. When the firewall is on, the change is
				// applied at once through updateBlockApp and a toast names the app from the
				// adapter's map. When it is off, nothing is saved; the open button is only
				// recolored, green if any app in appInfos is still blocked and gray if none is.
				// For example, unchecking the last blocked app turns it gray.
				if (info.getControltype() == 1){
					info.setControltype(0);
					if(vpnEnabled){
						Toast.makeText(FirewallAppListActivity.this,getString(R.string.firewall_item_allow, fireOpenClickMap.get(info.getPkgname())), Toast.LENGTH_SHORT).show();
						vpnManager.updateBlockApp(info);
					}else{
						boolean unOpenHasBlockApp = false;
						for(int i=0;i<appInfos.size();i++){
							if(appInfos.get(i).getControltype() == 1){
								unOpenHasBlockApp = true;
							}
						}
						if(!unOpenHasBlockApp){
						     openButton.setBackgroundColor(FirewallAppListActivity.this.getResources().getColor(R.color.vpn_gray_btn));
							 openButton.setTextColor(FirewallAppListActivity.this.getResources().getColor(R.color.vpn_gray_btn_text));
						}else{
							 openButton.setBackgroundColor(FirewallAppListActivity.this.getResources().getColor(R.color.button_green_color));
							 openButton.setTextColor(FirewallAppListActivity.this.getResources().getColor(R.color.white));
						}
					} 		
				}else {
					info.setControltype(1);
					if(vpnEnabled){
						Toast.makeText(FirewallAppListActivity.this,getString(R.string.firewall_item_ban, fireOpenClickMap.get(info.getPkgname())), Toast.LENGTH_SHORT).show();
						vpnManager.updateBlockApp(info);
					}else{
						boolean unOpenHasBlockApp = false;
						for(int i=0;i<appInfos.size();i++){
							if(appInfos.get(i).getControltype() == 1){
								unOpenHasBlockApp = true;
							}
						}
						if(!unOpenHasBlockApp){
						     openButton.setBackgroundColor(FirewallAppListActivity.this.getResources().getColor(R.color.vpn_gray_btn));
							 openButton.setTextColor(FirewallAppListActivity.this.getResources().getColor(R.color.vpn_gray_btn_text));
						}else{
							 openButton.setBackgroundColor(FirewallAppListActivity.this.getResources().getColor(R.color.button_green_color));
							 openButton.setTextColor(FirewallAppListActivity.this.getResources().getColor(R.color.white));
						}
					}
					
				}
			}
		});
		//back button
		actionBar.setOnBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//未打开时  防火墙 打开/取消 按钮
		openButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					// The firewall can only be turned on if at least one app is blocked; the whole
					// list is saved with updateBlockApps before VPN consent is requested.
					boolean unOpenHasBlockApp = false;
					for(int i=0;i<appInfos.size();i++){
						if(appInfos.get(i).getControltype() == 1){
							unOpenHasBlockApp = true;
							break;
						}
					}
					if(unOpenHasBlockApp){
						vpnManager.updateBlockApps(appInfos);
						
						if(vpnManager.isNetConnected()){
							// prepare returns an Intent when the user must still grant VPN consent
							// and null when consent already exists. The null case calls
							// onActivityResult directly with RESULT_OK, so both paths start the
							// service the same way.
							Intent intent = VpnService.prepare(FirewallAppListActivity.this);
							if (intent != null) {
								startActivityForResult(intent, 0);
							} else {
								onActivityResult(0, RESULT_OK, null);
							}
							
						}else {
							Toast.makeText(FirewallAppListActivity.this, FirewallAppListActivity.this.getResources().getString(R.string.flighting_mode),Toast.LENGTH_SHORT).show();
						}
						
					}else {
						Toast.makeText(FirewallAppListActivity.this,getString(R.string.firewall_no_having), Toast.LENGTH_SHORT).show();
					}
				}	
			}
		});
		//list item click
		appListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
		
		//关闭防火墙按钮
		closeVpnText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the loading view while the firewall is disabled on a background thread. An
				// EventVpnFirewall with state 4 is then posted, and SaveResultActivity opens with
				// nm_vpn_is_enabled false before this screen finishes.
				if(loadingLayout != null && listLayout != null){
					loadingLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						vpnManager.disableNMVPN();
						EventVpnFirewall eventVpnFirewall = new EventVpnFirewall();
						eventVpnFirewall.state = 4;
						EventSendMessage.postRemoteAndLoal(eventVpnFirewall, true);

						Intent intent = new Intent(FirewallAppListActivity.this, SaveResultActivity.class);
						intent.putExtra("start_from", 8);
						intent.putExtra("nm_vpn_is_enabled", false);
						intent.putExtra("enter_tools_bar", FirewallAppListActivity.this.isEnterToolsbar());
						startActivity(intent);
						finish();
					}
				}).start();
			}
		});
		
		if (!vpnEnabled) {
			scaleLayout.setOnDragListener(new DragListener() {
				@Override
				public void DragUp() {
					// Collapsing needs the list loaded, because the animation measures the
					// laid-out list and header.
					if (!headerExpanding && headerCollapsed && listLoaded) {
						listHeadScaleAnimationUp();
					}
				}
				@Override
				public void DragDown() {
					if (!headerCollapsed && headerExpanding) {
						listHeadScaleAnimationDown();
					}
				}
			});
		}
 	 
		// The loading view is shown until addApp_list swaps it for the list.
		loadingLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override  
			public void run() {
				// Cleared before refilling, because the adapter shares this list.
				appInfos.clear();
				installedPackages =	FirewallAppListActivity.this.getPackageManager().getInstalledPackages(0);//获取安装列表
				Map<String,NetControlInfo> savedMap = NetControlInfo.listAsMap(savedInfos);
				
				for (int i = 0; i < installedPackages.size(); i++) {
					try {
						String packageName = installedPackages.get(i).packageName;
						// Only packages that pass AppUtils.isUserApp and are not in the hidden set
						// are listed.
						if (AppUtils.isUserApp(packageName, FirewallAppListActivity.this,true) && !CachePackageNames.hiddenPackages.contains(packageName)){
							if(!vpnEnabled){
								NetControlInfo info = new NetControlInfo();
								info.setPkgname(packageName);
								info.bgMobileData = vpnManager.getBgMobileData(info.getPkgname());
								// Score bands by bytes: under 10 KB is 0, under 100 KB is 1, under
								// 500 KB is 2, under 1 MB is 3, and above that whole megabytes
								// plus 3. For example, 3.5 MB gives 3 + 3 = 6, and exactly 2 MB
								// gives 5.
								info.setScore(
								 info.bgMobileData < 10 * 1024 ? 0 :
									 info.bgMobileData < 100 * 1024 ? 1 :
										 info.bgMobileData < 500 * 1024 ? 2
												 :info.bgMobileData < 1024 * 1024 ? 3 :(int)(info.bgMobileData/(1024*1024)) + 3
								);
								appInfos.add(info);
							}else if (savedMap.containsKey(packageName)) {
								savedMap.get(packageName).bgMobileData = vpnManager.getBgMobileData(packageName);
								savedMap.get(packageName).setScore(
										savedMap.get(packageName).bgMobileData < 10 * 1024 ? 0 :
											savedMap.get(packageName).bgMobileData < 100 * 1024 ? 1 :
												savedMap.get(packageName).bgMobileData < 500 * 1024 ? 2
														:savedMap.get(packageName).bgMobileData < 1024 * 1024 ? 3 :(int)(savedMap.get(packageName).bgMobileData/(1024*1024)) + 3
								);
								appInfos.add(savedMap.get(packageName));
							} else {
								NetControlInfo info = new NetControlInfo();
								info.setPkgname(packageName);
								info.bgMobileData = vpnManager.getBgMobileData(info.getPkgname());
								info.setScore(
								 info.bgMobileData < 10 * 1024 ? 0 :
									 info.bgMobileData < 100 * 1024 ? 1 :
										 info.bgMobileData < 500 * 1024 ? 2
												 :info.bgMobileData < 1024 * 1024 ? 3 :(int)(info.bgMobileData/(1024*1024)) + 3
								);
								appInfos.add(info);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Sorted before promotion, so the order from TRAFFIC_COMPARATOR decides which apps
				// the second pass picks first.
				Collections.sort(appInfos, NetControlInfo.TRAFFIC_COMPARATOR);                     //消耗流量最大的排在最上面
				if (appInfos.size() > 0) {
					int recommandCount = 0;
					if (!vpnEnabled) {
						// First pass: every app scoring 5 or more (at least 2 MB) that is not in
						// noRecommendPackages is marked blocked and recommended.
						for (int i =0; i < appInfos.size(); i++) {
							if (appInfos.get(i).getScore() >= 5 && !CachePackageNames.noRecommendPackages.contains(appInfos.get(i).getPkgname())) {
								appInfos.get(i).setControltype(1);
								appInfos.get(i).recommended = true;
								recommandCount++;
								// Walks down from i, swapping with the previous slot whenever it
								// holds an unblocked app, so blocked apps stay grouped at the top
								// in the order they were picked. For example, [B, U, U, X] with X
								// just marked becomes [B, U, X, U], then [B, X, U, U], and stops
								// at B.
								for (int j = i; j > 0; j--) {
									if (appInfos.get(j - 1).getControltype() == 0) {
										Collections.swap(appInfos, j, j-1);
									}
								}
							}
						}
						// Second pass: if fewer than 3 apps were picked, it takes unblocked apps
						// from the top that are in neither noRecommendPackages nor the gray list
						// until the count reaches 3. If the first pass found one app, two more are
						// added here.
						if (recommandCount < recommandSize) 
						{
						for (int i =0; i < appInfos.size(); i++) {
							if (!CachePackageNames.noRecommendPackages.contains(appInfos.get(i).getPkgname())
									&& !AppDatabase.getInstance(
											FirewallAppListActivity.this).grayListHaveThisPkg(appInfos.get(i).getPkgname())
									&& appInfos.get(i).getControltype() == 0) {
								appInfos.get(i).setControltype(1);
								appInfos.get(i).recommended = true;
								for (int j = i; j > 0; j--) 
								{
									if (appInfos.get(j - 1).getControltype() == 0) {
										Collections.swap(appInfos, j, j-1);
									}
								}
							    if(++recommandCount >= recommandSize){
							    	break;
								}
							}
							
						}
						}
						
						/**
						 * 统计防火墙推荐防火墙 个数
						 * */
						 Map<String,String> fireRecommandCount = new HashMap<String,String>();
						 // The count is bucketed into a label, which the shown code only logs; any
						 // count of 3 or less, 0 included, falls in the first bucket.
						 if(recommandCount <= recommandSize){
							 fireRecommandCount.put("\u9632\u706b\u5899\u63a8\u85a6\u5e94\u7528\u4e2a\u6570", "3");
						 }else if(recommandCount <=5){
							 fireRecommandCount.put("\u9632\u706b\u5899\u63a8\u85a6\u5e94\u7528\u4e2a\u6570", "3~5");
						 }else if(recommandCount <= 10){
							 fireRecommandCount.put("\u9632\u706b\u5899\u63a8\u85a6\u5e94\u7528\u4e2a\u6570", "5~10");
						 }else if(recommandCount <= 20){
							 fireRecommandCount.put("\u9632\u706b\u5899\u63a8\u85a6\u5e94\u7528\u4e2a\u6570", "10~20");
						 }else{
							 fireRecommandCount.put("\u9632\u706b\u5899\u63a8\u85a6\u5e94\u7528\u4e2a\u6570", ">20");
						 }
						 LogUtils.debug("nmlogs","sort recommand count: " + fireRecommandCount.get("\u9632\u706b\u5899\u63a8\u85a6\u5e94\u7528\u4e2a\u6570"));
					} else {
						// When the firewall is on, nothing new is marked; the saved blocked apps
						// are flagged recommended and moved to the top in the same way.
						for (int i =0; i < appInfos.size(); i++) {
							if (appInfos.get(i).getControltype() == 1) {
								appInfos.get(i).recommended = true;
								for (int j = i; j > 0; j--) {
									if (appInfos.get(j - 1).getControltype() == 0) {
										Collections.swap(appInfos, j, j-1);
									}
								}
							}
						}
					}
				}
				// Posted after the list is complete, so the adapter is bound on the UI thread only
				// once the worker thread has finished with appInfos.
				Message message = new Message();
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Must run on the UI thread; it binds the adapter, replaces the loading view with the list and
	 * shows either the open button or the cancel layout, with matching header texts, depending on
	 * vpnEnabled.
	 */
	public void addApp_list(){
		appListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		loadingLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		if(vpnEnabled){
			openButton.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			openTitleText.setText(getResources().getString(R.string.firewall_open_title));
			detailText.setText(getResources().getString(R.string.firewall_open_detail));
		}else {
			openButton.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.GONE); 
			openTitleText.setText(getResources().getString(R.string.firewall_not_open_title));
			detailText.setText(getResources().getString(R.string.firewall_not_open_detail));
		}
		
	}

	@Override
	public void onBackPressed() {
		// The navigation to the main screen does not return, so the checks below still run.
		if(isEnterToolsbar()){
			ActivityNavigator.toMain(this, 1);
		}
		if (vpnEnabled) {
			// When the firewall is on, back is refused with a toast if the loaded list has no
			// blocked app. Before loading finishes hasBlock starts true, so back is allowed.
			boolean hasBlock = !listLoaded;
			if (appInfos != null && listLoaded) {
				for (NetControlInfo k : appInfos) {
					if (k.getControltype() == 1) {
						hasBlock = true;
						break;
					}
				}
			}
			if (!hasBlock) {
				Toast.makeText(this,getString(R.string.firewall_no_having), Toast.LENGTH_SHORT).show();
				return;
			}
		}
	
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		//VPN 授权成功后启动防火墙服务
		if (Build.VERSION.SDK_INT >= 15) {
			if (result == RESULT_OK) {
				if(loadingLayout != null && listLayout != null){
					loadingLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}
				Intent intent = new Intent(FirewallAppListActivity.this, VpnFirewallService.class);
				intent.putExtra("actiontype", "enable");
				startService(intent);
			}
		}
	}
	
	/**
	 * Any non-null broadcast opens SaveResultActivity with the is_start_success flag and finishes
	 * this screen; only on success are blocked apps counted.
	 */
	final class FirewallStartReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				Intent mintent = new Intent(FirewallAppListActivity.this, SaveResultActivity.class);
				mintent.putExtra("start_from", 8);
				mintent.putExtra("nm_vpn_is_enabled", intent.getBooleanExtra("is_start_success", false));
				mintent.putExtra("enter_tools_bar", FirewallAppListActivity.this.isEnterToolsbar());
				startActivity(mintent);
				FirewallAppListActivity.this.finish();
				if(intent.getBooleanExtra("is_start_success", false)){
					flurryAppBlockCount();
				}
				
			}
		}
	}
	
	/**
	 * Flurry，统计开启防火墙成功 阻拦的应用 个数
	 */
	public void flurryAppBlockCount(){
		// Counts the apps with control type 1 and maps the count to a label range.
		int blockcount = 0;
		for (int i = 0; i < appInfos.size(); i++) {
			if (appInfos.get(i).getControltype() == 1) {
				blockcount += 1;
			} 
		}
		Map<String, String> fireBlockAppMap = new HashMap<String, String>();
		if(blockcount == 1){
			fireBlockAppMap.put("\u9632\u706b\u5899\u963b\u62e6\u5e94\u7528\u4e2a\u6570", "1");
		}else if(blockcount<=3){
			fireBlockAppMap.put("\u9632\u706b\u5899\u963b\u62e6\u5e94\u7528\u4e2a\u6570", "2~3");
		}else if(blockcount<=5){
			fireBlockAppMap.put("\u9632\u706b\u5899\u963b\u62e6\u5e94\u7528\u4e2a\u6570", "4~5");
		}else if(blockcount<=10){
			fireBlockAppMap.put("\u9632\u706b\u5899\u963b\u62e6\u5e94\u7528\u4e2a\u6570", "6~10");
		}else{
			fireBlockAppMap.put("\u9632\u706b\u5899\u963b\u62e6\u5e94\u7528\u4e2a\u6570", ">10");
		}
	}
	
	/**
	 * 列表头部向上收缩动画
	 */
	public void listHeadScaleAnimationUp() {
		scaleLayout.setIsUpAniRuning(true);
		headerExpanding = true;
		final int headerShift = headerView.getMeasuredHeight() - DisplayUtils.dp2Px(headerOffsetDp);          //头部收缩的偏移量
		final int openBtnYShift = DisplayUtils.dp2Px(6);
		final int titleYShift = DisplayUtils.dp2Px(8);
		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(500);
		// With one dummy value and a custom evaluator, the evaluator acts as a per-frame callback
		// driven by fraction 0 to 1; its return value is ignored.
		animator.setObjectValues(new Object());
		listLayoutParams = listLayout.getLayoutParams();
		listHeight = listLayout.getHeight();
		listLayoutParams.height = listHeight + headerShift;
		LogUtils.debug("nmlogs", "ly_header width: " + headerView.getMeasuredWidth());
		final float openBtnXShift = headerView.getMeasuredWidth() * 0.4f;  
		// Saved for listHeadScaleAnimationDown, which animates back to these positions.
		headerY =  (int) headerView.getY();
		openBtnX = (int)openButton.getX();
		openBtnY = (int)openButton.getY();
		headDescY = (int) headDescView.getY();
		openTitleY =  (int) openTitleText.getY();
		LogUtils.debug("nmlogs", "ly_header speedViewY: " + headerY);
		final float scale = 0.25f;
		listLayout.setLayoutParams(listLayoutParams);
		// Captured only the first time, so later cycles start from the original list top and not
		// from a moved position.
		if (listTopY == 0) 
			listTopY = listLayout.getY();
		LogUtils.debug("nmlogs", "ly_headdesc y: " + headDescView.getY());
		// A top-left pivot makes the description shrink toward its top-left corner.
		headDescView.setPivotX(0);
		headDescView.setPivotY(0);
		
		openTitleText.setText(getString(R.string.firewall_title));
		animator.setEvaluator(new TypeEvaluator<Object>() {
			@Override
			public Object evaluate(float fraction, Object startValue, Object endValue) {
				// At fraction 1 the description is at 0.75 scale, the button is scaled 0.2 by 0.8
				// and sits at 40% of the header width, and the detail text is fully faded.
				float headDescScale = 1 - (fraction * scale); 
				float headerNewY = headerY - (fraction * headerShift);
				headerView.setY(headerNewY);
				headDescView.setScaleX(headDescScale);
				headDescView.setScaleY(headDescScale);
				headDescView.setY(headerY + (fraction * headerShift));
				openButton.setScaleX(1 - fraction * 0.8f);
				openButton.setScaleY(1 - fraction * 0.2f);
				openButton.setX(openBtnXShift * fraction);
				openButton.setY(openBtnY + (fraction * openBtnYShift));
				// The label switches at 0.6, and its text x-scale jumps from about 1.48 just
				// before to 3.48 at that point.
				if (fraction >= 0.6f) {
					openButton.setText(getString(R.string.open_access_btn_enable));
		    		openButton.setTextScaleX(3f + fraction * 0.8f);
				} else {
					openButton.setTextScaleX(1f + fraction * 0.8f);
				}
				 openTitleText.setTextScaleX(1f + fraction * 0.15f);
			     openTitleText.setY(openTitleY + (fraction * titleYShift));
			     detailText.setAlpha(1 - fraction);
			               
				float listNewY = listTopY - (fraction * headerShift);
				listLayout.setY(listNewY);
				return null;
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// headerCollapsed becomes false only here, which allows DragDown to run the
				// restore animation.
				scaleLayout.setIsDraggedUp(false);
				scaleLayout.setIsUpAniRuning(false);
				headerCollapsed = false;
			}
		});
		animator.start();
	}
	
	/**
	 * 列表头部恢复动画
	 */
	public void listHeadScaleAnimationDown() {
		// Animates from the current positions back to the values saved by the up animation, while
		// the header and list move down by headerShift; it sets headerCollapsed at once so that a
		// second DragDown cannot start it again.
		scaleLayout.setIsDownAniRuning(true);
		headerCollapsed = true;
		final int headerShift = headerView.getMeasuredHeight() - DisplayUtils.dp2Px(headerOffsetDp);    
		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(500);
		animator.setObjectValues(new Object());
		
		final int headerSavedY =  (int) headerView.getY();
		final int openBtnSavedX = (int)openButton.getX();
		final int openBtnSavedY = (int)openButton.getY();
		final int headDescSavedY = (int) headDescView.getY();
		final int titleSavedY =  (int) openTitleText.getY();
	    
		final float listSavedY = listLayout.getY();
		
		openTitleText.setText(getString(R.string.firewall_title));
		openButton.setText(getString(R.string.open_access_btn_enable));
		
		animator.setEvaluator(new TypeEvaluator<Object>() {
			@Override
			public Object evaluate(float fraction, Object startValue, Object endValue) {
				// Below 0.2 the button keeps its collapsed scale; above that its scale follows
				// fraction, reaching 1 at the end. The description and title follow from 0.5 on.
				if (fraction > 0.2f) {
					openButton.setScaleX(fraction);
					openButton.setScaleY(fraction);
					if (fraction > 0.5) {
						headDescView.setScaleX(fraction);
						headDescView.setScaleY(fraction);
						openTitleText.setText(getString(R.string.firewall_not_open_title));
						openTitleText.setTextScaleX(fraction);
						openTitleText.setY(titleSavedY + (fraction * (openTitleY - titleSavedY)));
					    openTitleText.setAlpha(fraction);
					}
				}
				// From 0.9 the button gets its original text and text scale back.
				if(fraction >= 0.9f){
					openButton.setTextScaleX(1);
					openButton.setText(getString(R.string.firewall_open_protect));
				}
				openButton.setX(openBtnSavedX + (fraction * (openBtnX - openBtnSavedX)));
				openButton.setY(openBtnSavedY + (fraction * (openBtnY - openBtnSavedY)));
				headDescView.setY(headDescSavedY + (fraction * (headDescY - headDescSavedY)));
				float headerNewY = headerSavedY + (fraction * headerShift); 
				headerView.setY(headerNewY);
				detailText.setAlpha(fraction);
				listLayout.setY(listSavedY + (fraction * headerShift));
				return null;
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				scaleLayout.setIsDraggedUp(true);
				scaleLayout.setIsDownAniRuning(false);
				headerExpanding = false;
				// Restores the list height saved when the up animation started, undoing the
				// enlargement.
				listLayoutParams.height = listHeight;
				listLayout.setLayoutParams(listLayoutParams);
			}
		});
		animator.start();
	}
}
