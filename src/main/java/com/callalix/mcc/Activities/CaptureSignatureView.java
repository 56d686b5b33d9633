package com.callalix.mcc.Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.callalix.mcc.Interfaces.SignatureEventListener;
import com.callalix.mcc.pdf.PublicFunction;

/**
 * A signature drawn by touch. getBase64String gives it as a PNG in Base64, as the other signature
 * code makes it.
 */
public class CaptureSignatureView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private SignatureEventListener listener;
    private boolean isEmpty = true;

    public CaptureSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
    }

    public void addEventListener(SignatureEventListener listener) {
        this.listener = listener;
    }

    public boolean isEpmty() {
        return isEmpty;
    }

    public void ClearCanvas() {
        path.reset();
        isEmpty = true;
        invalidate();
        if (listener != null) {
            listener.onSignatureClear();
        }
    }

    public String getBase64String() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return PublicFunction.getBase64String(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                if (isEmpty && listener != null) {
                    listener.onSignatureStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                isEmpty = false;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
