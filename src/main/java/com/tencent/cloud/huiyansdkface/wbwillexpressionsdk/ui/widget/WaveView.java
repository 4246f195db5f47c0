/*
 * Draws a mirrored row of rounded bars in a wave shape, with heights scaled by a level value.
 * initView loads the base pattern into heights. updateAmplitude rewrites heights from the pattern
 * and level, while reset and resetWave restore the pattern and schedule a redraw. These methods
 * and onDraw are synchronized on the view, so heights can change from another thread while
 * drawing.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class WaveView extends View {

    //max bar height
    private int maxHeight = 12;

    //min bar height
    private int minHeight = 2;

    private int defaultBarWidth = 4;

    private int barWidth;

    private int barSpacing;

    /**
     * Base pattern of 18 heights, measured in bar-width units. onDraw uses only the first 9 and
     * mirrors them around the center.
     */
    private int barHeights[] = {minHeight, 4, minHeight, 4, 3, 5, 7, 9, maxHeight, 9, 7, 3, 4, 3, 4, minHeight, 4, minHeight};

    private Paint paint;

    private RectF rect = new RectF();

    private LinkedList<Integer> pendingHeights = new LinkedList<>();

    /**
     * Heights read by onDraw. After initView it has the same length as barHeights.
     */
    LinkedList<Integer> heights = new LinkedList<>();

    public float level = 0.8f;

    private static void copyHeights(List list, int[] values) {
        list.clear();

        for(int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }

    }

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public WaveView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setColor(0xFF5065FF);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        copyHeights(heights, barHeights);
        barWidth = defaultBarWidth;
        // Spacing is twice the bar width, which gives 8 px with the default width of 4.
        barSpacing = defaultBarWidth * 2;
    }


    public final synchronized void updateAmplitude() {
        // Example with level 0.8: threshold = 2 + round(0.8*10) = 10. Bars under 10 are scaled by
        // 1.8 and truncated (4 becomes 7, 9 becomes 16), while 12 stays 12, so smaller bars can
        // outgrow the tallest one. No redraw is requested here.
        int threshold = minHeight + Math.round(level * (maxHeight - minHeight));
        for(int i = 0; i < heights.size(); i++) {
            if(barHeights[i] < threshold) {
                heights.set(i, (int) (barHeights[i]*(1+level)));
            }else{
                heights.set(i, barHeights[i]);
            }
        }
    }

    public final synchronized void reset() {
        pendingHeights.clear();
        copyHeights(heights, barHeights);
        postInvalidate();
    }

    public final synchronized void resetWave(){
        pendingHeights.clear();
        copyHeights(heights,barHeights);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        int bigCenterX = totalWidth / 2;
        int bigCenterY = totalHeight / 2;
        // Each pass draws bar i to the right of center and its mirror to the left. With width 4
        // and spacing 8, bar i spans cx+4+12i to cx+8+12i, and a height of 12 units becomes 48 px
        // centred on cy.
        for (int i = 0; i < heights.size() / 2; i++) {
            rect.left = bigCenterX + barSpacing / 2 + i * barWidth + i * barSpacing;
            rect.top = bigCenterY - heights.get(i) * barWidth / 2;
            rect.right = rect.left + barWidth;
            rect.bottom = bigCenterY + heights.get(i) * barWidth / 2;
            canvas.drawRoundRect(rect, 6, 6, paint);
            // The mirror's right edge sits the same distance left of center, so the two innermost
            // bars are exactly barSpacing apart.
            rect.right = bigCenterX - (barSpacing / 2 + i * barWidth + i * barSpacing);
            rect.left = rect.right - barWidth;
            rect.top = bigCenterY - heights.get(i) * barWidth / 2;
            rect.bottom = bigCenterY + heights.get(i) * barWidth / 2;
            canvas.drawRoundRect(rect, 6, 6, paint);
        }
    }
}
