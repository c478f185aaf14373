package com.veldanor.veldanorApp.touchClasses;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame of the wall and its pictures. While mAllowZoom is true, two fingers on the wall zoom the
 * whole content and one finger pans it; a finger on a picture moves that picture instead. A single
 * tap that no picture took goes to the tap listeners.
 */
public class ZoomLayout extends FrameLayout {

    private static final float MAX_SCALE = 5;

    public boolean mAllowZoom = true;

    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private float mScale = 1;
    private float mPanX;
    private float mPanY;
    private float mLastX;
    private float mLastY;
    private final List<OnTapListener> mTapListeners = new ArrayList<>();
    private final GestureDetector mTapDetector;
    private final ScaleGestureDetector mScaleDetector;

    public interface OnTapListener {
        boolean onTap(ZoomLayout view, TapInfo info);
    }

    public static class TapInfo {
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (OnTapListener listener : mTapListeners) {
                    listener.onTap(ZoomLayout.this, new TapInfo());
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(View view, ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void addOnTapListener(OnTapListener listener) {
        mTapListeners.add(listener);
    }

    public void setScale(float scale) {
        setScale(scale, true);
    }

    /**
     * Zooms about the centre of the frame; scale 1 shows the whole content unmoved.
     */
    public void setScale(float scale, boolean animate) {
        if (!animate) {
            zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(mScale, scale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((float) animation.getAnimatedValue(), getWidth() / 2f, getHeight() / 2f);
            }
        });
        animator.start();
    }

    /**
     * Scales the content about the focus point, then keeps the content covering the frame.
     */
    private void zoomTo(float scale, float focusX, float focusY) {
        float newScale = NumberUtils.clamp(1f, MAX_SCALE, scale);
        mPanX = focusX - (focusX - mPanX) * newScale / mScale;
        mPanY = focusY - (focusY - mPanY) * newScale / mScale;
        mScale = newScale;
        panBy(0, 0);
    }

    private void panBy(float dx, float dy) {
        mPanX = NumberUtils.clamp(getWidth() * (1 - mScale), 0f, mPanX + dx);
        mPanY = NumberUtils.clamp(getHeight() * (1 - mScale), 0f, mPanY + dy);
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate(mPanX, mPanY);
        mMatrix.invert(mInverse);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * The children see touches in the content's own, unzoomed coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        MotionEvent inContent = MotionEvent.obtain(event);
        inContent.transform(mInverse);
        boolean handled = super.dispatchTouchEvent(inContent);
        inContent.recycle();
        return handled;
    }

    /**
     * Reached only by touches that no picture took: taps, zoom and pan of the wall.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent onFrame = MotionEvent.obtain(event);
        onFrame.transform(mMatrix);
        mTapDetector.onTouchEvent(onFrame);
        if (mAllowZoom) {
            mScaleDetector.onTouchEvent(this, onFrame);
            int action = onFrame.getActionMasked();
            // After a finger lifts, the pan goes on from the finger that stays.
            int index = action == MotionEvent.ACTION_POINTER_UP && onFrame.getActionIndex() == 0 ? 1 : 0;
            if (action == MotionEvent.ACTION_MOVE && onFrame.getPointerCount() == 1) {
                panBy(onFrame.getX() - mLastX, onFrame.getY() - mLastY);
            }
            mLastX = onFrame.getX(index);
            mLastY = onFrame.getY(index);
        }
        onFrame.recycle();
        return true;
    }
}
