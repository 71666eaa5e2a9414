/*
 * Clickable text span that forwards clicks to an optional listener and draws its text in the given
 * colour, without underline, on a fixed light background.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    private final View.OnClickListener listener;

    public String color;

    public LinkSpan(View.OnClickListener listener, String color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public final void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // color must be accepted by Color.parseColor, for example "#2196F3", and it is parsed
        // again on every redraw.
        ds.setColor(Color.parseColor(color));
        ds.setUnderlineText(false);
        ds.bgColor = Color.parseColor("#fafafa");
    }
}
