/*
 * Shows one shared banner at the top of the screen through the WindowManager and slides it in and
 * out. show posts message 1 with a 500 ms delay. handleMessage then adds the view, slides the
 * inner layout down by 72 dp and posts message 0 after displayDuration, which calls dismiss.
 * dismiss slides the layout back and hands removal to HideAnimationListener, which reads
 * windowManager, toastView and shown directly and clears shown. Tapping the layout also dismisses
 * the banner.
 */
package com.evvolor.pronetcut.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.manager.DisplayUtils;

public class SlideToast implements Handler.Callback{

	private static Handler handler;
	private static Context appContext;
	
	private LinearLayout toastLayout;
	WindowManager windowManager;
	View toastView;
	
	private WindowManager.LayoutParams layoutParams;
	private static SlideToast instance;
	/**
	 * Milliseconds between showing the banner and the automatic dismiss.
	 */
	private long displayDuration = 5000;
	
	private SlideToast(Context context){
		appContext = context;
		
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		toastView = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null, false);
		toastLayout = toastView.findViewById(R.id.toast_layout);
		toastLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.gravity = Gravity.TOP;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// The handler is static and bound to the main looper, so both messages are handled on the
		// main thread. Each new instance replaces it with one that calls back into that instance.
		handler = new Handler(context.getMainLooper(), this);
	}
	
	public static SlideToast newInstance(Context context){
		// Builds a new instance when none exists, when no context is stored, or when the stored
		// context is a finishing Activity. Otherwise the existing instance is returned and the
		// argument is ignored.
		if(instance == null || appContext == null ||( appContext instanceof Activity && ((Activity)appContext).isFinishing())){
			synchronized (SlideToast.class){
				if(instance == null || appContext == null ||( appContext instanceof Activity && ((Activity)appContext).isFinishing())){
					instance = new SlideToast(context);
				}
			}
		}
		return instance;
	}
	
	public SlideToast show(){
		handler.sendEmptyMessageDelayed(1, 500);
		return instance;
	}
	
	public void dismiss(){
		// Animates only while the banner is on screen, moving it from 72 dp back to 0, the reverse
		// of the show animation.
		if(toastView != null && shown){
			//get ObjectAnimator instance
			ObjectAnimator animator = ObjectAnimator.ofFloat(toastLayout, "translationY", DisplayUtils.dp2Px(72), 0);
			animator.setDuration(500);
			animator.start();
			animator.addListener(new HideAnimationListener(this));
		}
	}
	
	/**
	 * Set in handleMessage and cleared by HideAnimationListener. It stops a second addView while
	 * the banner is up.
	 */
	boolean shown = false;
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what){
			case 1 :
				if(toastView != null
						&& layoutParams != null
						&& !shown
						&& (appContext == null || !(appContext instanceof  Activity) || !((Activity) appContext).isFinishing())
				){
					// Set before addView and cleared again when addView fails, so no animation or
					// dismiss runs for a view that was never added.
					shown = true;
					try{
						windowManager.addView(toastView, layoutParams);
					}catch (Exception e){
						shown = false;
						break;
					}
					
					toastView.setVisibility(View.VISIBLE);
					ObjectAnimator animator = ObjectAnimator.ofFloat(toastLayout, "translationY", 0, DisplayUtils.dp2Px(72));
					animator.setDuration(500);
					animator.start();
					handler.sendEmptyMessageDelayed(0, displayDuration);
				}
				break;
			case 0:
				dismiss();
				break;
		}
		return false;
	}
}
