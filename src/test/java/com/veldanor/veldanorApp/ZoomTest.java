package com.veldanor.veldanorApp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two fingers on the wall zoom it once a wall is chosen, one finger pans it, and
 * two fingers on a picture scale the picture.
 */
public class ZoomTest extends WallScreen {

    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Two fingers from 10% left and right of the point (fx, fy) of the view to three times as far.
     */
    static void spread(View view, float fx, float fy) {
        float[] left = at(view, fx - 0.1f, fy);
        float[] right = at(view, fx + 0.1f, fy);
        float[] farLeft = at(view, fx - 0.3f, fy);
        float[] farRight = at(view, fx + 0.3f, fy);
        touch(view, MotionEvent.ACTION_DOWN, left);
        touch(view, SECOND_DOWN, left, right);
        touch(view, MotionEvent.ACTION_MOVE, at(view, fx - 0.2f, fy), at(view, fx + 0.2f, fy));
        touch(view, MotionEvent.ACTION_MOVE, farLeft, farRight);
        touch(view, SECOND_UP, farLeft, farRight);
        touch(view, MotionEvent.ACTION_UP, farLeft);
    }

    private int topPixel() {
        Bitmap frame = draw(WallActivity.wallFrame);
        return frame.getPixel(frame.getWidth() / 2, 2);
    }

    @Test
    public void wallDoesNotZoomBeforeAWallIsChosen() {
        Bitmap before = draw(WallActivity.wallFrame);
        spread(WallActivity.wallFrame, 0.5f, 0.5f);
        assertTrue(before.sameAs(draw(WallActivity.wallFrame)));
    }

    @Test
    public void spreadZoomsTheWallAndOneFingerPansIt() throws Exception {
        chooseWall(7);
        // The wall is wider than the frame's shape: above it the frame is empty.
        assertEquals(Color.TRANSPARENT, topPixel());
        spread(WallActivity.wallFrame, 0.5f, 0.5f);
        assertNotEquals(Color.TRANSPARENT, topPixel());

        float[] start = at(WallActivity.wallFrame, 0.5f, 0.3f);
        touch(WallActivity.wallFrame, MotionEvent.ACTION_DOWN, start);
        touch(WallActivity.wallFrame, MotionEvent.ACTION_MOVE, at(WallActivity.wallFrame, 0.5f, 0.9f));
        touch(WallActivity.wallFrame, MotionEvent.ACTION_UP, at(WallActivity.wallFrame, 0.5f, 0.9f));
        assertEquals(Color.TRANSPARENT, topPixel());
    }

    @Test
    public void spreadOnPictureScalesThePictureNotTheWall() throws Exception {
        chooseWall(7);
        FrameLayout picture = addPicture(photo(400, 300, Color.BLUE));
        String before = label(picture);
        spread(picture, 0.5f, 0.5f);
        assertTrue(picture.getScaleX() > 1.5f);
        assertEquals(picture.getScaleX(), picture.getScaleY(), 1e-6);
        assertNotEquals(before, label(picture));
        assertEquals(Color.TRANSPARENT, topPixel());
    }
}
