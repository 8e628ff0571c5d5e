/*
 * Builds a Wi-Fi list in which each WifiItem is drawn either as a section label or as a network
 * row, and rows are recycled through WifiViewHolder. A network row's status decides whether a
 * connecting spinner or a styled detail icon is shown. The safety-test result and any stored speed
 * are joined into one state line. Tapping the detail icon opens an OperationListDialog for that
 * item, reusing the host's dialog when it has one. The adapter depends on its host
 * WifiConnectFragment for screen density, the activity, strings and the shared dialog.
 */
package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.WifiItem;
import com.evvolor.pronetcut.clean.WifiConnectFragment;
import com.evvolor.pronetcut.dialog.OperationListDialog;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.view.RedTipFontIconView;
import com.evvolor.pronetcut.view.WifiIconView;

import java.util.List;

public final class WifiListAdapter extends BaseAdapter {
	private List<WifiItem> items;
	private Context context;
	/**
	 * The host is consulted on every bind, not cached. It supplies density for text sizes, the
	 * activity for signal level and speed checks, string lookup, and the operation dialog.
	 */
	private WifiConnectFragment host;

	public WifiListAdapter(List<WifiItem> items, Context context, WifiConnectFragment host) {
		super();
		this.items = items;
		this.context = context;
		this.host = host;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public WifiItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WifiItem item = items.get(position);
		WifiViewHolder holder;
		if (convertView == null) {
			holder  = new WifiViewHolder();
			// 项目部分初始化
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_wifi_connect, null);
			holder.name = (TextView) convertView.findViewById(R.id.wifi_name);
			holder.icon = (WifiIconView) convertView.findViewById(R.id.wifi_icon);
			// Label部分初始化
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_linearLayout);
			holder.labelLayout = (LinearLayout) convertView.findViewById(R.id.label_linearLayout);
			holder.detail = (RedTipFontIconView) convertView.findViewById(R.id.wifi_detail);
			holder.state = (TextView) convertView.findViewById(R.id.wifi_state);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.connecting_progressBar);
			convertView.setTag(holder);
		} else {
			holder = (WifiViewHolder) convertView.getTag();
		}
		// 中间部分开始设置
		switch (item.getStatus()) {
		case 1:
			// 隐藏连接中的ProgressBar和可点击的详情项
			holder.progressBar.setVisibility(View.GONE);
			holder.detail.setVisibility(View.GONE);
			break;
		case 2:
			// 隐藏连接中的ProgressBar并显示可以点击查看相关项
			holder.progressBar.setVisibility(View.GONE);
			holder.detail.setVisibility(View.VISIBLE);
			
			// Text size is scaled by host density. With a density of 2, this gives 20 here and 28
			// for statuses 3 and 4.
			holder.detail.setTextSize(10 * host.getDensity());
			holder.detail.setTextColor(0xffcccccc);
			holder.detail.setShowRedTip(false);
			holder.detail.setText(R.string.icon_menu);

			break;
		case 3:
			// 隐藏连接中的ProgressBar并显示可以点击查看相关项
			holder.progressBar.setVisibility(View.GONE);
			holder.detail.setVisibility(View.VISIBLE);
			holder.detail.setText(R.string.icon_big_good);
			holder.detail.setTextSize(14 * host.getDensity());
			holder.detail.setTextColor(0xff80bc20);
			holder.detail.setShowRedTip(true);
			break;
		case 4:
			// 隐藏连接中的ProgressBar并显示可以点击查看相关项
			holder.progressBar.setVisibility(View.GONE);
			holder.detail.setVisibility(View.VISIBLE);
			holder.detail.setText(R.string.icon_big_good);
			holder.detail.setTextSize(14 * host.getDensity());
			holder.detail.setTextColor(0xff80bc20);
			holder.detail.setShowRedTip(false);
			break;
		case 5:
			// 显示连接中的ProgressBar并隐藏可点击的详情项
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.detail.setVisibility(View.GONE);
			break;
		}
		// A label row hides the network layout and shows the label layout. back_TextView is hidden
		// for a label at position 0 and shown for labels further down.
		if (item.isLabel()) {
			if (position == 0) {
				convertView.findViewById(R.id.back_TextView).setVisibility(
						View.GONE);
			} else {
				convertView.findViewById(R.id.back_TextView).setVisibility(
						View.VISIBLE);
			}
			holder.itemLayout.setVisibility(View.GONE);
			holder.labelLayout.setVisibility(View.VISIBLE);
			String text = item.getLabelText();
			holder.label.setText(text);
		} else {
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.labelLayout.setVisibility(View.GONE);
			// 展示具体item的设置
			holder.icon.setStyle(item.getType());
			// The signal level is computed only while the host's activity exists and is not
			// finishing. Otherwise the icon keeps the level from the row it was recycled from.
			if (host.getActivity() != null && !host.getActivity().isFinishing()) {
				holder.icon.setLevel(DateUtils.levelPercentAndSingleImprove(
						host.getActivity(), item.getLevel(), item.getBssid()));
			}

			holder.name.setText(item.getSsid());
			
			String stateTxt = "";
			// Safety results outside 1 to 5 leave the state text empty, so only the speed, if any,
			// is shown.
			switch (item.getSafeTestResult()) {
			case 1:
				stateTxt = getResourceString(R.string.wifi_not_encryption);
				break;
			case 2:
				stateTxt = getResourceString(R.string.dns_hijacking);
				break;
			case 3:
				stateTxt = getResourceString(R.string.arp_attack);
				break;
			case 4:
				stateTxt = getResourceString(R.string.ssl_hijacking);
				break;
			case 5:
				stateTxt = getResourceString(R.string.wifi_safe);
				break;
			}
			
			// A speed of zero counts as having no speed. For example, a state of "A" plus a speed
			// gives "A, <speed text>", and an empty state is replaced by the speed text alone.
			if (item.getHistorySpeed() != 0 && host.getActivity() != null && !host.getActivity().isFinishing()) {
				String netSpeedText = getResourceString(R.string.speed);
				netSpeedText += DateUtils.formatSpeed(item.getHistorySpeed());
				if (TextUtils.isEmpty(stateTxt)) {
					stateTxt = netSpeedText;
				} else {
					stateTxt += ", " + netSpeedText;
				}
			}
			
			// When neither a known safety result nor a speed filled the text, the state line is
			// hidden, so a recycled row does not keep old text.
			if (stateTxt == "") {
				holder.state.setVisibility(View.GONE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText(stateTxt);
			}
			
			// A new listener is built on every bind and captures the current final item, so a
			// recycled row's detail icon always acts on the network it now shows. Label rows skip
			// this and get no new listener.
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 弹出操作列表
					 */
					final OperationListDialog operationDialog = host.getOperationListDialog();
					// If the host holds a dialog, it is dismissed, rebound to this item with
					// setData and shown again. Otherwise a fresh dialog is created and shown, but
					// it is not stored anywhere from here.
					if (operationDialog == null) {
						new OperationListDialog(host.getActivity(), item, host).show();
					}else {
						operationDialog.dismiss();
						operationDialog.setData(context, item);
						operationDialog.show();
					}

				}
			};
			holder.detail.setOnClickListener(l);

		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated. back_TextView
	 * is not cached and is looked up on each label bind.
	 */
	public final class WifiViewHolder {
		TextView name;
		TextView label;
		TextView state;
		WifiIconView icon;
		LinearLayout itemLayout;
		LinearLayout labelLayout;
		RedTipFontIconView detail;
		ProgressBar progressBar;
	}

	/**
	 * Strings are resolved through the host fragment rather than the adapter's own context.
	 */
	private String getResourceString(int id) {
		return host.getString(id);
	}

}
