/*
 * Covers how a wall reaches WallActivity: a built-in wall picked in SelectWall's grid, and an own
 * wall built in CreateWall from a photo, a measuring line and a typed length. makeWall chains the
 * activities by hand: CreateWall is built from the intent SelectWall started, CreateWall's result
 * goes back to SelectWall, and SelectWall's result goes to WallActivity. The checks read
 * WallActivity's statics (roomRatio, wallSize, wallFrame, wallsDirectory, appDatabase), picture
 * labels, and the saved file and its row.
 */
package com.veldanor.veldanorApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.veldanor.veldanorApp.database.RoomPicture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A built-in wall from SelectWall, and an own wall made in CreateWall.
 */
public class WallSelectionTest extends WallScreen {

    /**
     * SelectWall, New wall, a photo, the line at half the photo's width, a length, Save.
     */
    private CreateWall makeWall(String length, boolean inches) throws Exception {
        SelectWall select = openSelectWall();
        // New wall starts CreateWall for a result, and peek reads that start without consuming it.
        select.findViewById(R.id.newWallBtn).performClick();
        Intent createIntent = shadowOf(select).peekNextStartedActivityForResult().intent;
        CreateWall create = Robolectric.buildActivity(CreateWall.class, createIntent).setup().get();
        // The photo is fed as the answer to the start that CreateWall made during setup.
        answer(create, Activity.RESULT_OK, new Intent().setData(photo(400, 300, Color.GREEN)));
        waitFor(() -> ((ImageView) create.findViewById(R.id.wall_photo)).getDrawable() != null);
        Rect photo = CreateWall.getWallLocation();
        // The line is set to half the photo's width. A length of 150 cm therefore gives a whole
        // wall of about 300 cm.
        create.findViewById(R.id.line).getLayoutParams().width = photo.width() / 2;
        ((EditText) create.findViewById(R.id.lengthET)).setText(length);
        // The unit radio button decides whether the length is read as cm or as inches.
        create.findViewById(inches ? R.id.inRB : R.id.cmRB).performClick();
        create.findViewById(R.id.saveBtn).performClick();
        // CreateWall finishes only when it accepts the length. Otherwise nothing is passed back
        // and the activity is returned for checks.
        if (create.isFinishing()) {
            // CreateWall's result goes to SelectWall first, and then SelectWall hands its own
            // result to WallActivity.
            answer(select, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
            handBack(select);
            waitFor(() -> WallActivity.wallSize[0] > 0);
        }
        return create;
    }

    @Test
    public void builtInWallIsShownWithItsRatioAndZoom() throws Exception {
        chooseWall(7);
        ImageView wall = activity.findViewById(R.id.wall);
        // Wall 7's ratio is 70 / 0.19968 ≈ 350.56, the same value the picture labels are computed
        // from.
        assertEquals(70 / 0.199681788682938, WallActivity.roomRatio, 1e-9);
        assertTrue(WallActivity.wallFrame.mAllowZoom);
        // The mask clears the two lowest bits of each colour channel, so the pixel matches the HSV
        // colour with hue 7 × 12 while small channel differences are ignored.
        assertEquals(Color.HSVToColor(new float[]{7 * 12, 0.35f, 0.85f}) & 0xFFFCFCFC,
                WallScreen.draw(wall).getPixel(wall.getWidth() / 2, wall.getHeight() / 2) & 0xFFFCFCFC);
        click(R.id.pictureBtn);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Once a wall is shown, Picture opens a chooser instead of the dialog.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    /**
     * Labels follow the wall: same picture, new wall's ratio; back on the first wall, as before.
     */
    @Test
    public void anotherWallKeepsThePicturesAndRecomputesTheirLabels() throws Exception {
        chooseWall(5);
        double firstRatio = WallActivity.roomRatio;
        FrameLayout picture = addPicture(photo(300, 200, Color.RED));
        String onFirst = label(picture);
        chooseWall(9);
        // Switching walls keeps the same picture view in the wall frame.
        assertSame(activity.findViewById(R.id.wall_frame), picture.getParent());
        int width = width(label(picture));
        // The label width scales by the ratio of the new wall to the old one, within one unit.
        assertEquals(width(onFirst) * WallActivity.roomRatio / firstRatio, width, 1);
        assertTrue(width != width(onFirst));
        chooseWall(5);
        // Back on the first wall, the label is exactly as it was.
        assertEquals(onFirst, label(picture));
    }

    @Test
    public void backFromSelectWallKeepsNoWall() throws Exception {
        SelectWall select = openSelectWall();
        // Back on SelectWall leaves WallActivity with no wall: zoom stays off and Picture still
        // asks for one.
        select.onBackPressed();
        handBack(select);
        assertFalse(WallActivity.wallFrame.mAllowZoom);
        click(R.id.pictureBtn);
        assertEquals(activity.getString(R.string.dia_wall_first), dialogMessage());
    }

    @Test
    public void ownWallIsSavedShownAndListed() throws Exception {
        makeWall("150", false);
        // 150 cm across half the photo makes the whole wall about 300 cm.
        assertEquals(300, WallActivity.roomRatio, 2);
        File[] saved = WallActivity.wallsDirectory.listFiles();
        assertEquals(1, saved.length);
        // The row is found by the saved file's name.
        RoomPicture row = WallActivity.appDatabase.getRoomPictureDAO().getRoom(saved[0].getName());
        assertTrue(row.getIsUserPicture());
        // With the cm button chosen, the stored display unit is true.
        assertTrue(row.getDisplayUnit());
        assertEquals(150, row.getRealWidth(), 0);

        FrameLayout picture = addPicture(photo(200, 100, Color.RED));
        tap(picture, 0.1f, 0.5f);
        click(R.id.pictureBtn);
        type(R.id.widthET, "60");
        assertTrue(label(picture), label(picture).startsWith("60 x "));
        // Tapping bare wall leaves edit mode before the wall list is opened again.
        tap(activity.findViewById(R.id.wall_frame), 0.02f, 0.98f);

        SelectWall select = openSelectWall();
        GridView grid = select.findViewById(R.id.wall_grid);
        // 30 built-in walls plus the own wall. Position 30 is the last item, the own wall.
        assertEquals(31, grid.getAdapter().getCount());
        grid.performItemClick(null, 30, 30);
        // The result carries the own wall file's absolute path under key_user_wall.
        assertEquals(saved[0].getAbsolutePath(), shadowOf(select).getResultIntent().getStringExtra(activity.getString(R.string.key_user_wall)));
        handBack(select);
        assertEquals(300, WallActivity.roomRatio, 2);
    }

    /**
     * The handle pressed away from the line's left edge moves the line with the finger; dragged
     * onto that edge in the same gesture, it resizes the line.
     */
    @Test
    public void lineHandleMovesAndResizesTheLineInOneGesture() {
        // CreateWall is built alone, with no photo, just to drive the line and its handle.
        CreateWall create = Robolectric.buildActivity(CreateWall.class).setup().get();
        View line = create.findViewById(R.id.line);
        View handle = create.findViewById(R.id.line_handle);
        int width = line.getLayoutParams().width;
        float[] middle = at(line, 0.5f, 0.5f);
        float[] right = {middle[0] + 100, middle[1]};
        touch(line, MotionEvent.ACTION_DOWN, middle);
        touch(line, MotionEvent.ACTION_MOVE, right);
        touch(line, MotionEvent.ACTION_UP, right);
        // Dragging the line itself moves it 100 px to the right.
        assertEquals(100, line.getTranslationX(), 0.5);

        float[] start = at(handle, 0.5f, 0.5f);
        touch(handle, MotionEvent.ACTION_DOWN, start);
        touch(handle, MotionEvent.ACTION_MOVE, new float[]{start[0] + 10, start[1]});
        touch(handle, MotionEvent.ACTION_MOVE, new float[]{start[0] + 20, start[1]});
        // Two handle moves of 10 px shift the line by 20 more, to 120, while its width is
        // unchanged.
        assertEquals(120, line.getTranslationX(), 0.5);
        assertEquals(width, line.getLayoutParams().width);
        // The line's left edge in screen coordinates, taken after the moves.
        float[] edge = at(line, 0, 0.5f);
        touch(handle, MotionEvent.ACTION_MOVE, edge);
        touch(handle, MotionEvent.ACTION_UP, edge);
        // Moving the handle onto that edge within the same gesture widens the line.
        assertTrue(line.getLayoutParams().width > width);
    }

    @Test
    public void ownWallInInchesSwitchesTheUnitAndKeepsItAtNextStart() throws Exception {
        makeWall("59", true);
        // Worked example: 59 in across half the photo gives 118 in ≈ 299.7 cm, within 2 of 300.
        assertEquals(300, WallActivity.roomRatio, 2);
        FrameLayout picture = addPicture(photo(200, 100, Color.RED));
        // The labels and both unit fields switch to inches.
        assertTrue(label(picture), label(picture).endsWith(" in"));
        assertEquals("in", buttonText(activity, R.id.unitWidthTV));
        assertEquals("in", buttonText(activity, R.id.unitHeightTV));

        // Forcing cm in the static before the relaunch shows that inches are restored from what
        // was stored, not from the static left over.
        WallActivity.jeCm = true;
        launch();
        assertFalse(WallActivity.jeCm);
    }

    @Test
    public void emptyOrZeroLengthSavesNothing() throws Exception {
        CreateWall create = makeWall("", false);
        // An empty length keeps CreateWall open and shows the no_length toast.
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.no_length), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.lengthET)).setText("0");
        // A length of 0 is refused the same way.
        create.findViewById(R.id.saveBtn).performClick();
        assertFalse(create.isFinishing());
        assertEquals(0, WallActivity.wallsDirectory.listFiles().length);
        // No file is saved and no row is added, so the 30 seeded rows remain.
        assertEquals(30, WallActivity.appDatabase.getRoomPictureDAO().getRooms().size());
    }

    @Test
    public void wallWithoutRowShowsWarning() throws Exception {
        // The click leaves a start for a result pending, for answer below to consume.
        click(R.id.wallBtn);
        // A wall file in the walls directory that has no database row.
        File lost = new File(WallActivity.wallsDirectory, "lost_wall");
        android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(lost));
        // The result marks the wall as not built-in and gives the file's path.
        answer(activity, Activity.RESULT_OK, new Intent()
                .putExtra(activity.getString(R.string.key_app_wall), false)
                .putExtra(activity.getString(R.string.key_user_wall), lost.getAbsolutePath()));
        // A file without a row shows the warning dialog, and roomRatio ends at 200.
        assertEquals(activity.getString(R.string.warning_text), dialogMessage());
        assertEquals(200, WallActivity.roomRatio, 0);
        assertNotNull(WallActivity.wallFrame);
    }
}
