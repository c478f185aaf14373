/*
 * Base class for the Robolectric tests. It launches WallActivity before each test and tears Glide
 * down after it, and it offers the steps a user takes (clicks, taps, drags, typing, choosing a
 * wall, adding a photo) along with readers for labels, button texts, dialog messages and drawn
 * pixels. Robolectric does not run activities that are started for a result, so answer and
 * handBack take the started intent and feed a result back by hand. Glide loads images on its own
 * threads, which is why waitFor polls while it runs the main looper. NATIVE graphics mode makes
 * draw render real pixels.
 */
package com.veldanor.veldanorApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started from WallActivity, as Android starts it, and the user's steps on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WallScreen {

    /**
     * Set by launch and replaced on each relaunch. Helpers that take no activity argument act on
     * this one.
     */
    protected WallActivity activity;

    @Before
    public void startApp() throws Exception {
        // Statics outlive an activity inside one test process; a new process starts in cm.
        WallActivity.jeCm = true;
        launch();
    }

    @After
    public void stopGlide() {
        // Drops Glide's singleton so that the next test's activity starts with a fresh Glide.
        Glide.tearDown();
    }

    protected void launch() throws Exception {
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(WallActivity.class).setup().get();
        ImageView wall = activity.findViewById(R.id.wall);
        // The default wall's drawable arrives from Glide, so launch returns only once it is set.
        waitFor(() -> wall.getDrawable() != null);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of running the looper and sleeping 10 ms, about three seconds.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last looper run before the final check. A false condition fails the test with "timed
        // out", and any exception from the condition passes through.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    protected static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        // Running the looper after the click lets work that the click posted finish before
        // assertions.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Answers the activity that the wall screen started last, as the host hands a result back.
     */
    protected void answer(Activity from, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the oldest pending start, so each answer matches
        // one start, in order.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // receiveResult delivers the result to the activity's onActivityResult with that start's
        // request code.
        shadowOf(from).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /**
     * Wall, then SelectWall as the host starts it.
     */
    protected SelectWall openSelectWall() {
        click(R.id.wallBtn);
        // peek leaves the start queued, so that handBack can consume it through answer later.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectWall.class, intent).setup().get();
    }

    protected void handBack(SelectWall select) {
        // Passes back whatever result code and intent SelectWall has set, including after back is
        // pressed.
        answer(activity, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Wall, then the wall at this grid position, shown once Glide has loaded it.
     */
    protected void chooseWall(int position) throws Exception {
        SelectWall select = openSelectWall();
        GridView grid = select.findViewById(R.id.wall_grid);
        // The grid position also serves as the item id.
        grid.performItemClick(null, position, position);
        // Resetting wallSize[0] makes the wait below see the new wall's size rather than the
        // previous wall's.
        WallActivity.wallSize[0] = 0;
        handBack(select);
        waitFor(() -> WallActivity.wallSize[0] > 0);
    }

    protected static Uri photo(int width, int height, int color) throws Exception {
        // A solid-colour PNG written to a unique temp file in the app's cache directory.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Picture, then the gallery's answer with this photo; returns the picture's view on the wall.
     */
    protected FrameLayout addPicture(Uri photo) {
        click(R.id.pictureBtn);
        answer(activity, Activity.RESULT_OK, new Intent().setData(photo));
        FrameLayout wallFrame = activity.findViewById(R.id.wall_frame);
        // The newest picture is taken as the wall frame's last child.
        return (FrameLayout) wallFrame.getChildAt(wallFrame.getChildCount() - 1);
    }

    /**
     * Types into a size field and leaves it with Done, as the keyboard does.
     */
    protected void type(int fieldId, String text) {
        EditText field = activity.findViewById(fieldId);
        // Focus comes first, then the text, then Done through onEditorAction, which is where the
        // field's value is applied.
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    protected static String label(FrameLayout pictureView) {
        // Child 2 of a picture view is its size label.
        return ((TextView) pictureView.getChildAt(2)).getText().toString();
    }

    protected static int width(String label) {
        // Worked example: "40 x 25 cm" splits into [40, x, 25, cm], so index 0 is the width and
        // index 2 the height. A non-numeric part throws NumberFormatException.
        return Integer.parseInt(label.split(" ")[0]);
    }

    protected static int height(String label) {
        return Integer.parseInt(label.split(" ")[2]);
    }

    protected static String buttonText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard message view of the latest dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void touch(View target, int action, float[]... points) {
        dispatch(target, action, points);
        idle();
    }

    private static void dispatch(View target, int action, float[]... points) {
        int[] origin = new int[2];
        // Points are given in screen coordinates. Subtracting the root view's screen origin turns
        // them into root-view coordinates.
        target.getRootView().getLocationOnScreen(origin);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Each point becomes one finger pointer with id i, so passing two points makes a
            // two-finger event.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0] - origin[0];
            coords[i].y = points[i][1] - origin[1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The event goes to the root view so that the view hierarchy routes it to the touched
        // view.
        target.getRootView().dispatchTouchEvent(event);
        // The event is recycled once it has been dispatched.
        event.recycle();
    }

    /**
     * The point at (fx, fy) of the view's width and height, on screen.
     */
    protected static float[] at(View view, float fx, float fy) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Worked example: a 400 x 300 view at screen position (100, 200) with fx 0.5 and fy 0.5
        // gives (300, 350).
        return new float[]{location[0] + view.getWidth() * fx, location[1] + view.getHeight() * fy};
    }

    /**
     * Down and up at once: MultiTouchListener counts a click only within 100 ms of wall-clock time.
     */
    protected static void tap(View view, float fx, float fy) {
        float[] point = at(view, fx, fy);
        // No looper run happens between down and up.
        dispatch(view, MotionEvent.ACTION_DOWN, point);
        dispatch(view, MotionEvent.ACTION_UP, point);
        idle();
    }

    protected static Bitmap draw(View view) {
        // The bitmap has the view's current size, so the view must already be laid out with a
        // non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
