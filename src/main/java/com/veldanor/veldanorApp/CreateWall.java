/*
 * Lets the user pick a wall photo, lay a movable, stretchable line over it and type that line's
 * length in cm or inches. onCreate wires the views and opens the photo chooser at once.
 * onActivityResult loads the chosen photo, and saveWall turns the line into a share of the shown
 * photo's width, copies the photo and stores a row. getWallLocation reads the static wallPhoto, so
 * it reports the photo of the CreateWall created most recently.
 */
package com.veldanor.veldanorApp;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.veldanor.veldanorApp.database.RoomPicture;
import com.veldanor.veldanorApp.touchClasses.MultiTouchListener;
import com.veldanor.veldanorApp.touchClasses.OneSideTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes an own wall: a photo of the user's wall from the gallery, a reference line laid over it
 * and the line's real length. Save keeps the photo in WallActivity.wallsDirectory, adds its row to
 * the wall table and answers with the file's path as an own wall.
 */
public class CreateWall extends AppCompatActivity {

    private static final int PICK_PHOTO = 555;
    private static final float MINIMUM_LINE_SCALE = 0.1f;

    private static ImageView wallPhoto;
    private Uri photoUri;
    private View line;
    private EditText lengthField;
    private RadioButton cmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wall);

        wallPhoto = findViewById(R.id.wall_photo);
        line = findViewById(R.id.line);
        line.setOnTouchListener(new MultiTouchListener(false, true, true, MINIMUM_LINE_SCALE, this));
        Button handle = findViewById(R.id.line_handle);
        handle.setOnTouchListener(new OneSideTouchListener(line, handle));

        lengthField = findViewById(R.id.lengthET);
        cmButton = findViewById(R.id.cmRB);
        // Both radio buttons start on WallActivity's current unit, and only cmButton is read back
        // on save.
        cmButton.setChecked(WallActivity.jeCm);
        ((RadioButton) findViewById(R.id.inRB)).setChecked(!WallActivity.jeCm);
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWall();
            }
        });

        Intent takePicture = new Intent();
        takePicture.setType("image/*");
        takePicture.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(takePicture, getString(R.string.select_wall_photo)), PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            photoUri = data.getData();
            Glide.with(this).load(photoUri).into(wallPhoto);
        } else if (photoUri == null) {
            finish();
        }
    }

    /**
     * The rectangle of the shown photo on screen.
     */
    public static Rect getWallLocation() {
        Rect rect = new Rect();
        if (wallPhoto != null && wallPhoto.getDrawable() != null) {
            RectF shown = new RectF(wallPhoto.getDrawable().getBounds());
            // The image matrix holds the scale and offset the ImageView applied, so the drawable's
            // bounds map to the area the photo really covers. For example, a 2000x1000 bitmap
            // shown at half size maps to 1000x500.
            wallPhoto.getImageMatrix().mapRect(shown);
            int[] location = new int[2];
            wallPhoto.getLocationOnScreen(location);
            shown.offset(location[0], location[1]);
            shown.round(rect);
        }
        return rect;
    }

    /**
     * The line's width is kept as a share of the shown photo's width and its length in cm, so
     * realWidth / lineWidth is the photo's real width in cm.
     */
    private void saveWall() {
        double length;
        try {
            length = Double.parseDouble(lengthField.getText().toString());
        } catch (NumberFormatException e) {
            length = 0;
        }
        // Text that can't be parsed counts as 0, so it stops the save with a message, as a zero or
        // negative length does.
        if (length <= 0) {
            Toast.makeText(this, R.string.no_length, Toast.LENGTH_LONG).show();
            return;
        }
        boolean cm = cmButton.isChecked();
        // Inches become cm here, so the row stores cm: 40 in becomes 101.6 cm.
        double realWidth = cm ? length : length * Picture.CM_PER_INCH;
        // Example: a 300 px line pinched to 1.5 on a 900 px wide photo gives 450 / 900 = 0.5, so
        // 101.6 cm makes the photo 203.2 cm wide.
        double lineWidth = line.getLayoutParams().width * line.getScaleX() / getWallLocation().width();

        // The row keeps only this name, and SelectWall rebuilds the path from wallsDirectory.
        File wallFile = new File(WallActivity.wallsDirectory, "user_wall_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(photoUri);
             OutputStream out = new FileOutputStream(wallFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // A failure to open or copy returns here, before any row is added.
            Toast.makeText(this, String.format(getString(R.string.some_went_wrong), e.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }

        RoomPicture room = new RoomPicture(wallFile.getName(), true, lineWidth, realWidth, line.getX(), line.getY());
        room.setDisplayUnit(cm);
        WallActivity.appDatabase.getRoomPictureDAO().addRoom(room);
        WallActivity.onPictureUnitChange(cm);

        // This result has the same shape SelectWall sends for an own wall, so SelectWall passes it
        // on unchanged.
        Intent result = new Intent();
        result.putExtra(getString(R.string.key_app_wall), false);
        result.putExtra(getString(R.string.key_user_wall), wallFile.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
