/*
 * Lists CheckItem entries, each with a name and a status that is shown as a background mark, a
 * progress spinner or nothing, depending on isFinish(). When getView inflates a new row, it
 * measures every item name and uses the screen width captured by the constructor to place the name
 * block. Text colour follows isTesting().
 */
package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.CheckItem;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.utils.LogUtils;

import java.util.List;

public final class SecurityCheckAdapter extends BaseAdapter{
	private Context context;
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final CheckItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public final int getCount() {
		return items.size();
	}
	private List<CheckItem> items;
	private float maxNameWidth;
	/**
	 * Filled once by getScreenSie in the constructor; getView uses it to work out the left margin.
	 */
	private int screenWidth;
	private int screenHeight;
	public SecurityCheckAdapter(Context context,List<CheckItem> items) {
		this.context=context;
		this.items=items;
		getScreenSie(context);

	}
	
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=new ViewHolder();
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_security_check,null);
			holder.isFinishView=(TextView) convertView.findViewById(R.id.isFinish);
			holder.nameView=(TextView) convertView.findViewById(R.id.name);
			holder.progressBar=(ProgressBar) convertView.findViewById(R.id.pb); 
			convertView.setTag(holder);
			List<CheckItem> checkItems = items;
			// Runs only when a new row is inflated. The loop finds the widest name as measured by
			// a default Paint, and because get(0) is read first, the list must not be empty.
			Paint p=new Paint();
			float max = p.measureText(checkItems.get(0).getName());
			for(int i = 1; i < checkItems.size(); i++){
				String name = checkItems.get(i).getName();
				float current = p.measureText(name);
				LogUtils.e("TAG", String.valueOf(current));
				if(max < current){
					max = current;
				}
			}
			LogUtils.e("TAG", "最长的："+max);
			maxNameWidth = max;
			float margin = DisplayUtils.dp2Px(24);
			int nameWidth = DisplayUtils.dp2Px((int)maxNameWidth);
			// 左边距 = (屏幕宽度 / 2) - margin - (名字宽度 / 2)，最小为 margin
			float x = (screenWidth / 2) - margin - (nameWidth/2);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(x < margin){
				x = margin;
			}
			RelativeLayout layout_check_list_info = (RelativeLayout)convertView.findViewById(R.id.rl_check_list_info);  
			 params.leftMargin = (int) (x);
			 params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 layout_check_list_info.setLayoutParams(params);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Items being tested are drawn white and all others gray-white.
		if (!items.get(position).isTesting()) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.graywhite));
		}else{
			holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		holder.nameView.setText(items.get(position).getName());
		
		// Status codes: 1 shows the wifi_gou background, 0 shows the wifi_cha background and 9
		// shows the spinner. Any other value hides both, except on row 0, which still shows the
		// spinner.
		switch (items.get(position).isFinish()) {
		
		case 1: 						
			holder.progressBar.setVisibility(View.GONE);
			holder.isFinishView.setVisibility(View.VISIBLE);
			holder.isFinishView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wifi_gou));	
			break;
		
		case 0: 
			holder.progressBar.setVisibility(View.GONE);
			holder.isFinishView.setVisibility(View.VISIBLE);
			holder.isFinishView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wifi_cha));				
			break;
			
		case 9: 
			holder.isFinishView.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
			
		default:
			holder.progressBar.setVisibility(View.GONE);
			holder.isFinishView.setVisibility(View.GONE);
			if(position == 0)
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
	  }
	    return convertView;		
	}
	/**
	 * Stored as the view's tag when a row is inflated, and read back for recycled rows.
	 */
	private final class ViewHolder{
		ProgressBar progressBar;
		TextView nameView;
		TextView isFinishView;
	}

	
	/**
	 * 获取屏幕的尺寸
	 */
	public void getScreenSie(Context context){
		// Reads the default display size in pixels once, and the adapter keeps these values for
		// its whole lifetime.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = (int)wm.getDefaultDisplay().getWidth();
		 screenHeight = (int)wm.getDefaultDisplay().getHeight(); 
	}
}
