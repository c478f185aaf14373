/*
 * Covers WallActivity apart from picture editing: the first screen after launch, Clear, Export
 * with and without the storage permission, the exit dialog, the Room DAO for wall rows, the bitmap
 * crop, and static helpers including NumberUtils. Dialogs are read and answered through
 * ShadowDialog's latest dialog. The database holds 30 seeded wall rows at start, and the row
 * counts below build on that number.
 */
package com.veldanor.veldanorApp;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.karumi.dexter.DexterActivity;
import com.veldanor.veldanorApp.database.RoomPicture;
import com.veldanor.veldanorApp.database.RoomPictureDAO;
import com.veldanor.veldanorApp.touchClasses.NumberUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, Clear, Export, Exit, the wall database and the
 * public helpers.
 */
public class WallActivityTest extends WallScreen {

    /**
     * Presses one button (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL) on the latest
     * AlertDialog. It then runs the main looper so that any work the click listener posts has run
     * before the next assertion.
     */
    private static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void startShowsWallToolbarOnDefaultWallAndSeedsWalls() {
        // Parallel arrays: texts[i] is the expected text of the button ids[i].
        String[] texts = {"Export", "Picture", "Wall", "Clear", "Exit", "Hide"};
        int[] ids = {R.id.exportBTN, R.id.pictureBtn, R.id.wallBtn, R.id.clearBtn, R.id.exitBtn, R.id.hideBtn};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], buttonText(activity, ids[i]));
            assertEquals(View.VISIBLE, activity.findViewById(ids[i]).getVisibility());
        }
        // The rotate button belongs to picture edit mode, so it is hidden on the first screen.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rotateBtn).getVisibility());
        // The window carries the fullscreen flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView wall = activity.findViewById(R.id.wall);
        // The default wall is drawn black at its centre.
        assertEquals(Color.BLACK, draw(wall).getPixel(wall.getWidth() / 2, wall.getHeight() / 2));

        List<RoomPicture> rooms = WallActivity.appDatabase.getRoomPictureDAO().getRooms();
        // Startup has seeded 30 wall rows.
        assertEquals(30, rooms.size());
        // An exact match (delta 0) with the line width that the picture tests divide 70 by.
        assertEquals(0.199681788682938, WallActivity.appDatabase.getRoomPictureDAO().getRoom("wall_7").getLineWidth(), 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The first start stores app_version 1 and cm as the last unit used.
        assertEquals(1, prefs.getFloat("app_version", 0), 0);
        assertTrue(prefs.getBoolean("was_cm_last_used", false));
    }

    @Test
    public void clearRemovesPicturesAndReturnsToStart() throws Exception {
        chooseWall(3);
        addPicture(photo(100, 100, Color.RED));
        addPicture(photo(100, 200, Color.BLUE));
        // Zoom is triggered before Clear, so that the later check shows Clear turned zoom off
        // again.
        ZoomTest.spread(WallActivity.wallFrame, 0.5f, 0.5f);
        click(R.id.clearBtn);
        assertEquals(activity.getString(R.string.dia_clear_message), dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Moves the looper clock one second ahead so that delayed work queued by Clear runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits until the pixel two rows below the wall frame's top, at its middle, is drawn
        // transparent.
        waitFor(() -> draw(WallActivity.wallFrame).getPixel(WallActivity.wallFrame.getWidth() / 2, 2) == Color.TRANSPARENT);

        assertTrue(WallActivity.pictures.isEmpty());
        // Only the wall image is left in the wall frame.
        assertEquals(1, WallActivity.wallFrame.getChildCount());
        assertFalse(WallActivity.wallFrame.mAllowZoom);
        ImageView wall = activity.findViewById(R.id.wall);
        assertEquals(Color.BLACK, draw(wall).getPixel(wall.getWidth() / 2, wall.getHeight() / 2));
        click(R.id.pictureBtn);
        // After Clear the app is back to having no wall, so Picture asks for one again.
        assertEquals(activity.getString(R.string.dia_wall_first), dialogMessage());
    }

    @Test
    public void exportNeedsWallAndPicture() throws Exception {
        click(R.id.exportBTN);
        assertEquals(activity.getString(R.string.dia_wall_and_picture), dialogMessage());
        chooseWall(3);
        click(R.id.exportBTN);
        // With a wall but no picture, Export still shows the same dialog as with nothing at all.
        assertEquals(activity.getString(R.string.dia_wall_and_picture), dialogMessage());
    }

    @Test
    public void exportWritesCroppedWallPicture() throws Exception {
        // The permission is granted beforehand, so Export writes the file within the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseWall(3);
        addPicture(photo(100, 100, Color.RED));
        click(R.id.exportBTN);

        // The export folder is VeldaNor inside the shadow external Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VeldaNor");
        File[] exported = folder.listFiles();
        assertEquals(1, exported.length);
        // The name is wall_picture_ followed by two groups of six digits and .png.
        assertTrue(exported[0].getName().matches("wall_picture_\\d{6}_\\d{6}\\.png"));
        Bitmap image;
        try (FileInputStream in = new FileInputStream(exported[0])) {
            image = BitmapFactory.decodeStream(in);
        }
        // The frame's empty band above and below the wall is cropped away.
        ImageView wall = activity.findViewById(R.id.wall);
        // The crop keeps the wall's full width and a height of three quarters of it, within one
        // pixel.
        assertEquals(wall.getWidth(), image.getWidth());
        assertEquals(wall.getWidth() * 3 / 4, image.getHeight(), 1);
        // The red picture shows 25 pixels below the image's centre.
        assertEquals(Color.RED, image.getPixel(image.getWidth() / 2, image.getHeight() / 2 + 25));
        assertEquals(activity.getString(R.string.dia_export_message), dialogMessage());
    }

    @Test
    public void exportWithoutPermissionWritesNothing() throws Exception {
        chooseWall(3);
        addPicture(photo(100, 100, Color.RED));
        click(R.id.exportBTN);
        // Without the permission, Export starts DexterActivity. The test builds that activity from
        // the started intent and answers with a denial.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, asked).setup().get();
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("VeldaNor need write storage permission to export your work.", ShadowToast.getTextOfLatestToast());
        // After the denial the toast explains why, and the folder is never created.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VeldaNor").exists());
    }

    @Test
    public void exitDialogOnBackCancelsOrExits() {
        // Back opens the exit dialog. Its negative button closes the dialog and leaves the
        // activity running.
        activity.onBackPressed();
        assertEquals("Do you want to exit, or minimize the app?", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // The Exit button opens the same kind of dialog with a neutral Minimize button, and its
        // positive button finishes the activity.
        click(R.id.exitBtn);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Minimize", ((AlertDialog) exit).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallDatabaseAddsFindsUpdatesAndDeletes() {
        RoomPictureDAO dao = WallActivity.appDatabase.getRoomPictureDAO();
        RoomPicture own = new RoomPicture("own.jpg", true, 0.5, 150, 10, 20);
        own.setDisplayUnit(false);
        dao.addRoom(own);
        RoomPicture stored = dao.getRoom("own.jpg");
        // The added row gets an id greater than 30 and keeps its display unit and its last
        // constructor value as posY.
        assertTrue(stored.getUuid() > 30);
        assertFalse(stored.getDisplayUnit());
        assertEquals(20, stored.getPosY(), 0);

        stored.setRealWidth(200);
        // updateRoom writes the changed real width back to the same row.
        dao.updateRoom(stored);
        assertEquals(200, dao.getRoom("own.jpg").getRealWidth(), 0);
        // 30 seeded rows plus the added one.
        assertEquals(31, dao.getRooms().size());

        dao.deleteRoom(stored);
        assertNull(dao.getRoom("own.jpg"));
        // A null name finds nothing rather than failing.
        assertNull(dao.getRoom(null));
        // After the delete, the count is back to the 30 seeded rows.
        assertEquals(30, dao.getRooms().size());
    }

    @Test
    public void cropTrimsEmptyEdgesDownToOneRow() {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so only these red pixels count as
        // content.
        for (int y = 10; y < 60; y++) {
            bitmap.setPixel(5, y, Color.RED);
            bitmap.setPixel(94, y, Color.RED);
        }
        Bitmap cropped = WallActivity.crop(bitmap);
        // Worked example: red columns at x 5 and 94 give a width of 94 − 5 + 1 = 90, and rows 10
        // to 59 give a height of 59 − 10 + 1 = 50.
        assertEquals(90, cropped.getWidth());
        assertEquals(50, cropped.getHeight());

        Bitmap line = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        line.setPixel(7, 12, Color.RED);
        Bitmap dot = WallActivity.crop(line);
        // A single opaque pixel crops to a 1 x 1 bitmap that keeps its colour.
        assertEquals(1, dot.getWidth());
        assertEquals(1, dot.getHeight());
        assertEquals(Color.RED, dot.getPixel(0, 0));
    }

    @Test
    public void helpersNameExportsAndFindResources() {
        assertTrue(WallActivity.generateExportImageName().matches("wall_picture_\\d{6}_\\d{6}\\.png"));
        assertEquals(R.drawable.wall_7, WallActivity.getResourceId("wall_7", "drawable", activity.getPackageName()));
        // getResourceId returns 0 when no resource has that name, as here with wall_30.
        assertEquals(0, WallActivity.getResourceId("wall_30", "drawable", activity.getPackageName()));
    }

    @Test
    public void numberUtilsCompareWithinEpsilonAndClamp() {
        // A difference of 0.0009 counts as equal and 0.002 does not, so the default tolerance lies
        // between the two.
        assertTrue(NumberUtils.isEqual(0.1f, 0.1009f));
        assertFalse(NumberUtils.isEqual(0.1f, 0.102f));
        // NaN equals NaN, and infinity equals infinity.
        assertTrue(NumberUtils.isEqual(Float.NaN, Float.NaN));
        assertTrue(NumberUtils.isEqual(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
        // The third argument is the tolerance: a difference of 0.5 is outside 0.1.
        assertFalse(NumberUtils.isEqual(1.0, 1.5, 0.1));
        // The expected results fit max(first, min(second, third)). For example, clamp(4, 2, 3) =
        // max(4, min(2, 3)) = 4, so the first bound wins when the bounds cross.
        assertEquals(5, NumberUtils.clamp(1, 5, 9));
        assertEquals(1f, NumberUtils.clamp(1f, 5f, -3f), 0);
        assertEquals(4L, NumberUtils.clamp(4L, 2L, 3L));
    }
}
