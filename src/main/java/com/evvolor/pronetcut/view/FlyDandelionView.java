package com.evvolor.pronetcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Dandelion seeds drifting up from the bottom of the view, swaying as they rise. startAnimation
 * lets seeds go out; stopAnimation(false) lets no new seed out and ends once the last one has
 * left the top, stopAnimation(true) clears them at once.
 */
public class FlyDandelionView extends View
{
    private static final int MAX_SEEDS = 14;
    /** Milliseconds between two new seeds. */
    private static final long SPAWN_INTERVAL = 450;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final List<Seed> seeds = new ArrayList<Seed>();
    private final float density;

    /** Drives the frames; its value is unused, each frame measures its own time step. */
    private ValueAnimator animator;
    private long lastFrameTime;
    private boolean spawning;
    private long sinceSpawn;

    public FlyDandelionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(0xffffffff);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Starts letting seeds out; seeds already flying carry on.
     */
    public void startAnimation()
    {
        spawning = true;
        sinceSpawn = SPAWN_INTERVAL;
        if (animator != null)
        {
            return;
        }
        lastFrameTime = SystemClock.uptimeMillis();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                long now = SystemClock.uptimeMillis();
                // A long gap (the app was paused) counts as one short step, so seeds do not jump.
                step(Math.min(now - lastFrameTime, 100));
                lastFrameTime = now;
            }
        });
        animator.start();
    }

    /**
     * @param immediately true removes every seed and stops now; false only stops new seeds and
     *        lets the flying ones leave
     */
    public void stopAnimation(boolean immediately)
    {
        spawning = false;
        if (immediately)
        {
            endAnimator();
            seeds.clear();
            invalidate();
        }
    }

    private void endAnimator()
    {
        if (animator != null)
        {
            animator.cancel();
            animator = null;
        }
    }

    /** Moves every seed on by deltaTime milliseconds, lets out a new one when due. */
    private void step(long deltaTime)
    {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0)
        {
            return;
        }
        float seconds = deltaTime / 1000f;
        Iterator<Seed> iterator = seeds.iterator();
        while (iterator.hasNext())
        {
            Seed seed = iterator.next();
            seed.age += seconds;
            seed.y -= seed.speed * seconds;
            seed.x = seed.startX + (float) Math.sin(seed.age * seed.swayRate + seed.swayPhase) * seed.sway;
            if (seed.y < -seed.size * 2f)
            {
                iterator.remove();
            }
        }
        sinceSpawn += deltaTime;
        if (spawning && sinceSpawn >= SPAWN_INTERVAL && seeds.size() < MAX_SEEDS)
        {
            sinceSpawn = 0;
            seeds.add(newSeed(width, height));
        }
        if (!spawning && seeds.isEmpty())
        {
            endAnimator();
        }
        invalidate();
    }

    private Seed newSeed(int width, int height)
    {
        Seed seed = new Seed();
        seed.size = (6 + random.nextFloat() * 8) * density;
        seed.startX = seed.size + random.nextFloat() * (width - seed.size * 2f);
        seed.x = seed.startX;
        seed.y = height + seed.size * 2f;
        // Crosses the view in 4 to 8 seconds.
        seed.speed = height / (4f + random.nextFloat() * 4f);
        seed.sway = (10 + random.nextFloat() * 20) * density;
        seed.swayRate = 0.8f + random.nextFloat();
        seed.swayPhase = random.nextFloat() * (float) Math.PI * 2f;
        seed.alpha = 120 + random.nextInt(136);
        return seed;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        endAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (Seed seed : seeds)
        {
            // A seed is a dot on a short stalk with a crown of fluff above it.
            paint.setAlpha(seed.alpha);
            paint.setStrokeWidth(density);
            float crownY = seed.y - seed.size;
            canvas.drawLine(seed.x, seed.y, seed.x, crownY, paint);
            canvas.drawCircle(seed.x, seed.y, density * 1.5f, paint);
            for (int i = 0; i < 7; i++)
            {
                double angle = Math.PI + Math.PI * i / 6.0;
                canvas.drawLine(seed.x, crownY,
                        seed.x + (float) Math.cos(angle) * seed.size * 0.8f,
                        crownY + (float) Math.sin(angle) * seed.size * 0.8f, paint);
            }
        }
    }

    private static final class Seed
    {
        float startX;
        float x;
        float y;
        float size;
        float speed;
        float sway;
        float swayRate;
        float swayPhase;
        float age;
        int alpha;
    }
}
