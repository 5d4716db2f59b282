/*
 * Draws a filled square loader whose corners bulge outward one after another, driven by a
 * repeating ValueAnimator. start feeds a step value counting down from 600 into the step field and
 * invalidates the view. Each onDraw then recomputes a square inset by 15% of length, pushes out
 * the corners for that step and fills the four-point path. setEdge changes length, and both the
 * inset and the bulge sizes scale with it.
 */
package garletro.com.filmboxlive.view.ext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FunboxAnimation extends View {

    private static final boolean DEBUG = false;
    /**
     * Four phases of 150 steps each; the animator's range starts from this value.
     */
    private static final int STEP_COUNT = 600;

    public int duration = 1500;
    public int color = 0xffffffff;
    public int step = 0;
    public int length = 200;

    private Paint paint;
    private int x1 = 0, y1 = 0;
    /**
     * These defaults use length as already initialised (200), since field initialisers run in
     * declaration order; onDraw overwrites all corners anyway.
     */
    private int x2 = length, y2 = 0;
    private int x3 = length, y3 = length;
    private int x4 = 0, y4 = length;
    private ValueAnimator animator;

    private int edge = 0;
    private int startX = 0, startY = 0;

    public FunboxAnimation(Context context) {
        super(context);
        init();
    }

    public FunboxAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FunboxAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FunboxAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The paint takes color only here, so later writes to the public color field don't change what
     * is drawn.
     */
    private void init()
    {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calculateStarts();
        calculatePoints();

        ViewGroup.LayoutParams params = getLayoutParams();
        // Forces the layout size to length by length on every draw.
        params.height = length;
        params.width = length;

        // Corners go clockwise from top-left; a FILL paint closes the path implicitly, so no
        // close() is needed.
        Path p = new Path();
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        p.lineTo(x3, y3);
        p.lineTo(x4, y4);

        canvas.drawPath(p, paint);
    }

    public void setEdge(int length)
    {
        this.length = length;
        invalidate();    }

    private void calculateStarts()
    {
        // inset of 15% of the length on each side
        startX = 150 * length / 1000;
        startY = startX;
        // With length 200: startX = startY = 30 and edge = 140, so the unbulged square spans
        // 30..170 on both axes.
        edge = length - startY * 2;
    }

    private void calculatePoints()
    {
        // Step 0 is treated as 1, for example on a draw before start has delivered a value.
        step = step == 0 ? 1 : step;

        x1 = startX;
        y1 = startY;
        x2 = startX + edge;
        y2 = startY;
        x3 = startX + edge;
        y3 = startY + edge;
        x4 = startX;
        y4 = startY + edge;

        // Within each 150-step phase, one corner's outward offset shrinks (big, from 15% of length
        // to 0) while the next corner clockwise grows (small, from 0 to 15%). Example with length
        // 200 and step 100: big = 200*50/1000 = 10 and small = 20, so bottom-right moves out by 10
        // and bottom-left by 20.
        if(step < 150) {
            int q = 150 - step;
            int big = length * q  / 1000;
            int small = length * step  / 1000;
            x3 += big;
            y3 += big; // bottom right
            x4 -= small; // bottom left
            y4 += small; // bottom left
        } else if(step < 300) {
            int st = step - 150;
            int q = 150 - st;
            int big = length * q  / 1000;
            int small = length * st  / 1000;

            x4 -= big; // bottom left
            y4 += big; // bottom left
            x1 -= small; // topleft
            y1 -= small; // topleft
        } else if(step < 450) {
            int st = step - 300;
            int q = 150 - st;
            int big = length * q  / 1000;
            int small = length * st  / 1000;
            x1 -= big; // top left
            y1 -= big; // topleft
            x2 += small; // topright
            y2 -= small; // topright
        } else {
            int st = step - 450;
            int q = 150 - st;
            int big = length * q  / 1000;
            int small = length * st  / 1000;
            x2 += big; // top right
            y2 -= big; // top right
            x3 += small;
            y3 += small;
        }
    }

    public void start()
    {
        if (animator != null) animator.cancel();
        // The value runs from STEP_COUNT down to the step held at call time (0 on a first call),
        // so the phases play from the last to the first.
        animator = ValueAnimator.ofInt(STEP_COUNT, step);
        animator.setDuration(duration);
        // Repeats until stop or another start cancels it.
        animator.setRepeatCount(Integer.MAX_VALUE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the step and triggers onDraw, which derives the corners from
                // it.
                step = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop()
    {
        animator.cancel();
    }

    /**
     * Outlines the unbulged inset square in cyan, using the values the last calculateStarts left.
     */
    private void debug(Canvas canvas)
    {
        Paint pp = new Paint();
        pp.setStyle(Paint.Style.STROKE);
        pp.setColor(Color.CYAN);
        pp.setStrokeWidth(5);
        Path pa = new Path();
        pa.moveTo(startX, startY);
        pa.lineTo(startX + edge, startY);
        pa.lineTo(startX + edge, startY + edge);
        pa.lineTo(startX, startY + edge);
        pa.lineTo(startX, startY);
        canvas.drawPath(pa, pp);
    }
}
