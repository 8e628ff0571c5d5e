package com.evvolor.pronetcut.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.Random;

/**
 * Breaks a bitmap into a grid of coloured dots and scatters them outward from its bounds while
 * they shrink and fade. start() runs the burst; draw paints the current frame and asks the
 * container to draw again until the burst is over.
 */
public class ParticleAnimator extends ValueAnimator {

	private static final long DURATION = 1000;
	private static final int GRID = 15;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Particle[] particles;
	private final View container;

	/**
	 * @param container the view that draws this animator, invalidated on each frame
	 * @param bitmap the picture to break up, sampled on a 15 x 15 grid
	 * @param bound where the picture sits in the container
	 */
	public ParticleAnimator(View container, Bitmap bitmap, Rect bound) {
		this.container = container;
		setFloatValues(0f, 1f);
		setDuration(DURATION);
		setInterpolator(new AccelerateInterpolator(0.6f));
		// One more frame after the end clears the last dots from the container.
		addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ParticleAnimator.this.container.invalidate();
			}
		});
		Random random = new Random(System.currentTimeMillis());
		particles = new Particle[GRID * GRID];
		int cellW = Math.max(1, bitmap.getWidth() / (GRID + 1));
		int cellH = Math.max(1, bitmap.getHeight() / (GRID + 1));
		float maxRadius = Math.max(2f, Math.min(bound.width(), bound.height()) / (GRID * 2f));
		for (int i = 0; i < GRID; i++) {
			for (int j = 0; j < GRID; j++) {
				int x = Math.min(bitmap.getWidth() - 1, (j + 1) * cellW);
				int y = Math.min(bitmap.getHeight() - 1, (i + 1) * cellH);
				particles[i * GRID + j] = new Particle(bitmap.getPixel(x, y), bound, random, maxRadius);
			}
		}
	}

	@Override
	public void start() {
		super.start();
		container.invalidate();
	}

	/**
	 * Paints the dots still visible at the current fraction; nothing before start or after the
	 * burst has ended.
	 */
	public void draw(Canvas canvas) {
		if (!isStarted()) {
			return;
		}
		float fraction = (Float) getAnimatedValue();
		for (Particle particle : particles) {
			particle.advance(fraction);
			if (particle.alpha > 0f) {
				paint.setColor(particle.color);
				paint.setAlpha((int) (Color.alpha(particle.color) * particle.alpha));
				canvas.drawCircle(particle.cx, particle.cy, particle.radius, paint);
			}
		}
		container.invalidate();
	}

	/**
	 * One dot: it starts at a random spot inside the bounds and travels along a straight line away
	 * from their centre, with a little gravity, fading out over its own share of the burst.
	 */
	private static final class Particle {
		final int color;
		final float startX;
		final float startY;
		final float dx;
		final float dy;
		final float baseRadius;
		final float life;

		float cx;
		float cy;
		float radius;
		float alpha;

		Particle(int color, Rect bound, Random random, float maxRadius) {
			this.color = color;
			startX = bound.left + random.nextFloat() * bound.width();
			startY = bound.top + random.nextFloat() * bound.height();
			float spread = 1.5f + random.nextFloat();
			dx = (startX - bound.exactCenterX()) * spread;
			dy = (startY - bound.exactCenterY()) * spread - bound.height() * random.nextFloat() * 0.5f;
			baseRadius = maxRadius * (0.4f + 0.6f * random.nextFloat());
			// Each dot lives for 60-100% of the burst, so they do not all vanish together.
			life = 0.6f + 0.4f * random.nextFloat();
		}

		void advance(float fraction) {
			float t = Math.min(1f, fraction / life);
			cx = startX + dx * t;
			cy = startY + dy * t + t * t * baseRadius * 20f;
			radius = baseRadius * (1f - 0.5f * t);
			alpha = 1f - t;
		}
	}
}
