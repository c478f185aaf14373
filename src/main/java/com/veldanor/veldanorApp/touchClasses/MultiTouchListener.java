/*
 * Moves, scales and rotates a view from touch input by feeding every event to a two-finger gesture
 * detector. The detector's listener turns each gesture step into a TransformInfo, and move applies
 * it to the view. onTouch handles one-finger drags itself: it tracks the active pointer, hands
 * tracking to the other finger when that one lifts, and pauses dragging while a detector gesture
 * is running. Behaviour depends on which constructor was used. With a Picture, both axes scale,
 * ACTION_DOWN and short taps are left unconsumed, and the picture is told of each change; without
 * one, the pivot follows the gesture focus, only X scales, and the scale is folded into layout
 * width when the gesture ends.
 */
package com.veldanor.veldanorApp.touchClasses;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.veldanor.veldanorApp.CreateWall;
import com.veldanor.veldanorApp.General;
import com.veldanor.veldanorApp.Picture;
import com.veldanor.veldanorApp.WallActivity;

/**
 * Touch listener that translates, scales and rotates the view it is attached to.
 */
@SuppressWarnings("deprecation")
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * Sentinel for no tracked pointer; no pointer has this id, so findPointerIndex returns -1 and
     * ACTION_MOVE then does nothing.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Copied into each TransformInfo; move clamps every scale step between minimumScale and this
     * bound.
     */
    public float maximumScale = 10.0f;
    public float minimumScale;

    public boolean isRotateEnabled;
    public boolean isTranslateEnabled;
    public boolean isScaleEnabled;
    private CreateWall createWall;
    private Picture picture;
    /**
     * Scale that move last applied after clamping; locateView and onScaleEnd read it instead of
     * the view's own scale, and the reset methods set it back to 1.
     */
    private float scaleX, scaleY;
    private int mActivePointerId = INVALID_POINTER_ID;

    private float mPrevX;
    private float mPrevY;
    /**
     * Together with startX and startY, records when and where on screen the gesture began so
     * ACTION_UP can tell a tap from a drag.
     */
    private long lastTouchDown;

    private float startX;
    private float startY;

    /**
     * Most recent TransformInfo built by onScale, replaced on every scale step.
     */
    public TransformInfo transInfo;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * With neither Picture nor CreateWall set, behaves as the non-picture mode but consumes events
     * at the end of onTouch.
     */
    public MultiTouchListener(boolean isRotateEnabled, boolean isTranslateEnabled, boolean isScaleEnabled,
                              float minimumScale) {
        super();
        this.isRotateEnabled = isRotateEnabled;
        this.isTranslateEnabled = isTranslateEnabled;
        this.isScaleEnabled = isScaleEnabled;
        this.minimumScale = minimumScale;
        this.mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
    }

    /**
     * A non-null CreateWall makes onTouch return false for the events that reach its final return.
     */
    public MultiTouchListener(boolean isRotateEnabled, boolean isTranslateEnabled, boolean isScaleEnabled,
                              float minimumScale, CreateWall createWall) {
        super();
        this.isRotateEnabled = isRotateEnabled;
        this.isTranslateEnabled = isTranslateEnabled;
        this.isScaleEnabled = isScaleEnabled;
        this.minimumScale = minimumScale;
        this.createWall = createWall;
        this.mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
    }

    /**
     * A non-null Picture switches move and onScaleEnd to two-axis scaling without baking the
     * width, and lets taps through.
     */
    public MultiTouchListener(boolean isRotateEnabled, boolean isTranslateEnabled, boolean isScaleEnabled,
                              float minimumScale, Picture picture) {
        super();
        this.isRotateEnabled = isRotateEnabled;
        this.isTranslateEnabled = isTranslateEnabled;
        this.isScaleEnabled = isScaleEnabled;
        this.minimumScale = minimumScale;
        this.picture = picture;
        this.mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees each event before the translate check, so scaling and rotation keep
        // working when translation is disabled.
        mScaleGestureDetector.onTouchEvent(view, event);

        if (!isTranslateEnabled)
            return true;

        int action = event.getAction();
        int actionMasked = event.getActionMasked();

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                mPrevX = event.getX();
                mPrevY = event.getY();
                lastTouchDown = System.currentTimeMillis();
                startX = event.getRawX();
                startY = event.getRawY();
                mActivePointerId = event.getPointerId(0);
                // In picture mode the down is left unconsumed, so the view's own click handling
                // still receives it.
                return picture == null;
            }

            case MotionEvent.ACTION_MOVE: {
                // Returns -1 when the tracked pointer is absent from the event, for example after
                // ACTION_CANCEL cleared the id.
                int pointerIndex = event.findPointerIndex(mActivePointerId);
                if (pointerIndex != -1) {
                    float currX = event.getX(pointerIndex);
                    float currY = event.getY(pointerIndex);
                    // While two fingers are scaling, movement arrives through the detector's
                    // deltaX and deltaY in move instead.
                    if (!mScaleGestureDetector.isInProgress())
                        adjustTranslation(view, currX - mPrevX, currY - mPrevY);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (picture != null) {
                    mActivePointerId = INVALID_POINTER_ID;

                    int movedX = (int) (event.getRawX() - startX);
                    int movedY = (int) (event.getRawY() - startY);

                    // A short tap is not consumed so that click handling still works
                    if (System.currentTimeMillis() - lastTouchDown < 100 && Math.abs(movedX) < 10 && Math.abs(movedY) < 10) {
                        return false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Decodes which pointer index is lifting from the packed action bits.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // Picks index 1 if the lifting finger was index 0, otherwise 0, which covers
                    // the two-finger case.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mPrevX = event.getX(newPointerIndex);
                    mPrevY = event.getY(newPointerIndex);
                    // The other finger's point moved onto the screen, as ACTION_UP compares raw
                    // coordinates.
                    startX = event.getRawX() - event.getX() + mPrevX;
                    startY = event.getRawY() - event.getY() + mPrevY;
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;
        }
        // Picture-only or bare listeners consume the event here; a CreateWall-backed listener does
        // not.
        return createWall == null;
    }

    private float getScaleX() {
        return scaleX;
    }

    private float getScaleY() {
        return scaleY;
    }

    public void resetScaleX() {
        scaleX = 1;
    }

    public void resetScaleY() {
        scaleY = 1;
    }

    public void resetScaleXY() {
        scaleX = 1;
        scaleY = 1;
    }

    /**
     * Pivot is moved before scale and rotation are applied, so both happen about the gesture
     * focus; picture mode keeps the existing pivot.
     */
    public void move(View view, TransformInfo info) {

        if (picture == null)
            computeRenderOffset(view, info.pivotX, info.pivotY);

        adjustTranslation(view, info.deltaX, info.deltaY);

        // Assume that scaling still maintains aspect ratio.
        float scale = view.getScaleX() * info.deltaScale;
        float scaleY = view.getScaleY() * info.deltaScale;
        // Example: current scale 9.5 with deltaScale 1.2 gives 11.4, clamped to the default
        // maximum of 10.
        scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
        scaleY = Math.max(info.minimumScale, Math.min(info.maximumScale, scaleY));

        if (picture != null) {
            view.setScaleX(scale);
            view.setScaleY(scaleY);
        } else view.setScaleX(scale);

        // The clamped values are stored even where only X was applied, because locateView and
        // onScaleEnd depend on them.
        this.scaleX = scale;
        this.scaleY = scaleY;

        if (this.picture != null) {
            this.picture.updateTextViewValue();
        }

        // Example: rotation 170 plus a delta of 20 gives 190, which adjustAngle turns into -170.
        float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
        view.setRotation(rotation);
    }

    /**
     * The deltas are in the view's local coordinates; mapping them through the view's matrix,
     * which ignores translation, converts them to parent space, so at scale 2 a 5 px drag moves
     * the view 10 px.
     */
    private void adjustTranslation(View view, float deltaX, float deltaY) {
        float deltaVector[] = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    /**
     * Returns the proposed translations, but keeps an axis at its current translation when the
     * view already reaches more than 24 dp past a wall edge and the delta points further out.
     * Example: view left 30 px beyond the wall with deltaX -3 keeps the X translation unchanged.
     */
    private float[] controlViewBounds(View view, float tx, float ty, float deltaX, float deltaY) {

        float[] translations = {tx, ty};
        Rect wallLocation;
        if (picture != null) {
            wallLocation = WallActivity.getWallLocation();
        } else wallLocation = CreateWall.getWallLocation();
        Rect imageLocation = locateView(view);

        if (imageLocation.left <= wallLocation.left - General.dpToPx(24)) {
            if (deltaX < 0)
                translations[0] = view.getTranslationX();
            if (imageLocation.top <= wallLocation.top - General.dpToPx(24)) {
                if (deltaY < 0)
                    translations[1] = view.getTranslationY();
            } else if (imageLocation.bottom >= wallLocation.bottom + General.dpToPx(24)) {
                if (deltaY > 0)
                    translations[1] = view.getTranslationY();
            }
        } else if (imageLocation.right >= wallLocation.right + General.dpToPx(24)) {
            if (deltaX > 0)
                translations[0] = view.getTranslationX();
            if (imageLocation.top <= wallLocation.top - General.dpToPx(24)) {
                if (deltaY < 0)
                    translations[1] = view.getTranslationY();
            } else if (imageLocation.bottom >= wallLocation.bottom + General.dpToPx(24)) {
                if (deltaY > 0)
                    translations[1] = view.getTranslationY();
            }
        } else {
            if (imageLocation.top <= wallLocation.top - General.dpToPx(24)) {
                if (deltaY < 0)
                    translations[1] = view.getTranslationY();
            } else if (imageLocation.bottom >= wallLocation.bottom + General.dpToPx(24)) {
                if (deltaY > 0)
                    translations[1] = view.getTranslationY();
            }
        }

        return translations;
    }

    /**
     * Changes the pivot without a visible jump: the view's local origin is mapped on screen before
     * and after the change, and the difference is subtracted from the translation.
     */
    public static void computeRenderOffset(View view, float pivotX, float pivotY) {
        // Setting an identical pivot would produce a zero offset, so the work is skipped.
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }

        float[] prevPoint = {0.0f, 0.0f};
        view.getMatrix().mapPoints(prevPoint);

        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        float[] currPoint = {0.0f, 0.0f};
        view.getMatrix().mapPoints(currPoint);

        float offsetX = currPoint[0] - prevPoint[0];
        float offsetY = currPoint[1] - prevPoint[1];

        view.setTranslationX(view.getTranslationX() - offsetX);
        view.setTranslationY(view.getTranslationY() - offsetY);
    }

    /**
     * A null view yields an empty Rect.
     */
    public Rect locateView(View view) {
        Rect location = new Rect();
        int[] loc_int = new int[2];
        if (view == null)
            return location;
        view.getLocationOnScreen(loc_int);
        location.left = loc_int[0];
        location.top = loc_int[1];
        // Size is the measured size times the recorded scale fields, not the view's current scale.
        location.right = location.left + Math.round((view.getMeasuredWidth() * scaleX));
        location.bottom = location.top + Math.round((view.getMeasuredHeight() * scaleY));
        return location;
    }

    /**
     * Classifies a point by its closeness to the view's edges, within 200 px through isBetween;
     * corners are tested before single edges, and NONE means no edge matched.
     */
    private Location getTouchLocation(View mView, float x, float y) {
        x = Math.round(x);
        y = Math.round(y);

        Location loc = Location.NONE;

        Rect viewLoc = locateView(mView);
        if (isBetween(viewLoc.left, Math.round(x)) && isBetween(viewLoc.top, Math.round(y))) {
            loc = Location.TOP_LEFT;
        } else if (isBetween(viewLoc.right, Math.round(x)) && isBetween(viewLoc.top, Math.round(y))) {
            loc = Location.TOP_RIGHT;
        } else if (isBetween(viewLoc.left, Math.round(x)) && isBetween(viewLoc.bottom, Math.round(y))) {
            loc = Location.BOTTOM_LEFT;
        } else if (isBetween(viewLoc.right, Math.round(x)) && isBetween(viewLoc.bottom, Math.round(y))) {
            loc = Location.BOTTOM_RIGHT;
        } else if (isBetween(viewLoc.left, Math.round(x))) {
            loc = Location.LEFT;
        } else if (isBetween(viewLoc.right, Math.round(x))) {
            loc = Location.RIGHT;
        } else if (isBetween(viewLoc.top, Math.round(y))) {
            loc = Location.TOP;
        } else if (isBetween(viewLoc.bottom, Math.round(y))) {
            loc = Location.BOTTOM;
        }
        return loc;
    }

    /**
     * One gesture step: multiplicative scale, added angle in degrees, translation deltas, the
     * pivot to scale about, and the clamp bounds.
     */
    public class TransformInfo {
        public float deltaScale;
        public float deltaAngle;
        public float deltaX;
        public float deltaY;
        public float pivotX;
        public float pivotY;
        public float minimumScale;
        public float maximumScale;
    }

    /**
     * Records the focus point and span vector when a gesture begins, and measures each later step
     * against them.
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mPivotX;
        private float mPivotY;
        private Vector2D mPrevSpanVector = new Vector2D();

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            // Disabled features produce identity values (scale 1, angle 0, shift 0), so move
            // leaves those properties unchanged.
            info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
            info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
            info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;

            transInfo = info;

            move(view, info);
            return false;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {

            if (picture == null) {
                // Bakes the horizontal scale into the layout width; for example, width 300 at
                // scaleX 1.5 becomes 450.
                int width = (int) (view.getLayoutParams().width * getScaleX());
                view.getLayoutParams().width = width;
                view.requestLayout();
                view.invalidate();
                // Scale is reset on both the field and the view so the new width is not scaled a
                // second time.
                resetScaleXY();
                view.setScaleX(1);
            }

        }
    }

    /**
     * Wraps an angle back into [-180, 180] with one adjustment of 360 degrees.
     */
    private static float adjustAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }

        return degrees;
    }

    private static boolean isBetween(int value, float start, float end) {
        if (value >= start && value <= end)
            return true;
        else return false;
    }

    /**
     * True when value lies within 200 of value2, inclusive; for example, 500 against 650 is true
     * and 500 against 701 is false.
     */
    private static boolean isBetween(int value, int value2) {
        if (value >= value2 - 200 && value <= value2 + 200)
            return true;
        else return false;
    }

    private enum Location {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT, NONE
    }

}
