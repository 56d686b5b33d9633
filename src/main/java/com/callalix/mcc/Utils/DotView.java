/*
 * Custom view that draws a vertical column of filled dots in the primary colour, centred
 * horizontally and spaced evenly down its height.
 */
package com.callalix.mcc.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.callalix.mcc.R;

public class DotView extends View {
    Context mContext;
    private Paint mPaint;

    public DotView(Context context) {
        super(context);

        // Must be assigned before init(), which reads it to resolve the colour.
        mContext = context;

        init();
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();

    }

    private void init () {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth( 3);
        mPaint.setColor( ContextCompat.getColor( mContext, R.color.colorPrimary));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float bottom = getHeight();
        float radius = getWidth()/2;
        float diameter = Util.dpToPx( mContext, 3);
        float dotRadius = diameter/2;

        // The step is 1.5 diameters: if dpToPx returns 6, the step is 9, so a height of 100 fits
        // 11 dots, the first at (100-99)/2+3 = 3.5 and the last at 93.5, centring the column.
        int dotCount = (int) ( getHeight() / (diameter + dotRadius));

        float firstDotY = (getHeight() - (dotCount * (diameter + dotRadius))) /2 + dotRadius;

        float yValue = firstDotY;

        for( int i=0; i < dotCount; i++){
            if (yValue >= bottom - diameter) {
                break;
            }

            canvas.drawCircle( radius, yValue, dotRadius, mPaint);

            yValue += diameter + dotRadius;
        }
    }

}
