/*
 * Builds and drives one picture's views on the wall frame. The constructor decodes the photo,
 * nests the image in the mat and the mat in the frame, adds shadow and label, sizes the picture to
 * fit half the wall and sets the tap and touch listeners. width and height feed layoutViews and,
 * through toUnit, the label; every change of size, turn or shadow ends in layoutViews. Tapping a
 * picture moves edit mode to it and calls into WallActivity. Unit conversion reads
 * WallActivity.roomRatio and the wall's shown width at the moment of the call.
 */
package com.veldanor.veldanorApp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanor.veldanorApp.touchClasses.MultiTouchListener;
import com.veldanor.veldanorApp.touchClasses.ZoomLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * One picture on the wall: the photo inside a mat and a frame, a shadow behind them and the size
 * label on top. The picture's size is the outer size of its frame; the label gives it in the
 * picture's own unit, measured against the wall's real width (WallActivity.roomRatio, in cm).
 * Frame, mat and shadow sizes are in dp.
 */
public class Picture {

    /**
     * The names give width to height, as setImageRatio reads them: RATIO_1_2 makes the height
     * twice the width.
     */
    public enum Ratio {
        RATIO_ORIGINAL, RATIO_1_1, RATIO_1_2, RATIO_3_4, RATIO_5_4, RATIO_16_9
    }

    /**
     * The side toward which layoutViews shifts the shadow.
     */
    public enum Shadow {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, ALL, NONE
    }

    private static final int MAX_PHOTO_SIDE = 1024;
    static final double CM_PER_INCH = 2.54;
    private static final float MINIMUM_SCALE = 0.1f;

    public boolean isInEditMode;
    public boolean jeCm = true;
    public Button ratioButton;
    public Button shadowButton;

    private final ZoomLayout wallFrame;
    private final Bitmap photo;
    private Bitmap shownPhoto;
    private final FrameLayout view;
    private final View shadow;
    private final FrameLayout frame;
    private final FrameLayout mat;
    private final ImageView image;
    private final TextView label;
    private final GradientDrawable editMark;

    // The frame's outer size in px of the wall frame, before any pinch.
    private float width;
    private float height;
    /**
     * Kept within 0 to 3 by turnTo.
     */
    private int quarterTurns;
    private int frameColor;
    private int matColor;
    /**
     * Applied as padding, so by default the photo sits 6 + 12 = 18 dp in from each outer edge.
     */
    private int frameSize = 6;
    private int matSize = 12;
    private int shadowSize;
    private Shadow shadowType = Shadow.ALL;

    /**
     * Reads the photo behind the uri and puts the picture, centred, on the wall at half the wall's
     * shown size at most. Throws when the uri can't be read as a picture.
     */
    public Picture(Context context, ZoomLayout wallFrame, Uri uri, int shadowSize) throws IOException {
        this.wallFrame = wallFrame;
        this.shadowSize = shadowSize;
        photo = readPhoto(context, uri);
        shownPhoto = photo;
        Resources res = context.getResources();

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(photo);
        mat = new FrameLayout(context);
        mat.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame = new FrameLayout(context);
        frame.addView(mat, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shadow = new View(context);
        shadow.setBackgroundColor(res.getColor(R.color.shadow));
        label = new TextView(context);
        label.setTextColor(res.getColor(R.color.label_text));
        label.setBackgroundColor(res.getColor(R.color.label_background));

        view = new FrameLayout(context);
        view.addView(shadow);
        view.addView(frame);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        editMark = new GradientDrawable();
        editMark.setStroke(General.dpToPx(3), res.getColor(R.color.colorAccent));

        // The setters also push the default colours and paddings onto the views, which setting the
        // fields alone would not do.
        setFrameColor(res.getColor(R.color.frame_default));
        setMatColor(res.getColor(R.color.mat_default));
        setFrameSize(frameSize);
        setMatSize(matSize);

        Rect wall = WallActivity.getWallLocation();
        // Example: a 1000x600 wall and a 1000x750 photo give min(0.5, 0.4) = 0.4, so the picture
        // starts at 400x300. A small photo gets a fit above 1 and is enlarged.
        float fit = Math.min(wall.width() / 2f / photo.getWidth(), wall.height() / 2f / photo.getHeight());
        width = photo.getWidth() * fit;
        height = photo.getHeight() * fit;
        layoutViews();
        updateTextViewValue();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the picture in edit mode does nothing. Otherwise the picture
                // that WallActivity.pictures reports as being edited leaves edit mode first.
                if (isInEditMode) return;
                Picture current = WallActivity.pictures.pictureInEditMode();
                if (current != null) {
                    current.disableEditMode();
                }
                isInEditMode = true;
                view.setForeground(editMark);
                WallActivity.startEditModeFunctions();
            }
        });
        view.setOnTouchListener(new MultiTouchListener(false, true, true, MINIMUM_SCALE, this));
        wallFrame.addView(view);
    }

    /**
     * Decodes the photo down-sampled by powers of two until its longer side is at most
     * MAX_PHOTO_SIDE, so a large photo does not run out of memory.
     */
    private static Bitmap readPhoto(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight. Each pass opens its own stream
        // through decode.
        decode(resolver, uri, options);
        options.inSampleSize = 1;
        // Example: a 4000x3000 photo gives 4000, then 2000, both above 1024, then 1000, so
        // inSampleSize is 4 and the result is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(resolver, uri, options);
        // decodeStream gives null for data it can't read as a picture, and that becomes an
        // IOException for the caller.
        if (bitmap == null) {
            throw new IOException(context.getString(R.string.not_a_picture));
        }
        return bitmap;
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The whole picture, with room for the shadow on every side; the frame sits in its middle and
     * the shadow falls toward the chosen side, or around all sides.
     */
    private void layoutViews() {
        // Example with s = 8 px and a 400x300 frame: the outer view is 416x316 with the frame at
        // (8, 8). BOTTOM_RIGHT puts the shadow at (16, 16), TOP_LEFT leaves it at (0, 0), and ALL
        // fills all 416x316 behind the frame.
        int w = Math.round(width);
        int h = Math.round(height);
        int s = General.dpToPx(shadowSize);
        view.setLayoutParams(new FrameLayout.LayoutParams(w + 2 * s, h + 2 * s, Gravity.CENTER));
        FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(w, h);
        frameLP.setMargins(s, s, 0, 0);
        frame.setLayoutParams(frameLP);

        FrameLayout.LayoutParams shadowLP = new FrameLayout.LayoutParams(w, h);
        // TOP_LEFT and NONE match no case and keep zero margins; NONE is still laid out but hidden
        // below.
        switch (shadowType) {
            case TOP_RIGHT:
                shadowLP.leftMargin = 2 * s;
                break;
            case BOTTOM_LEFT:
                shadowLP.topMargin = 2 * s;
                break;
            case BOTTOM_RIGHT:
                shadowLP.setMargins(2 * s, 2 * s, 0, 0);
                break;
            case ALL:
                shadowLP.width = w + 2 * s;
                shadowLP.height = h + 2 * s;
                break;
        }
        shadow.setLayoutParams(shadowLP);
        shadow.setVisibility(shadowType == Shadow.NONE ? View.INVISIBLE : View.VISIBLE);
    }

    public void disableEditMode() {
        isInEditMode = false;
        view.setForeground(null);
        WallActivity.resizeMenu.setVisibility(View.INVISIBLE);
        WallActivity.frameMenu.setVisibility(View.INVISIBLE);
        WallActivity.startWallFunctions();
    }

    public void deletePictureGraphics() {
        // Ending edit mode first hides WallActivity's menus and hands control back to the wall
        // before the view goes.
        if (isInEditMode) {
            disableEditMode();
        }
        wallFrame.removeView(view);
    }

    public void setSizeLabelVisible(boolean visible) {
        label.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateTextViewValue() {
        label.setText(label.getContext().getString(R.string.size_label, getStringWidth(), getStringHeight(), jeCm ? "cm" : "in"));
    }

    /**
     * Shown px, pinch included, to whole units of the picture's own unit.
     */
    private String toUnit(float px, float scale) {
        // Example: width 400, scale 1.5, a 1000 px wall and roomRatio 300 give 400 × 1.5 / 1000 ×
        // 300 = 180 cm, or about 70.9, shown as 71 in.
        double cm = px * scale / WallActivity.getWallLocation().width() * WallActivity.roomRatio;
        return String.valueOf(Math.round(jeCm ? cm : cm / CM_PER_INCH));
    }

    private float toPx(int value, float scale) {
        double cm = jeCm ? value : value * CM_PER_INCH;
        // Inverse of toUnit, with the pinch divided out: 71 in is 180.34 cm, which gives about
        // 400.8 px. Rounding to whole units means a round trip can shift the size slightly.
        return (float) (cm / WallActivity.roomRatio * WallActivity.getWallLocation().width() / scale);
    }

    public String getStringWidth() {
        return toUnit(width, view.getScaleX());
    }

    public String getStringHeight() {
        return toUnit(height, view.getScaleY());
    }

    /**
     * Sets the width to value in the picture's unit; with keepRatio the height follows, else only
     * the width changes and the photo is cropped to fit.
     */
    public void setImageWidthNew(int value, boolean keepRatio) {
        float newWidth = toPx(value, view.getScaleX());
        // With keepRatio the height scales by the same factor: 400x300 set to 600 px wide becomes
        // 600x450.
        resize(newWidth, keepRatio ? height * newWidth / width : height);
    }

    public void setImageHeightNew(int value, boolean keepRatio) {
        float newHeight = toPx(value, view.getScaleY());
        resize(keepRatio ? width * newHeight / height : width, newHeight);
    }

    private void resize(float newWidth, float newHeight) {
        width = newWidth;
        height = newHeight;
        layoutViews();
        updateTextViewValue();
    }

    /**
     * Keeps the width and sets the height to the ratio width:height.
     */
    public void setImageRatio(Ratio ratio) {
        float heightPerWidth;
        switch (ratio) {
            case RATIO_1_1:
                heightPerWidth = 1;
                break;
            case RATIO_1_2:
                heightPerWidth = 2;
                break;
            case RATIO_3_4:
                heightPerWidth = 4 / 3f;
                break;
            case RATIO_5_4:
                heightPerWidth = 4 / 5f;
                break;
            case RATIO_16_9:
                heightPerWidth = 9 / 16f;
                break;
            default:
                // Reads shownPhoto, so after an odd number of turns this is the turned ratio:
                // 1000x750 turned once gives 1000 / 750.
                heightPerWidth = shownPhoto.getHeight() / (float) shownPhoto.getWidth();
                break;
        }
        // For example, 400 wide at RATIO_16_9 becomes 400x225.
        resize(width, width * heightPerWidth);
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(int color) {
        frameColor = color;
        frame.setBackgroundColor(color);
    }

    public int getMatColor() {
        return matColor;
    }

    public void setMatColor(int color) {
        matColor = color;
        mat.setBackgroundColor(color);
    }

    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int size) {
        frameSize = size;
        int px = General.dpToPx(size);
        frame.setPadding(px, px, px, px);
    }

    public int getMatSize() {
        return matSize;
    }

    public void setMatSize(int size) {
        matSize = size;
        int px = General.dpToPx(size);
        mat.setPadding(px, px, px, px);
    }

    public void setShadowType(Shadow type) {
        shadowType = type;
        layoutViews();
    }

    public void setShadowSize(int size) {
        shadowSize = size;
        layoutViews();
    }

    public void rotateImage() {
        turnTo(quarterTurns + 1);
    }

    public void resetImageRotate() {
        turnTo(0);
    }

    /**
     * Turns the photo by quarter turns; an odd number of turns swaps the width and the height.
     */
    private void turnTo(int turns) {
        // Only an odd difference swaps. Going from 3 back to 0 gives -3, whose Java remainder is
        // -1, so it swaps; going from 2 to 0 does not.
        if ((turns - quarterTurns) % 2 != 0) {
            float oldWidth = width;
            width = height;
            height = oldWidth;
        }
        // rotateImage from 3 passes 4, which is stored as 0.
        quarterTurns = turns % 4;
        Matrix matrix = new Matrix();
        matrix.postRotate(quarterTurns * 90);
        // The turn is applied to the original photo each time, not to the previous shownPhoto.
        shownPhoto = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        image.setImageBitmap(shownPhoto);
        layoutViews();
        updateTextViewValue();
    }

    public void changePictureUnits() {
        // Flips only this picture's unit. Sizes stay in px, so only the label and WallActivity's
        // unit texts change.
        jeCm = !jeCm;
        String unit = jeCm ? "cm" : "in";
        WallActivity.heightUnit.setText(unit);
        WallActivity.widthUnit.setText(unit);
        updateTextViewValue();
    }
}
