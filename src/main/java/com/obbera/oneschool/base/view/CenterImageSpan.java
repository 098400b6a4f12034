/*
 * An image span that centers its drawable vertically on the text line: it stretches the line
 * metrics to fit the drawable, then draws the drawable midway between the line's top and bottom.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public CenterImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public CenterImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    /*
     * 重写getSize. (non-Javadoc)
     * 
     * @see
     * android.text.style.ImageSpan#getSize(android.graphics.Paint,
     * java.lang.CharSequence, int, int,
     * android.graphics.Paint.FontMetricsInt)
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // When fm is given, the line metrics are set so the drawable's height fits around the
        // center. For example, a 40 px drawable on a 32 px text line gives distance 20 and a
        // quarter-line of 8, so ascent becomes -28 and descent 12. The drawable's right bound is
        // returned as the width, so its bounds are expected to start at 0.
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // 先记录lineHeight
            int lineHeight = pfm.bottom - pfm.top;
            // 然后计算span长度的一半
            int distance = (rect.bottom - rect.top) / 2;
            // 减掉一般的一般, 就是span移动的距离了
            int dis = distance - lineHeight / 4;

            // 让drawable上下居中
            fm.ascent = -(distance + lineHeight / 4);
            fm.descent = dis;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return rect.right;
    }

    /*
     * 重写draw. (non-Javadoc)
     * @see android.text.style.DynamicDrawableSpan#draw(android.graphics.Canvas,
     * java.lang.CharSequence, int, int, float, int, int, int,
     * android.graphics.Paint)
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        // 计算y方向的位移
        int transY = ((bottom - top) - d.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
