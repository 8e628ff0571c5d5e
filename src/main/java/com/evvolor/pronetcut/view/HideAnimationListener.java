/*
 * Finishes hiding a SlideToast: when its closing animation ends, it hides the toast view, removes
 * it from the window and clears the shown flag so the toast can be added again later.
 */
package com.evvolor.pronetcut.view;

import android.animation.Animator;
import android.view.View;

final class HideAnimationListener implements Animator.AnimatorListener{
	
	final SlideToast slideToast;
	
	HideAnimationListener(SlideToast slideToast){
		this.slideToast = slideToast;
	}
	
	@Override
	public final void onAnimationStart(Animator animator){}
	
	@Override
	public final void onAnimationEnd(Animator animator){
		// Acts only while shown is true. A removal failure is ignored, and the flag is still
		// cleared.
		if(this.slideToast.toastView != null && this.slideToast.shown){
			try{
				// remove view
				this.slideToast.toastView.setVisibility(View.GONE);
				this.slideToast.windowManager.removeViewImmediate(this.slideToast.toastView);
			}catch (Exception e){
				//do nothing
			}
			this.slideToast.shown = false;
		}
	}
	
	@Override
	public final void onAnimationCancel(Animator animator){}
	
	@Override
	public final void onAnimationRepeat(Animator animator){}
}
