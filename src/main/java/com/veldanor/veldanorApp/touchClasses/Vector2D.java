package com.veldanor.veldanorApp.touchClasses;

import android.graphics.PointF;

/**
 * A 2-D vector, such as the span from the first to the second finger of a pinch.
 */
public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * The signed angle in degrees that turns from onto to, within -180 to 180; positive is
     * clockwise on screen, as View.setRotation turns.
     */
    public static float getAngle(Vector2D from, Vector2D to) {
        double degrees = Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
