/*
 * A two-finger scale detector that ZoomLayout feeds with touches. onTouchEvent takes the span
 * vector and focus from the first two pointers, then calls onScaleBegin, onScale or onScaleEnd on
 * the constructor's listener. mInProgress chooses between beginning and scaling.
 */
package com.veldanor.veldanorApp.touchClasses;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detects a two-finger gesture on a view and reports its focus, span and scale factor. The scale
 * factor is measured from the span at which onScale last returned true, or from the start of the
 * gesture while onScale returns false.
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScaleBegin(View view, ScaleGestureDetector detector);

        boolean onScale(View view, ScaleGestureDetector detector);

        void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            // Returning false keeps mPrevSpan at the start span, so the factor keeps measuring
            // from the gesture's start.
            return false;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }

    private final OnScaleGestureListener mListener;
    private boolean mInProgress;
    private float mFocusX;
    private float mFocusY;
    private float mPrevSpan;
    private final Vector2D mCurrentSpanVector = new Vector2D();

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Any finger lifting, even one of three, ends the gesture.
        if (mInProgress && (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            mInProgress = false;
            mListener.onScaleEnd(view, this);
            return true;
        }
        if (event.getPointerCount() < 2) {
            return false;
        }
        // The first two fingers make the gesture.
        mCurrentSpanVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        mFocusX = (event.getX(0) + event.getX(1)) / 2;
        mFocusY = (event.getY(0) + event.getY(1)) / 2;
        // A false onScaleBegin leaves the gesture idle, and it is tried again on the next
        // two-finger move.
        if (!mInProgress && (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE)) {
            mPrevSpan = mCurrentSpanVector.length();
            mInProgress = mListener.onScaleBegin(view, this);
        } else if (mInProgress && action == MotionEvent.ACTION_MOVE && mListener.onScale(view, this)) {
            // Example: a span from 100 to 120 gives 1.2. If onScale returns true, 120 becomes the
            // reference, so a move to 132 gives 1.1.
            mPrevSpan = mCurrentSpanVector.length();
        }
        return true;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public float getScaleFactor() {
        // Two fingers on one point give span 0, and the factor is then 1.
        return mPrevSpan > 0 ? mCurrentSpanVector.length() / mPrevSpan : 1;
    }

    public Vector2D getCurrentSpanVector() {
        // This is the detector's own vector, which the next event overwrites.
        return mCurrentSpanVector;
    }
}
