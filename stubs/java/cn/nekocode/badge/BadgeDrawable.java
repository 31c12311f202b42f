// Stand-in for the Badge library (not served by any registry): a rounded badge in the colour set,
// with the number drawn in white, usable as a span in a TextView.
package cn.nekocode.badge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class BadgeDrawable extends Drawable {
    public static final int TYPE_NUMBER = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int badgeColor;
    private final float textSize;

    private BadgeDrawable(Builder builder) {
        text = String.valueOf(builder.number);
        badgeColor = builder.badgeColor;
        textSize = builder.textSize;
        paint.setTextSize(textSize);
        int width = (int) (paint.measureText(text) + textSize);
        setBounds(0, 0, Math.max(width, (int) (textSize * 1.4f)), (int) (textSize * 1.4f));
    }

    public SpannableString toSpannable() {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ImageSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        paint.setColor(badgeColor);
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), rect.centerY() + textSize / 3, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int number;
        private int badgeColor = 0xffcc3333;
        private float textSize = 30f;

        /**
         * The type is ignored in this stub, which always draws the number; the Badge library uses
         * it to choose which of its badge layouts to draw.
         */
        public Builder type(int type) {
            return this;
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        public Builder badgeColor(int color) {
            this.badgeColor = color;
            return this;
        }

        public Builder textSize(float size) {
            this.textSize = size;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}
