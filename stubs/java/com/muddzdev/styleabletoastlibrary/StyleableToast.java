// Stand-in for the StyleableToast 1.x library (not served by any registry): a plain Toast whose
// view shows the text with the background colour, text colour and icon that were set.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    private final Context context;
    private final Toast toast;
    private final String text;
    private int backgroundColor = 0xff555555;
    private int textColor = 0xffffffff;
    private int icon;
    private int alpha = 230;

    public StyleableToast(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.toast = Toast.makeText(context, text, duration);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setIcon(int drawableRes) {
        icon = drawableRes;
    }

    public void setMaxAlpha() {
        alpha = 255;
    }

    public void show() {
        TextView view = new TextView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(40f);
        background.setAlpha(alpha);
        view.setBackground(background);
        view.setTextColor(textColor);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(40, 20, 40, 20);
        view.setCompoundDrawablePadding(20);
        if (icon != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        toast.setView(view);
        toast.show();
    }
}
