/*
 * A plain View that, on each onDraw pass, draws every ParticleAnimator in its particles list on
 * the same canvas in list order. The listener interface declares no methods, and the stored
 * listener is never read here.
 */
package com.evvolor.pronetcut.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ExplosionField extends View {
	
	/**
	 * Each entry draws itself on the canvas.
	 */
	private List<ParticleAnimator> particles = new ArrayList<ParticleAnimator>();
	private OnExplosionListener listener;
	
	public interface OnExplosionListener{
		
	}

	public ExplosionField(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(ParticleAnimator particle : particles){
			particle.draw(canvas);
		}
	}

	public void setOnExplosionListener(OnExplosionListener listener){
		this.listener = listener;
	}
}
