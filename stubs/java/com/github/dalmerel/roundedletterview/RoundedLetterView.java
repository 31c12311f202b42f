// Stand-in for the RoundedLetterView library (not served by any registry): draws its title in a
// circle of the colour set. Title and colour come by calls only (see this package's R.java).
package com.github.dalmerel.roundedletterview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundedLetterView extends View {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint title = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String titleText = "";

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setColor(0xff0095da);
        title.setColor(0xffffffff);
        title.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitleText(String text) {
        titleText = text;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        circle.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circle);
        title.setTextSize(radius * 0.8f);
        canvas.drawText(titleText, getWidth() / 2f, getHeight() / 2f + radius * 0.3f, title);
    }
}
