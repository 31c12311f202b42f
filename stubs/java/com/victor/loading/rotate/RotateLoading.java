// Stand-in for the RotateLoading library (not served by any registry): an arc that spins while
// started and is hidden while stopped.
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean started;
    private int angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setColor(0xff0095da);
        setVisibility(INVISIBLE);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, angle, 270, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
