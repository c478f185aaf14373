/*
 * Drives the picture workflow on built-in wall 7 through the WallScreen helpers. Most tests pick
 * the wall, add a generated photo through the Picture button and a hand-fed gallery result, then
 * act on the picture's FrameLayout with taps, drags, typed sizes, buttons and seek bars.
 * Assertions mostly read the picture's size label (child 2, as "W x H cm" or "W x H in"), the
 * toolbar's button texts and the static WallActivity.pictures list. The inch test writes
 * preferences and relaunches before adding its picture.
 */
package com.veldanor.veldanorApp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pictures on a built-in wall, from the gallery's answer on.
 */
public class PictureTest extends WallScreen {

    /**
     * Wall 7 comes first because without a wall the Picture button only shows a dialog, as the
     * first test shows. The 400 x 300 photo gives the 4:3 ratio that later label checks rely on.
     */
    private FrameLayout addPictureOnWall() throws Exception {
        chooseWall(7);
        return addPicture(photo(400, 300, Color.BLUE));
    }

    private FrameLayout select(FrameLayout picture) {
        // Taps at 10% of the width and mid-height, which selects the picture and puts it in edit
        // mode. It returns the same view so that calls can be chained.
        tap(picture, 0.1f, 0.5f);
        return picture;
    }

    @Test
    public void pictureWithoutWallAsksForWallFirst() {
        click(R.id.pictureBtn);
        // With no wall chosen, Picture answers with this dialog instead of opening the gallery.
        assertEquals(activity.getString(R.string.dia_wall_first), dialogMessage());
    }

    @Test
    public void addedPictureShowsCentredInItsRatioWithLabel() throws Exception {
        FrameLayout picture = addPictureOnWall();
        FrameLayout wallFrame = activity.findViewById(R.id.wall_frame);
        // Two children: the wall image and the one new picture.
        assertEquals(2, wallFrame.getChildCount());
        String label = label(picture);
        assertTrue(label, label.matches("\\d+ x \\d+ cm"));
        // The 400 x 300 photo keeps its 4:3 ratio in the label. Worked example for the next check:
        // 70 / 0.19968 ≈ 350.6, and half of that ≈ 175.3, so the label width must fall between 173
        // and 177.
        assertEquals(4 / 3.0, width(label) / (double) height(label), 0.05);
        // Half the wall's real width (70 / 0.19968 cm) at most.
        assertEquals(70 / 0.199681788682938 / 2, width(label), 2);
        // The picture's horizontal middle sits on the wall frame's middle, within one pixel.
        assertEquals(wallFrame.getWidth() / 2f, picture.getLeft() + picture.getWidth() / 2f, 1);
    }

    @Test
    public void unreadablePhotoShowsTheError() throws Exception {
        chooseWall(7);
        click(R.id.pictureBtn);
        // The file URI names a file that does not exist, so the photo cannot be read.
        answer(activity, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.parse("file:///no/photo.png")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong"));
        // Only the wall image is left, so no picture view was added.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.wall_frame)).getChildCount());
    }

    @Test
    public void tapSelectsPictureAndTapOnWallReturnsToWallToolbar() throws Exception {
        FrameLayout first = addPictureOnWall();
        FrameLayout second = addPicture(photo(300, 300, Color.RED));
        select(first);
        assertEquals("Resize", buttonText(activity, R.id.pictureBtn));
        assertEquals("Frame", buttonText(activity, R.id.wallBtn));
        assertEquals("Delete", buttonText(activity, R.id.exitBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rotateBtn).getVisibility());
        // Index 0 is the first picture added. Selecting it turns the toolbar into Resize, Frame
        // and Delete and shows the rotate button.
        assertTrue(WallActivity.pictures.getPicture(0).isInEditMode);

        select(second);
        // Selecting the second picture takes the first out of edit mode, so only one of the two is
        // in edit mode at a time.
        assertFalse(WallActivity.pictures.getPicture(0).isInEditMode);
        assertTrue(WallActivity.pictures.getPicture(1).isInEditMode);

        // In edit mode this button reads Resize and opens the resize menu with the size fields.
        click(R.id.pictureBtn);
        // The height field still has the focus when the picture leaves edit mode.
        activity.findViewById(R.id.heightET).requestFocus();
        // A tap near the wall frame's bottom-left corner. It lands on bare wall because the
        // picture is centred and about half the wall's width.
        tap(activity.findViewById(R.id.wall_frame), 0.02f, 0.98f);
        assertFalse(WallActivity.pictures.isAnyPictureInEditMode());
        assertEquals("Picture", buttonText(activity, R.id.pictureBtn));
        // Leaving edit mode hides the resize menu and the rotate button again, and the toolbar
        // returns to its wall labels.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.resize_menu).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rotateBtn).getVisibility());
    }

    @Test
    public void dragMovesPicture() throws Exception {
        FrameLayout picture = addPictureOnWall();
        // The picture's centre in screen coordinates, the form that touch expects.
        float[] start = at(picture, 0.5f, 0.5f);
        touch(picture, android.view.MotionEvent.ACTION_DOWN, start);
        touch(picture, android.view.MotionEvent.ACTION_MOVE, new float[]{start[0] + 30, start[1] + 20});
        touch(picture, android.view.MotionEvent.ACTION_UP, new float[]{start[0] + 30, start[1] + 20});
        // The translation matches the finger's move of (30, 20) within half a pixel.
        assertEquals(30, picture.getTranslationX(), 0.5);
        assertEquals(20, picture.getTranslationY(), 0.5);
        // Unlike a tap, a drag leaves no picture in edit mode.
        assertFalse(WallActivity.pictures.isAnyPictureInEditMode());
    }

    @Test
    public void typedSizeAppliesAndBadInputKeepsTheOldValue() throws Exception {
        FrameLayout picture = select(addPictureOnWall());
        String before = label(picture);
        click(R.id.pictureBtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resize_menu).getVisibility());
        EditText widthField = activity.findViewById(R.id.widthET);
        // The width field opens filled with the label's current width.
        assertEquals(String.valueOf(width(before)), widthField.getText().toString());

        // type ends with Done, which applies the value. The width changes and the height stays as
        // it was.
        type(R.id.widthET, "40");
        assertEquals("40 x " + height(before) + " cm", label(picture));

        // Empty input is not applied: the field shows 40 again and the label is unchanged.
        type(R.id.widthET, "");
        assertEquals("40", widthField.getText().toString());
        assertEquals("40 x " + height(before) + " cm", label(picture));

        // Non-numeric input such as "x5" is ignored as well.
        type(R.id.heightET, "x5");
        assertEquals("40 x " + height(before) + " cm", label(picture));
        // A valid height then applies, giving "40 x 25 cm".
        type(R.id.heightET, "25");
        assertEquals("40 x 25 cm", label(picture));
    }

    @Test
    public void ratioPresetsKeepWidthAndSetHeight() throws Exception {
        FrameLayout picture = select(addPictureOnWall());
        click(R.id.pictureBtn);
        int width = width(label(picture));
        int[] ids = {R.id.r1_1BTN, R.id.r1_2BTN, R.id.r3_4BTN, R.id.r5_4BTN, R.id.r16_9BTN, R.id.r_origBTN};
        // Height divided by width for each button in ids, in the same order. The last entry, 3/4,
        // is the 400 x 300 photo's own ratio. Example: a width of 175 with the 16:9 button gives
        // 175 × 9/16 ≈ 98.4, so a height of 98 or 99 passes.
        double[] heightPerWidth = {1, 2, 4 / 3.0, 4 / 5.0, 9 / 16.0, 3 / 4.0};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            // No preset changes the width; only the height follows the chosen ratio.
            assertEquals(width, width(label(picture)));
            assertEquals(width * heightPerWidth[i], height(label(picture)), 1);
        }
        // The picture records the button pressed last, here the original-ratio button.
        assertEquals(activity.findViewById(R.id.r_origBTN), WallActivity.pictures.getPicture(0).ratioButton);
    }

    @Test
    public void frameAndMatTakeColourAndSize() throws Exception {
        FrameLayout picture = select(addPictureOnWall());
        // Child 1 of the picture view is the frame, and the frame's child 0 is the mat. Child 0 of
        // the picture is the shadow and child 2 is the label.
        FrameLayout frame = (FrameLayout) picture.getChildAt(1);
        FrameLayout mat = (FrameLayout) frame.getChildAt(0);
        // In edit mode the Wall button reads Frame and opens the frame menu.
        click(R.id.wallBtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_menu).getVisibility());

        click(R.id.frame_colorTV);
        // onColorSelected is called directly with a dialog id of 123. Which view takes the colour
        // follows the colour field that was clicked just before.
        activity.onColorSelected(123, Color.RED);
        click(R.id.mat_colorTV);
        activity.onColorSelected(123, Color.GREEN);
        assertEquals(Color.RED, ((ColorDrawable) frame.getBackground()).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) mat.getBackground()).getColor());

        ((SeekBar) activity.findViewById(R.id.frameSK)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.matSB)).setProgress(20);
        // Frame progress 0 leaves no frame padding. Mat progress 20 gives a padding of dpToPx(20),
        // and the mat's size text reads "20".
        assertEquals(0, frame.getPaddingLeft());
        assertEquals(General.dpToPx(20), mat.getPaddingLeft());
        assertEquals("20", buttonText(activity, R.id.mat_size));
    }

    @Test
    public void shadowFollowsDirectionAndSizeGoesToAllPictures() throws Exception {
        FrameLayout picture = addPictureOnWall();
        FrameLayout other = addPicture(photo(100, 100, Color.RED));
        select(picture);
        // Child 0 is the shadow and child 1 the frame. The shadow's position relative to the frame
        // shows its direction.
        View shadow = picture.getChildAt(0);
        View frame = picture.getChildAt(1);
        click(R.id.wallBtn);
        click(R.id.s_bottom_right);
        idle();
        // Bottom-right puts the shadow to the right of and below the frame.
        assertTrue(shadow.getLeft() > frame.getLeft() && shadow.getTop() > frame.getTop());
        click(R.id.s_top_left);
        idle();
        assertTrue(shadow.getLeft() < frame.getLeft() && shadow.getTop() < frame.getTop());
        click(R.id.s_off);
        // Off hides the shadow without moving it.
        assertEquals(View.INVISIBLE, shadow.getVisibility());

        // The other picture is not selected, so its width shows whether the shadow size reaches
        // every picture.
        int otherWidth = other.getLayoutParams().width;
        ((SeekBar) activity.findViewById(R.id.seekShadow)).setProgress(10);
        // The size text is the progress plus one: progress 10 reads "11".
        assertEquals("11", buttonText(activity, R.id.shadow_size));
        // The unselected picture's layout width changes by 2 × dpToPx(12) − 2 × dpToPx(4) when the
        // shadow seek bar moves to 10.
        assertEquals(otherWidth + 2 * General.dpToPx(12) - 2 * General.dpToPx(4), other.getLayoutParams().width);
    }

    @Test
    public void rotateTurnsAndLongPressResets() throws Exception {
        FrameLayout picture = select(addPictureOnWall());
        String upright = label(picture);
        click(R.id.rotateBtn);
        // One press of rotate swaps the label's width and height.
        assertEquals(height(upright) + " x " + width(upright) + " cm", label(picture));
        click(R.id.rotateBtn);
        // A second press brings the upright label back.
        assertEquals(upright, label(picture));
        click(R.id.rotateBtn);
        // After a third press, a long press resets the picture to upright.
        activity.findViewById(R.id.rotateBtn).performLongClick();
        assertEquals(upright, label(picture));
    }

    @Test
    public void deleteRemovesPictureInEditMode() throws Exception {
        FrameLayout picture = select(addPictureOnWall());
        click(R.id.pictureBtn);
        activity.findViewById(R.id.widthET).requestFocus();
        // In edit mode the Exit button reads Delete and removes the selected picture.
        click(R.id.exitBtn);
        assertTrue(WallActivity.pictures.isEmpty());
        // The view is detached from the wall frame, and the toolbar goes back to Exit.
        assertEquals(null, picture.getParent());
        assertEquals("Exit", buttonText(activity, R.id.exitBtn));
    }

    @Test
    public void hideAndShowSizeLabels() throws Exception {
        FrameLayout picture = addPictureOnWall();
        click(R.id.hideBtn);
        assertEquals("Show", buttonText(activity, R.id.hideBtn));
        // Hiding sets each picture's label, child 2, to INVISIBLE.
        assertEquals(View.INVISIBLE, picture.getChildAt(2).getVisibility());
        FrameLayout later = addPicture(photo(100, 100, Color.RED));
        // A picture added while labels are hidden starts with its label hidden too.
        assertEquals(View.INVISIBLE, later.getChildAt(2).getVisibility());
        click(R.id.hideBtn);
        assertEquals(View.VISIBLE, picture.getChildAt(2).getVisibility());
    }

    @Test
    public void inchesRestoredAtStartGiveInchLabels() throws Exception {
        // Preferences are written before the relaunch so that startup reads a stored app_version
        // of 1 and inch units. These are the same keys that startup writes, as WallActivityTest
        // checks.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("app_version", 1).putBoolean("was_cm_last_used", false).commit();
        // Relaunching replaces the activity that startApp built, after which startup has switched
        // the units to inches.
        launch();
        FrameLayout picture = addPictureOnWall();
        String label = label(picture);
        assertTrue(label, label.endsWith(" in"));
        // Worked example: 175.3 cm / 2.54 ≈ 69.0 inches, within 1.
        assertEquals(70 / 0.199681788682938 / 2 / 2.54, width(label), 1);
        assertEquals("in", buttonText(activity, R.id.unitWidthTV));
        // The height must not round down to 0 after the inch conversion.
        assertNotEquals(0, height(label));
    }
}
