// Stand-in: bullet span of the document reader SDK's help screen (not served from Maven Central).
package com.ralnevio.documentreader.api;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Draws a filled circle of the given radius and colour before the first line of the span and
 * indents the text by the circle plus the gap.
 */
public class BulletSpanWithRadius implements LeadingMarginSpan {
    private final int bulletRadius;
    private final int gapWidth;
    private final int color;

    public BulletSpanWithRadius(int bulletRadius, int gapWidth, int color) {
        this.bulletRadius = bulletRadius;
        this.gapWidth = gapWidth;
        this.color = color;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 2 * bulletRadius + gapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (((Spanned) text).getSpanStart(this) != start) return;
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x + dir * bulletRadius, (top + bottom) / 2f, bulletRadius, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
