/*
 * Lets a finger either widen a view by dragging near its left edge or drag the whole view
 * elsewhere. ACTION_DOWN snapshots the touched view's and the target view's RelativeLayout params,
 * the push point and a reference point. Each ACTION_MOVE then classifies the raw touch position
 * against the target's screen position. A LEFT hit rescales the snapshotted width by the squared
 * ratio of the push point's distance to the reference point and shifts the left margin; any other
 * position translates the target by the pointer's movement.
 */
package com.veldanor.veldanorApp.touchClasses;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class OneSideTouchListener implements View.OnTouchListener {

    private static final int INVALID_POINTER_ID = -1;

    private Point mViewCenter, pushPoint;
    private Button btnMove;
    private View mView;
    /**
     * Values captured at ACTION_DOWN, so each resize is computed from the gesture's start rather
     * than from the previous move.
     */
    private int lastImgWidth, lastImgLeft, lastImgTop, lastPushBtnLeft, lastPushBtnTop, pushImgWidth, pushImgHeight;
    private RelativeLayout.LayoutParams pushBtnLP, imgLP;

    public OneSideTouchListener(View view, Button btn) {
        mView = view;
        btnMove = btn;

        refreshImageCenter();
    }

    private int mActivePointerId = INVALID_POINTER_ID;
    private float mPrevX;
    private float mPrevY;

    /**
     * -1 marks that no sample is stored yet, which disables the small-move filter.
     */
    float lastX = -1;
    float lastY = -1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();

                // Each gesture snapshots the layout params and its start, wherever it begins, so a
                // gesture that moves into or out of the left edge resizes or drags from its own
                // start rather than piling onto the previous move.
                // The casts require both views to sit in a RelativeLayout, otherwise a
                // ClassCastException is thrown.
                pushBtnLP = (RelativeLayout.LayoutParams) v.getLayoutParams();
                imgLP = (RelativeLayout.LayoutParams) mView.getLayoutParams();
                // The touch expressed in the parent's margin space: the touched view's margins
                // plus the event's view-local offset.
                pushPoint = getPushPoint(pushBtnLP, event);

                lastImgWidth = imgLP.width;
                lastImgLeft = imgLP.leftMargin;
                lastImgTop = imgLP.topMargin;

                lastPushBtnLeft = pushBtnLP.leftMargin;
                lastPushBtnTop = pushBtnLP.topMargin;
                pushImgWidth = pushBtnLP.width;
                pushImgHeight = pushBtnLP.height;

                refreshImageCenter();

                mPrevX = event.getX();
                mPrevY = event.getY();
                mActivePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = event.getRawX();
                float curY = event.getRawY();
                Location touchLocation = getTouchLocation(mView, curX, curY);

                if (touchLocation == Location.LEFT) {

                    // Ignore moves of less than 5 pixels
                    if (lastX != -1 && Math.abs(curX - lastX) < 5 && Math.abs(curY - lastY) < 5) {
                        return false;
                    }
                    lastX = curX;
                    lastY = curY;

                    Point imgCenter = mViewCenter;
                    Point lastPushPoint = pushPoint;
                    Point curPushPoint = getPushPoint(pushBtnLP, event);

                    float lastD = getDistance(imgCenter, lastPushPoint);
                    float curD = getDistance(imgCenter, curPushPoint);

                    // Example: distance 100 at down and 120 now gives a rate of 1.44, so width 200
                    // becomes 288 and the left margin moves 17 left (88 / 5 after the int cast).
                    float rate = (curD / lastD);
                    rate = rate * rate;
                    int newImgWidth = (int) (lastImgWidth * rate);

                    float offsetWidth = newImgWidth - lastImgWidth;

                    imgLP.leftMargin = lastImgLeft - (int) offsetWidth / 5;

                    imgLP.width = newImgWidth;
                    mView.setLayoutParams(imgLP);
                } else {
                    // Drag branch: mPrevX and mPrevY are updated after each move, so the deltas
                    // are incremental.
                    int pointerIndex = event.findPointerIndex(mActivePointerId);
                    if (pointerIndex != -1) {
                        float currX = event.getX(pointerIndex);
                        float currY = event.getY(pointerIndex);

                        adjustTranslation(mView, currX - mPrevX, currY - mPrevY);
                        mPrevX = currX;
                        mPrevY = currY;
                    }
                }

                default:
                    break;
        }
        return true;
    }

    private void refreshImageCenter() {
        // Reference point at one fifth of the width from the left edge, on the top edge, in parent
        // coordinates.
        int x = mView.getLeft() + (mView.getWidth() / 5);
        int y = mView.getTop();

        mViewCenter = new Point(x, y);
    }

    private Point getPushPoint(RelativeLayout.LayoutParams lp, MotionEvent event) {
        return new Point(lp.leftMargin + (int) event.getX(), lp.topMargin + (int) event.getY());
    }

    // Distance truncated to two decimal places
    private float getDistance(Point point1, Point point2) {
        // Example: points (0, 0) and (1, 1) give sqrt(2) = 1.41421, stored as 1.41.
        double dis = Math.sqrt((float) ((point1.x - point2.x) * (point1.x - point2.x) + ((point1.y - point2.y) * (point1.y - point2.y))));
        return (int) (dis * 100) / 100.0f;
    }

    /**
     * Rotates start about center by angle degrees; for example, center (0, 0), start (10, 0) and
     * 90 give (0, 10).
     */
    private Point getAnglePoint(Point center, Point start, float angle) {

        float r = getDistance(center, start);
        double a = (angle * Math.PI) / 180;
        double b = Math.acos((start.x - center.x) / r);

        int x = (int) (center.x + r * Math.cos(a + b));
        int y = (int) (center.y + r * Math.sin(a + b));

        return new Point(x, y);
    }

    private void adjustTranslation(View view, float deltaX, float deltaY) {
        float deltaVector[] = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);

    }

    /**
     * The left edge is tested first, so any x within a quarter width of it returns LEFT regardless
     * of y.
     */
    private Location getTouchLocation(View mView, float x, float y) {
        x = Math.round(x);
        y = Math.round(y);

        Location loc = Location.NONE;
        Rect viewLoc = locateView(mView);

        if (isBetween(viewLoc.left, Math.round(x))) {
            loc = Location.LEFT;
        } else if (isBetween(viewLoc.left, Math.round(x)) && isBetween(viewLoc.top, Math.round(y))) {
            loc = Location.TOP_LEFT;
        } else if (isBetween(viewLoc.right, Math.round(x)) && isBetween(viewLoc.top, Math.round(y))) {
            loc = Location.TOP_RIGHT;
        } else if (isBetween(viewLoc.left, Math.round(x)) && isBetween(viewLoc.bottom, Math.round(y))) {
            loc = Location.BOTTOM_LEFT;
        } else if (isBetween(viewLoc.right, Math.round(x)) && isBetween(viewLoc.bottom, Math.round(y))) {
            loc = Location.BOTTOM_RIGHT;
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
     * The tolerance is a quarter of the target's width; for example, width 400 allows plus or
     * minus 100 px.
     */
    private boolean isBetween(int value, int value2) {
        if (value >= value2 - mView.getWidth() / 4 && value <= value2 + mView.getWidth() / 4)
            return true;
        else return false;
    }

    /**
     * Only the top-left corner is filled from the screen position; right and bottom keep Rect's
     * default of 0.
     */
    public Rect locateView(View view) {
        Rect location = new Rect();
        int[] loc_int = new int[2];
        if (view == null)
            return location;
        view.getLocationOnScreen(loc_int);
        location.left = loc_int[0];
        location.top = loc_int[1];
        return location;
    }

    private enum Location {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT, NONE
    }
}
