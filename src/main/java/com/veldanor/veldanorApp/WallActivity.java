/*
 * Drives a screen where the user picks a wall image, places pictures on it, edits each picture's
 * size, ratio, frame, mat, shadow and rotation, and exports the composed view as a PNG. Every
 * field is static and is shared with other classes: the activity context, the Pictures collection,
 * the wall views and the menu widgets, all set up in order by onCreate through initialization. The
 * bottom buttons carry two sets of actions: startWallFunctions binds the wall-level ones, and
 * startEditModeFunctions rebinds the same buttons while a picture is being edited. Wall and
 * picture choices come back through onActivityResult, where a chosen wall also sets roomRatio from
 * a Room database that is seeded on first launch. Export captures wallFrame's drawing cache, trims
 * its transparent border and writes it to shared storage after a permission check.
 */
package com.veldanor.veldanorApp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.veldanor.veldanorApp.database.AppDatabase;
import com.veldanor.veldanorApp.database.RoomPicture;
import com.veldanor.veldanorApp.touchClasses.ZoomLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class WallActivity extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: PICK_IMAGE
     * for the gallery chooser and PICK_WALL for SelectWall. A TAKE_IMAGE result just cancels
     * dialog.
     */
    private static final int PICK_IMAGE = 111;
    private static final int TAKE_IMAGE = 222;
    private static final int PICK_WALL=333;
    /**
     * Dialog id given to the colour picker; onColorSelected applies the chosen colour to the
     * picture only when the id matches.
     */
    private static final int DIALOG_COLOR=123;

    /**
     * Whether size labels are shown; hideBTN toggles it, and onActivityResult applies it to each
     * picture added later.
     */
    private static boolean showLabel=true;
    private static LinearLayout topMenu;
    public static LinearLayout frameMenu;
    public static LinearLayout resizeMenu;
    public static TextView heightUnit;
    public static TextView widthUnit;
    /**
     * Current unit, true for centimetres and false for inches. onPictureUnitChange keeps it in
     * step with the was_cm_last_used preference, and onActivityResult reads it when a new picture
     * is added.
     */
    public static boolean jeCm=true;
    /**
     * The activity itself, set first in initializeWorkSpace. The static methods use it for
     * resources, dialogs, preferences and starting activities, and cast it to Activity where one
     * is needed.
     */
    public static Context context;
    public static EditText pictureHeight;
    public static EditText pictureWidth;
    /**
     * Text a size field held when it gained focus, put back when the typed value does not parse.
     */
    private static String oldHeight;
    private static String oldWidth;
    /**
     * Three slots. The Glide listener in onActivityResult writes the loaded wall's intrinsic width
     * and height into slots 0 and 1.
     */
    public static int[] wallSize;
    /**
     * Ratio and shadow buttons currently drawn as selected. Each click handler greys the previous
     * button before it highlights the new one.
     */
    private static Button currentRatioButton;
    private static Button currentShadowButton;

    /**
     * Scale of the current wall: real width divided by line width from its room record, or 200
     * when the wall has no record.
     */
    public static double roomRatio;

    /**
     * Pictures on the wall. The handlers here find the one being edited through pictureInEditMode,
     * and loop over all of them by index for labels, shadows, units and clearing.
     */
    public static Pictures pictures;
    private static ImageView wall;
    public static ZoomLayout wallFrame;
    /**
     * True once a wall has been picked. Adding pictures and exporting both require it, and the
     * clear dialog resets it.
     */
    private static boolean wallSelected;
    /**
     * Private app directory named userWalls, which getDir creates if it does not exist.
     */
    public static File wallsDirectory;

    private static TextView colorViewSelected;
    private static TextView frameColor;
    private static TextView matColor;
    private static TextView frameSize;
    private static TextView matSize;
    private static TextView shadowSize;
    private static SeekBar frameSeek;
    private static SeekBar matSeek;
    private static SeekBar shadowSeek;

    private static Button pictureBTN;
    private static Button wallBTN;
    private static Button clearBTN;
    private static Button exitBTN;
    private static Button exportBTN;
    private static Button hideBTN;
    private static Button rotateBTN;

    /**
     * Room database opened in initializeDatabase. allowMainThreadQueries lets the lookups in
     * onActivityResult and the seeding run on the UI thread.
     */
    public static AppDatabase appDatabase;
    /**
     * Plain Dialog created in initializeWorkSpace. It is cancelled when activity results come back
     * and by the warning dialog's button.
     */
    private static Dialog dialog;

    /**
     * requestWindowFeature must run before setContentView adds content, so FullScreenMode comes
     * first. BigImageViewer is given its Glide loader before the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullScreenMode();

        BigImageViewer.initialize(GlideImageLoader.with(getApplicationContext()));

        setContentView(R.layout.activity_wall);
        initialization();
    }

    /**
     * Order matters. initializeWorkSpace sets context, pictures and the bottom buttons, which the
     * later steps and startWallFunctions use. initializeDatabase runs last because
     * onPictureUnitChange needs both pictures and context.
     */
    private void initialization(){
        initializeWorkSpace();
        initializeResizeFunctions();
        initializeFrameFunctions();
        initializeDatabase();
    }

    private void initializeWorkSpace(){
        context=this;
        pictures=new Pictures();
        wallSize=new int[3];
        // Enables the drawing cache on the same view as wallFrame; askForExport reads that cache
        // to capture the composition.
        findViewById(R.id.wall_frame).setDrawingCacheEnabled(true);

        topMenu=findViewById(R.id.top_menu);

        wall=findViewById(R.id.wall);
        // A default black image stands in until a wall is picked; the clear dialog loads the same
        // image to reset the screen.
        RequestOptions ro = new RequestOptions().fitCenter().priority(Priority.HIGH);
        Glide.with(this).load(R.drawable.default_black).apply(ro).into(wall);

        wallFrame=findViewById(R.id.wall_frame);
        // Zoom stays off until onActivityResult shows a chosen wall.
        wallFrame.mAllowZoom =false;

        // Tapping the wall ends editing of the current picture and hides the keyboard.
        wallFrame.addOnTapListener(new ZoomLayout.OnTapListener() {
            @Override
            public boolean onTap(ZoomLayout view, ZoomLayout.TapInfo info){
                if(pictures.isAnyPictureInEditMode()) {
                    pictures.pictureInEditMode().disableEditMode();
                    General.hideKeyboard((Activity)context);
                }
                return false;
            }
        });

        wallSelected=false;
        dialog = new Dialog(this);

        exportBTN=findViewById(R.id.exportBTN);
        pictureBTN=findViewById(R.id.pictureBtn);
        wallBTN=findViewById(R.id.wallBtn);
        clearBTN=findViewById(R.id.clearBtn);
        exitBTN=findViewById(R.id.exitBtn);
        hideBTN=findViewById(R.id.hideBtn);
        rotateBTN=findViewById(R.id.rotateBtn);

        // Flips label visibility for every picture and sets the button text to the action the next
        // tap will perform.
        hideBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabel = !showLabel;
                hideBTN.setText(showLabel?"Hide":"Show");
                for(int i=0;i<pictures.getCount();i++){
                    pictures.getPicture(i).setSizeLabelVisible(showLabel);
                }
            }
        });

        wallsDirectory = new ContextWrapper(getApplicationContext()).getDir("userWalls", Context.MODE_PRIVATE);

        // Binds the wall-level actions to the shared buttons, so the activity starts in wall mode.
        startWallFunctions();

    }

    private void initializeResizeFunctions(){
        resizeMenu=findViewById(R.id.resize_menu);

        pictureHeight=findViewById(R.id.heightET);
        // The no-extract flag keeps the field in place in landscape instead of opening a
        // full-screen editor, and the action key is Done.
        pictureHeight.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        pictureHeight.setFocusable(true);
        pictureHeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus saves the current text and empties the field. Losing focus while a
                // picture is in edit mode applies the typed whole number; when the picture leaves
                // edit mode first, nothing is applied. If parsing fails, for example on an empty
                // field, the saved value is applied and shown again. A value that applies clears
                // the ratio button highlight and forgets the current ratio button.
                if(hasFocus) {
                    oldHeight = pictureHeight.getText().toString();
                    pictureHeight.getText().clear();
                }else if(pictures.isAnyPictureInEditMode()){
                    Picture picture=pictures.pictureInEditMode();
                    String newHeight=pictureHeight.getText().toString();
                    try {
                        picture.setImageHeightNew(Integer.parseInt(newHeight),false);
                        pictureHeight.setText(newHeight);
                        if(currentRatioButton!=null) {
                            currentRatioButton.setBackground(context.getResources().getDrawable(R.drawable.menubutton));
                            currentRatioButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
                            currentRatioButton=null;
                        }
                    }catch(Exception e){
                        picture.setImageHeightNew(Integer.parseInt(oldHeight),false);
                        pictureHeight.setText(oldHeight);
                    }
                }
            }
        });
        // Done, Search, or an Enter key-down without Shift clears focus, which makes the focus
        // listener above apply the value. Returning true consumes the action; Shift+Enter and
        // other actions get the default handling.
        pictureHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if ((event == null) || !event.isShiftPressed()) {
                        pictureHeight.clearFocus();
                        General.hideKeyboard((Activity)context);
                        return true;
                    }
                }
                return false;
            }
        });

        pictureWidth=findViewById(R.id.widthET);
        pictureWidth.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        pictureWidth.setFocusable(true);
        // Same handling as the height field, with oldWidth and the picture's width setter.
        pictureWidth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    oldWidth = pictureWidth.getText().toString();
                    pictureWidth.getText().clear();
                }else if(pictures.isAnyPictureInEditMode()){
                    Picture picture=pictures.pictureInEditMode();
                    String newWidth=pictureWidth.getText().toString();
                    try {
                        // Only whole numbers parse. For example, 12.5 throws, and the catch puts
                        // back oldWidth.
                        picture.setImageWidthNew(Integer.parseInt(newWidth),false);
                        pictureWidth.setText(newWidth);
                        if(currentRatioButton!=null) {
                            currentRatioButton.setBackground(context.getResources().getDrawable(R.drawable.menubutton));
                            currentRatioButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
                            currentRatioButton=null;
                        }
                    }catch(Exception e){
                        picture.setImageWidthNew(Integer.parseInt(oldWidth),false);
                        pictureWidth.setText(oldWidth);
                    }
                }
            }
        });
        pictureWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if ((event == null) || !event.isShiftPressed()) {
                        pictureWidth.clearFocus();
                        General.hideKeyboard((Activity)context);
                        return true;
                    }
                }
                return false;
            }
        });

        heightUnit=findViewById(R.id.unitHeightTV);
        widthUnit=findViewById(R.id.unitWidthTV);
        heightUnit.setText(jeCm?"cm":"in");
        widthUnit.setText(jeCm?"cm":"in");

        // Starts with the original-ratio button highlighted, the same button onActivityResult
        // stores on each new picture.
        currentRatioButton=findViewById(R.id.r_origBTN);
        currentRatioButton.setBackground(context.getResources().getDrawable(R.drawable.menubuttonclicked));
        currentRatioButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
    }

    private void initializeFrameFunctions(){
        frameMenu=findViewById(R.id.frame_menu);

        frameColor=findViewById(R.id.frame_colorTV);
        // Both swatches open the colour picker, and colorPickClick tells them apart by view id.
        frameColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickClick(v);
            }
        });
        matColor=findViewById(R.id.mat_colorTV);
        matColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickClick(v);
            }
        });

        frameSize=findViewById(R.id.frame_size);
        frameSeek=findViewById(R.id.frameSK);
        // Moving the bar updates the label and the frame size of the picture being edited. With no
        // picture in edit mode nothing changes.
        frameSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Picture picture = pictures.pictureInEditMode();
                if(picture!=null) {
                    frameSize.setText(String.valueOf(progress));
                    picture.setFrameSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        matSize=findViewById(R.id.mat_size);
        matSeek=findViewById(R.id.matSB);
        matSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Picture picture = pictures.pictureInEditMode();
                if(picture!=null) {
                    matSize.setText(String.valueOf(progress));
                    picture.setMatSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        shadowSize=findViewById(R.id.shadow_size);
        shadowSeek=findViewById(R.id.seekShadow);
        // Shadow size is global: it goes to every picture, not just the one being edited. The
        // label shows progress+1 and pictures get progress+2, so progress 0 reads 1 and sets size
        // 2. New pictures take the same progress+2 in onActivityResult.
        shadowSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowSize.setText(String.valueOf(progress+1));
                for(int i=0;i<pictures.getCount();i++){
                    pictures.getPicture(i).setShadowSize(progress+2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Shadow button highlighted at start, matching the s_all button stored on each new
        // picture.
        currentShadowButton=findViewById(R.id.s_all);
        currentShadowButton.setBackground(context.getResources().getDrawable(R.drawable.menubuttonclicked));
        currentShadowButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
    }

    /**
     * Handles taps on the ratio buttons and expects a picture to be in edit mode. The picture's
     * ratio is set first. Then the highlight moves from the previous button to this one, and the
     * button is stored on the picture so that reopening the resize menu highlights it again.
     */
    public void ratioClick(View view){
        Picture currPicture=pictures.pictureInEditMode();
        switch (view.getId()){
            case R.id.r_origBTN:
                currPicture.setImageRatio(Picture.Ratio.RATIO_ORIGINAL);
                break;
            case R.id.r1_1BTN:
                currPicture.setImageRatio(Picture.Ratio.RATIO_1_1);
                break;
            case R.id.r1_2BTN:
                currPicture.setImageRatio(Picture.Ratio.RATIO_1_2);
                break;
            case R.id.r3_4BTN:
                currPicture.setImageRatio(Picture.Ratio.RATIO_3_4);
                break;
            case R.id.r5_4BTN:
                currPicture.setImageRatio(Picture.Ratio.RATIO_5_4);
                break;
            case R.id.r16_9BTN:
                currPicture.setImageRatio(Picture.Ratio.RATIO_16_9);
                break;
        }
        if(currentRatioButton!=null && view instanceof Button){
            currentRatioButton.setBackground(context.getResources().getDrawable(R.drawable.menubutton));
            currentRatioButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
        }
        if(view instanceof Button) {
            currentRatioButton=(Button)view;
            currPicture.ratioButton=(Button)view;
            currentRatioButton.setBackground(context.getResources().getDrawable(R.drawable.menubuttonclicked));
            currentRatioButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Works like ratioClick for the shadow position buttons: it sets the picture's shadow type,
     * moves the highlight, and stores the button on the picture for the frame menu to restore.
     */
    public void shadowClick(View view){
        Picture currPicture=pictures.pictureInEditMode();
        switch (view.getId()){
            case R.id.s_top_left:
                currPicture.setShadowType(Picture.Shadow.TOP_LEFT);
                break;
            case R.id.s_top_right:
                currPicture.setShadowType(Picture.Shadow.TOP_RIGHT);
                break;
            case R.id.s_bottom_left:
                currPicture.setShadowType(Picture.Shadow.BOTTOM_LEFT);
                break;
            case R.id.s_bottom_right:
                currPicture.setShadowType(Picture.Shadow.BOTTOM_RIGHT);
                break;
            case R.id.s_all:
                currPicture.setShadowType(Picture.Shadow.ALL);
                break;
            case R.id.s_off:
                currPicture.setShadowType(Picture.Shadow.NONE);
                break;
        }
        if(currentShadowButton!=null && view instanceof Button){
            currentShadowButton.setBackground(context.getResources().getDrawable(R.drawable.menubutton));
            currentShadowButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
        }
        if(view instanceof Button) {
            currentShadowButton=(Button)view;
            currPicture.shadowButton=(Button)view;
            currentShadowButton.setBackground(context.getResources().getDrawable(R.drawable.menubuttonclicked));
            currentShadowButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Rebinds the shared buttons for a picture in edit mode. Export, hide and clear are hidden,
     * picture becomes Resize, wall becomes Frame, exit becomes Delete, and rotate appears.
     * setOnClickListener replaces the wall-mode listeners, and startWallFunctions replaces these
     * in turn.
     */
    public static void startEditModeFunctions(){
        exportBTN.setVisibility(View.INVISIBLE);
        hideBTN.setVisibility(View.INVISIBLE);
        pictureBTN.setText(R.string.resize);
        pictureBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills both size fields from the picture and restores its own ratio highlight,
                // then shows the resize menu in place of the frame menu.
                Picture picture = pictures.pictureInEditMode();
                pictureHeight.setText(picture.getStringHeight());
                pictureWidth.setText(picture.getStringWidth());
                if(currentRatioButton!=null) {
                    currentRatioButton.setBackground(context.getResources().getDrawable(R.drawable.menubutton));
                    currentRatioButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
                }
                if(picture.ratioButton!=null) {
                    currentRatioButton = picture.ratioButton;
                    currentRatioButton.setBackground(context.getResources().getDrawable(R.drawable.menubuttonclicked));
                    currentRatioButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
                }
                frameMenu.setVisibility(View.INVISIBLE);
                resizeMenu.setVisibility(View.VISIBLE);
            }
        });

        wallBTN.setText(R.string.frame);
        wallBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picture picture = pictures.pictureInEditMode();
                // Drawables from the same resource share state; mutate gives this copy its own, so
                // setColor changes only this swatch.
                GradientDrawable frameShape = (GradientDrawable) context.getResources().getDrawable(R.drawable.color_tv);
                frameShape.mutate();
                frameShape.setColor(picture.getFrameColor());
                frameColor.setBackground(frameShape);

                GradientDrawable matShape = (GradientDrawable) context.getResources().getDrawable(R.drawable.color_tv);
                matShape.mutate();
                matShape.setColor(picture.getMatColor());
                matColor.setBackground(matShape);
                // setProgress calls the seek listeners, which set the same value back on the
                // picture and update the size labels. The listener fires only when the value
                // differs from the bar's current one.
                frameSeek.setProgress(picture.getFrameSize());
                matSeek.setProgress(picture.getMatSize());
                if(currentShadowButton!=null) {
                    currentShadowButton.setBackground(context.getResources().getDrawable(R.drawable.menubutton));
                    currentShadowButton.setTextColor(context.getResources().getColor(R.color.colorGrey));
                }
                // Unlike the resize menu, this expects the picture to hold a shadow button;
                // onActivityResult sets s_all on each new picture.
                currentShadowButton= picture.shadowButton;
                currentShadowButton.setBackground(context.getResources().getDrawable(R.drawable.menubuttonclicked));
                currentShadowButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
                resizeMenu.setVisibility(View.INVISIBLE);
                frameMenu.setVisibility(View.VISIBLE);
            }
        });

        clearBTN.setVisibility(View.INVISIBLE);

        exitBTN.setText(R.string.delete);
        exitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the picture being edited; with none in edit mode the tap does nothing.
                if(pictures.isAnyPictureInEditMode()){
                    pictures.removePicture(pictures.pictureInEditMode());
                }
            }
        });

        rotateBTN.setText(R.string.rotate);
        rotateBTN.setVisibility(View.VISIBLE);
        rotateBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictures.pictureInEditMode().rotateImage();
            }
        });
        // A long press resets rotation. Returning true consumes it, so no click, which would
        // rotate again, follows.
        rotateBTN.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                pictures.pictureInEditMode().resetImageRotate();
                return true;
            }
        });
    }

    /**
     * Binds the wall-level actions and shows the buttons that edit mode hides. initializeWorkSpace
     * calls it at startup.
     */
    public static void startWallFunctions(){
        hideBTN.setVisibility(View.VISIBLE);

        exportBTN.setText(R.string.export);
        exportBTN.setVisibility(View.VISIBLE);
        exportBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs a wall and at least one picture. Otherwise a dialog says so, and
                // its OK button only cancels it.
                if(wallSelected && !pictures.isEmpty()) {
                    askForExport();
                }else{
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                    builder.setMessage(R.string.dia_wall_and_picture)
                            .setPositiveButton(context.getResources().getString(R.string.ok), dialogClickListener)
                            .setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher))
                            .setTitle(R.string.dia_export_title)
                            .show();
                }
            }
        });

        pictureBTN.setText(R.string.picture);
        pictureBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pictures can be added only after a wall has been chosen.
                if(wallSelected){
                    getGalleryPicture();
                }else{
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                    builder.setMessage(R.string.dia_wall_first)
                            .setPositiveButton(context.getResources().getString(R.string.ok), dialogClickListener)
                            .setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher))
                            .setTitle(R.string.dia_wall_title)
                            .show();
                }
            }
        });

        wallBTN.setText(R.string.wall);
        wallBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SelectWall returns its choice to onActivityResult under PICK_WALL.
                Intent selectWall = new Intent(context, SelectWall.class);
                ((Activity) context).startActivityForResult(selectWall,PICK_WALL);
            }
        });

        clearBTN.setVisibility(View.VISIBLE);
        clearBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                if(!pictures.isEmpty()) {
                                    // Removes from the last index down, so each removal leaves the
                                    // indices still to be visited unchanged.
                                    for(int i=pictures.getCount()-1;i>=0;i--) {
                                        Picture picture = pictures.getPicture(i);
                                        pictures.removePicture(picture);
                                    }
                                }
                                // Puts the workspace back in its starting state: default image,
                                // scale 1, zoom off and no wall.
                                RequestOptions ro = new RequestOptions().fitCenter().priority(Priority.HIGH);
                                Glide.with(context).load(R.drawable.default_black).apply(ro).into(wall);
                                wallFrame.setScale(1);
                                wallFrame.mAllowZoom =false;
                                wallSelected=false;
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.cancel();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                builder.setMessage(R.string.dia_clear_message)
                        .setPositiveButton(context.getResources().getString(R.string.clear), dialogClickListener)
                        .setNegativeButton(context.getResources().getString(R.string.cancel),dialogClickListener)
                        .setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher))
                        .setTitle(R.string.dia_clear_title)
                        .show();
            }
        });

        exitBTN.setText(R.string.exit);
        exitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        rotateBTN.setVisibility(View.INVISIBLE);

    }

    /**
     * Opens a chooser for any image type; the chosen Uri comes back in onActivityResult under
     * PICK_IMAGE.
     */
    private static void getGalleryPicture() {
        final Intent takePicture = new Intent();
        takePicture.setType("image/*");
        takePicture.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity)context).startActivityForResult(Intent.createChooser(takePicture,"Select picture"),PICK_IMAGE);
    }

    /**
     * Opens the Room database, then uses the app_version preference, which reads 0 when never
     * written, to tell a first launch from later ones. A first launch seeds the built-in walls and
     * writes the version and unit preferences. Later launches load the saved unit and apply it to
     * the pictures.
     */
    public void initializeDatabase(){
        appDatabase= Room.databaseBuilder(context,
                AppDatabase.class, "db_wall_picture").allowMainThreadQueries().build();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Seeding runs only while app_version reads 0, so it happens once unless the preferences
        // are cleared.
        if(prefs.getFloat("app_version",0)==0){
            fillDatabaseAppWallsVersionOne();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat("app_version",1);
            edit.putFloat("db_version",1);
            edit.putBoolean("was_cm_last_used",true);
            edit.apply();
        }else{
            jeCm=prefs.getBoolean("was_cm_last_used",true);
            onPictureUnitChange(jeCm);
        }
    }

    /**
     * These read the version values written at first launch; each returns 0 when nothing was
     * stored.
     */
    private static float getAppVersion(){
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("app_version",0);
    }
    private static float getDbVersion(){
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("db_version",0);
    }
    /**
     * Inserts one room record per built-in wall, named wall_0 to wall_29. onActivityResult builds
     * the same names from a chosen app wall's id. Each row supplies, in order, the four numeric
     * constructor arguments that follow the name and a false flag.
     */
    private static void fillDatabaseAppWallsVersionOne(){
        double[][] sizes = new double[][] {
                {0.656220316886902, 80, 573.692321777344, 477.432739257813},
                {0.577565610408783, 180, 657.938598632813, 202.109130859375},
                {0.576787829399109, 180, 709.911499023437, 357.96484375},
                {0.109695680439472, 20,  431.78564453125, 522.812255859375},
                {0.207511141896248, 100, 1284.6123046875, 349.972290039062},
                {0.180776581168175, 100, 598.969299316406, 194.116516113281},
                {0.673031032085419, 200, 690.921325683594, 331.988891601562},
                {0.199681788682938, 70,  1157.67822265625, 230.083251953125},
                {0.418732792139053, 120, 540.99951171875, 350.971313476562},
                {0.320954918861389, 200, 764.882873535156, 352.969482421875},
                {0.521231412887573, 80,  705.91357421875, 317.002807617187},
                {0.352426409721375, 160, 741.894836425781, 195.115661621094},
                {0.221656054258347, 100, 1323.59191894531, 407.918579101563},
                {0.276583045721054, 120, 790.869323730469, 320.999084472656},
                {0.162516385316849, 80,  1176.70617675781, 268.123840332031},
                {0.346072196960449, 200, 788.870361328125, 197.84521484375},
                {0.463276833295822, 200, 650.942138671875, 358.963928222656},
                {0.235567346215248, 100, 1275.61694335938, 445.883422851562},
                {0.206841692328453, 60,  1096.71020507813, 470.860260009766},
                {0.148378193378449, 23,  400.072814941406, 558.778869628906},
                {0.53184711933136, 180, 839.334777832031, 404.535217285156},
                {0.67756313085556, 200, 465.039001464844, 394.764221191406},
                {0.57722932100296, 160, 603.966552734375, 455.650634765625},
                {0.239207357168198, 80,  1080.19067382813, 302.112426757812},
                {0.870222926139832, 240, 406.06982421875, 511.822387695313},
                {0.652866244316101, 200, 546.740844726563, 301.5283203125},
                {0.483742535114288, 120, 587.975036621094, 302.016662597656},
                {0.316082805395126, 100, 755.426635742188, 247.68359375},
                {0.605497777462006, 150, 282.13427734375, 248.066589355469},
                {0.549886643886566, 300, 625.955078125, 376.947265625}
        };

        // The bound of 30 equals the number of rows in sizes; a larger bound would read past the
        // array and throw.
        for(int i=0;i<30;i++){
            String name = "wall_"+i;
            RoomPicture rm = new RoomPicture(name,false,sizes[i][0],sizes[i][1],sizes[i][2],sizes[i][3]);
            appDatabase.getRoomPictureDAO().addRoom(rm);
        }
    }

    /**
     * Trims transparent edges and writes the capture as PNG to Pictures/VeldaNor on shared
     * storage. Without the write permission it only offers a jump to this app's system settings
     * page.
     */
    private static void exportImage(Bitmap image){
        // askForExport has already asked through Dexter, but this method checks the permission
        // again on its own.
        final int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PermissionChecker.PERMISSION_GRANTED) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                            dialog.dismiss();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
            builder.setTitle(R.string.dia_export_title);
            builder.setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher));
            builder.setMessage(R.string.dia_no_permission_external);
            builder.setPositiveButton(context.getResources().getString(R.string.ok), dialogClickListener);
            builder.show();
        } else {

            Bitmap imageCropped= crop(image);
            String shortName="/VeldaNor";
            // The target is a VeldaNor folder under the shared Pictures directory; mkdirs creates
            // it and any missing parents.
            String whereToSave= Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES).toString();
            File file = new File(whereToSave+shortName);

            file.mkdirs();
            String imageName = generateExportImageName();
            File exportFile=new File(file,imageName);

            // Names resolve only to the second, so a second export within the same second deletes
            // and replaces the first file.
            if(exportFile.exists()) exportFile.delete();
            try {
                if(imageCropped!=null) {
                    try (FileOutputStream out = new FileOutputStream(exportFile)) {
                        // PNG is lossless, so the quality hint of 90 is ignored.
                        // try-with-resources closes the stream even when compress or flush throws.
                        imageCropped.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    }
                }

                // OK dismisses the dialog; the neutral button opens the saved file in a viewer the
                // system chooses.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                // Replaces the process StrictMode VM policy with an empty one
                                // before a file Uri is put in the intent, so the policy's file Uri
                                // exposure check no longer applies.
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                Uri uri = Uri.fromFile(exportFile);
                                intent.setDataAndType(uri, "image/*");
                                context.startActivity(intent);
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                builder.setMessage(R.string.dia_export_message);
                builder.setPositiveButton(context.getResources().getString(R.string.ok), dialogClickListener);
                builder.setNeutralButton(context.getResources().getString(R.string.export_show_image), dialogClickListener);
                builder.setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher));
                builder.setTitle(R.string.dia_export_title);
                builder.show();

            }catch(Exception e){
                // A failure while writing is logged and its message shown in a dialog.
                e.printStackTrace();
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                builder.setTitle("Export failed");
                builder.setMessage(String.format("We're sorry, but something went wrong. \nError message: %s", e.getMessage()));
                builder.setPositiveButton("OK", dialogClickListener);
                builder.show();
            }

            // Asks the media scanner to index the new file so gallery apps can list it; the
            // callback only logs the path and Uri.
            MediaScannerConnection.scanFile(context, new String[]{exportFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        }
    }

    /**
     * Builds the name from the current local time as two-digit year, month and day, an underscore,
     * then hours, minutes and seconds: thirteen characters between wall_picture_ and .png.
     */
    public static String generateExportImageName(){
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault());
        return "wall_picture_"+df.format(c)+".png";
    }

    /**
     * Finds the bounding box of pixels whose alpha is above 0 and copies that region. minX and
     * minY start past the far edge and maxX and maxY at -1, so any hit narrows them; with no hit
     * the max stays below the min and null is returned. Example: a 10 by 10 bitmap with opaque
     * pixels only in columns 2 to 5 of rows 3 to 4 yields a 4 by 2 copy.
     */
    private static Bitmap cropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX =  -1;
        int maxY =  -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int; the mask with 255 drops the sign bits
                // that the shift by 24 carries in.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {   // pixel is not 100% transparent
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Records which swatch opened the picker so onColorSelected knows which colour to set, and
     * starts the picker at the picture's current frame or mat colour. Any view other than the
     * frame swatch is treated as the mat swatch.
     */
    protected void colorPickClick(View v){
        colorViewSelected=(TextView)v;
        Picture picture=pictures.pictureInEditMode();
        int color = colorViewSelected.getId()==frameColor.getId()?picture.getFrameColor():picture.getMatColor();
        ColorPickerDialog.newBuilder()
                .setColor(color)
                .setDialogId(DIALOG_COLOR)
                .setDialogTitle(R.string.select_color)
                .setCustomButtonText(R.string.custom_btn)
                .setSelectedButtonText(R.string.select_btn)
                .setPresetsButtonText(R.string.presets_btn)
                .setShowAlphaSlider(false)
                .show(this);
    }

    /**
     * The picker calls this with the chosen colour. The swatch is repainted with a mutated copy of
     * color_tv; then, for DIALOG_COLOR only, the colour goes to the frame or the mat according to
     * the swatch's id.
     */
    @Override
    public void onColorSelected(int dialogId, int color){
        Picture picture=pictures.pictureInEditMode();
        GradientDrawable shape=(GradientDrawable)context.getResources().getDrawable(R.drawable.color_tv);
        shape.mutate();
        shape.setColor(color);
        colorViewSelected.setBackground(shape);
        if(dialogId==DIALOG_COLOR){
            switch(colorViewSelected.getId()){
                case R.id.frame_colorTV:
                    picture.setFrameColor(color);
                break;
                case R.id.mat_colorTV:
                    picture.setMatColor(color);
                    break;
            }
        }
    }

    /**
     * Required by ColorPickerDialogListener; closing the picker without a choice does nothing
     * here.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Handles results from the gallery and from the wall chooser. A new picture gets the current
     * shadow size, unit and label visibility, plus the original-ratio and all-sides shadow
     * buttons. Memory errors and other failures while building it appear as toasts instead of
     * ending the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PICK_IMAGE:
                if(resultCode==Activity.RESULT_OK){
                    if(data!=null) {
                        try {
                            Uri uri = data.getData();
                            if(uri!=null){
                                // progress+2 matches what the shadow seek listener gives existing
                                // pictures.
                                Picture newPic=new Picture(this, (ZoomLayout) findViewById(R.id.wall_frame), uri,shadowSeek.getProgress()+2);
                                pictures.addPicture(newPic);
                                // Applies the current unit again so the new picture is converted
                                // if it holds the other unit; the call also saves the unit
                                // preference.
                                onPictureUnitChange(jeCm);
                                newPic.setSizeLabelVisible(showLabel);
                                newPic.ratioButton=((Button) findViewById(R.id.r_origBTN));
                                newPic.shadowButton=((Button) findViewById(R.id.s_all));
                            }


                        }catch (OutOfMemoryError e){
                            Toast.makeText(this,R.string.no_ram_space,Toast.LENGTH_LONG).show();

                        }catch (Exception e) {
                            Toast.makeText(this,String.format(getResources().getString(R.string.some_went_wrong),e.getMessage()), Toast.LENGTH_LONG).show();
                        }

                    }
                }
                dialog.cancel();
                break;

            case TAKE_IMAGE:
                dialog.cancel();
                break;

            case PICK_WALL:
                if (resultCode==Activity.RESULT_OK && data!=null) {
                    boolean appWallChosen;
                    // SelectWall's extras say whether a built-in wall or a user wall file was
                    // picked.
                    appWallChosen=data.getExtras().getBoolean(context.getResources().getString(R.string.key_app_wall));

                    RequestOptions ro = new RequestOptions().fitCenter().priority(Priority.HIGH);
                    RequestListener wallSizeListener = new RequestListener<Drawable>() {

                        // Runs once Glide has decoded the wall, before Glide puts it into the view,
                        // so wallSize is valid only from then on. The wall is put into the view
                        // here, then the picture labels are refreshed for it. Returning false lets
                        // Glide finish as usual.
                        @Override public boolean onResourceReady(
                                Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            wallSize[0] = resource.getIntrinsicWidth();
                            wallSize[1] = resource.getIntrinsicHeight();
                            wall.setImageDrawable(resource);
                            for( int i=0;i<pictures.getCount();i++){
                                pictures.getPicture(i).updateTextViewValue();
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    };
                    RoomPicture room=null;
                    RequestBuilder<Drawable> wallLoad=null;
                    if(appWallChosen){
                        String wallIdKey=getResources().getString(R.string.key_app_wall_id);
                        // A built-in wall is identified by an int id, and wall_ plus that id names
                        // both the drawable and the room record seeded by
                        // fillDatabaseAppWallsVersionOne.
                        String wallName="wall_"+data.getExtras().getInt(wallIdKey);
                        wallLoad=Glide.with(this).load(getResourceId(wallName,"drawable",getPackageName()));

                        room = appDatabase.getRoomPictureDAO().getRoom(wallName);
                    }else{
                        String userWallKey = context.getResources().getString(R.string.key_user_wall);
                        String pathWall = data.getExtras().getString(userWallKey);
                        if(pathWall!=null) {
                            wallLoad=Glide.with(this).load(new File(pathWall));
                        }
                        // User walls are looked up by file name alone: for a path ending in
                        // /walls/abc.png the key is abc.png.
                        String wallFileName=pathWall.substring(pathWall.lastIndexOf("/")+1);

                        room = appDatabase.getRoomPictureDAO().getRoom(wallFileName);
                    }
                    // A wall without a room record gets a fixed ratio of 200, and the user sees a
                    // warning.
                    if(room!=null){
                        roomRatio=room.getRealWidth()/room.getLineWidth();
                    }else{
                        roomRatio=200;
                        showWarningDialog();
                    }
                    // Loaded once roomRatio is set: from Glide's memory cache the listener runs at once.
                    wallLoad.listener(wallSizeListener).apply(ro).into(wall);
                    // Resets the scale to 1 and turns on zooming now that a wall is shown.
                    wallFrame.setScale(1,false);
                    wallFrame.mAllowZoom =true;
                    wallSelected=true;
                }
                break;
        }
    }

    /**
     * Looks up a resource id by name, type and package. getIdentifier returns 0 when no such
     * resource exists; -1 comes back only if the lookup throws.
     */
    public static int getResourceId(String pVariableName, String pResourcename, String pPackageName){
        try {
            return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Back opens the exit dialog instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Sends the whole task to the background; the true argument allows this whatever activity is
     * at the root.
     */
    public static void minimalize(Activity act){
        act.moveTaskToBack(true);
    }

    /**
     * Exit closes every activity in this task through finishAffinity, Minimize sends the task to
     * the background, and Cancel closes the dialog.
     */
    private static void showExitDialog(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.finishAffinity((Activity)context);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        minimalize((Activity)context);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        // Two empty strings are passed as format arguments for the exit message.
        String message=String.format(context.getResources().getString(R.string.dia_exit_message), "", "");
        builder.setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.exit), dialogClickListener)
                .setNegativeButton(context.getResources().getString(R.string.cancel),dialogClickListener)
                .setNeutralButton(context.getResources().getString(R.string.minimize),dialogClickListener)
                .setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle(R.string.dia_exit_title)
                .show();

    }

    /**
     * Shown when a chosen wall has no room record; its OK button cancels the shared dialog field.
     */
    private static void showWarningDialog(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        String message=context.getResources().getString(R.string.warning_text);
        builder.setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.ok), dialogClickListener)
                .setIcon(context.getResources().getDrawable(R.drawable.warning))
                .setTitle(R.string.warning_title)
                .show();

    }

    /**
     * Removes the title bar and the status bar and hides navigation. requestWindowFeature here is
     * why this runs before setContentView.
     */
    private void FullScreenMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The system clears these flags when the user reveals the bars, so they are set again each
     * time the window regains focus, for example after a dialog closes. Immersive sticky lets a
     * swipe show the bars only briefly.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    public final static String FULL_PACKAGE_NAME="com.veldanor.full";
    private static final boolean LITE_PICTURE_LIMIT=false;
    private static final int MAX_PICTURES_LITE_VERSION=3;

    /**
     * Screen rectangle of the wall image as displayed: the view's position on screen plus the
     * scaled drawable size from getWallSize. getWallSize leaves slot 2 at 0, so the left edge is
     * the view's own x. While wall is unset the Rect stays all zeros.
     */
    public static Rect getWallLocation()
    {
        Rect rect=new Rect();
        int[] location = new int[2];
        if(wall!=null) {
            wall.getLocationOnScreen(location);
            int[] wallspace = getWallSize();
            rect.left = location[0] + wallspace[2];
            rect.top = location[1];
            rect.right = rect.left + wallspace[0];
            rect.bottom = rect.top + wallspace[1];
        }
        return rect;
    }

    /**
     * Displayed size of the wall drawable: the image matrix's x and y scale times the intrinsic
     * size, rounded. Example: a 2000 by 1000 drawable fitted at scale 0.5 gives 1000 by 500. Needs
     * the ImageView to hold a drawable, and ignores the matrix's translation.
     */
    private static int[] getWallSize(){
        Drawable drawable = wall.getDrawable();

        Matrix m = new Matrix();
        m.set(wall.getImageMatrix());

        float [] values = new float[9];
        m.getValues(values);

        int[] results= new int[3];
        results[0]=Math.round(values[Matrix.MSCALE_X] * drawable.getIntrinsicWidth());
        results[1]=Math.round(values[Matrix.MSCALE_Y] * drawable.getIntrinsicHeight());

        return results;
    }

    /**
     * Sets the global unit and converts only the pictures whose own unit differs, so a repeated
     * call changes no picture. The choice is then saved for the next launch.
     */
    public static void onPictureUnitChange(boolean jesuCentimetri){
        jeCm=jesuCentimetri;
        for(int i=0;i<pictures.getCount();i++){
            Picture pic=pictures.getPicture(i);
            if(pic.jeCm!=jesuCentimetri){
                pic.changePictureUnits();
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("was_cm_last_used",jesuCentimetri);
        editor.apply();
    }

    /**
     * Requests write permission through Dexter. When it is granted, wallFrame's drawing cache,
     * enabled in initializeWorkSpace, is captured and exported, and a null cache exports nothing.
     * When a rationale is due the request just continues.
     */
    private static void askForExport(){
        Dexter.withActivity((Activity) context)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {

                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        wallFrame.invalidate();
                        Bitmap screenshot=wallFrame.getDrawingCache();
                        if(screenshot!=null){
                            exportImage(screenshot);
                        }
                    }

                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(context, "VeldaNor need write storage permission to export your work.", Toast.LENGTH_LONG).show();
                    }

                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Trims empty rows from the top and bottom and empty columns from the left and right, then
     * copies what remains. A row or column counts as empty only when every pixel int is 0, which
     * is transparent black. Example: a 5-row bitmap with rows 0 and 4 empty gives startRow 1,
     * stopHeight 3 and outHeight 3. A bitmap with no nonzero pixel keeps every bound at 0 and
     * yields a 1 by 1 copy of its corner.
     */
    public static Bitmap crop(Bitmap bitmap){
        final int inWidth=bitmap.getWidth();
        final int inHeight=bitmap.getHeight();
        int outWidth;
        int outHeight;

        int startRow;
        int stopHeight;
        int startCol;
        int stopWidth;

        // BEGIN - CROP TRANSPARENT TOP
        startRow = 0;
        stopHeight = 0;
        // rowBuffer is refilled by getPixels for each row, while emptyRow stays all zeros for the
        // comparison.
        int[] emptyRow = new int[inWidth];
        int[] rowBuffer = new int[inWidth];
        Arrays.fill(emptyRow, 0);
        for (int i = startRow; i < inHeight; i++) {
            bitmap.getPixels(rowBuffer, 0, inWidth, 0, i, inWidth, 1);
            if (!Arrays.equals(emptyRow, rowBuffer)) {
                startRow = i;
                break;
            }
        }
        // END - CROP TRANSPARENT TOP

        // BEGIN - CROP TRANSPARENT BOTTOM
        stopHeight = startRow;
        // Scans up from the last row and stops above startRow. If nothing is found, stopHeight
        // stays equal to startRow, which gives a height of 1.
        for (int i = inHeight-1; i > startRow; i--) {
            bitmap.getPixels(rowBuffer, 0, inWidth, 0, i, inWidth, 1);
            if (!Arrays.equals(emptyRow, rowBuffer)) {
                stopHeight = i;
                break;
            }
        }
        // END - CROP TRANSPARENT BOTTOM


        // BEGIN - CROP TRANSPARENT LEFT
        startCol = 0;
        stopWidth = 0;
        int[] emptyCol = new int[inHeight];
        int[] colBuffer = new int[inHeight];
        Arrays.fill(emptyCol,0);
        for (int i = startCol; i < inWidth; i++) {
            // A stride of 1 with a width of 1 reads one column of inHeight pixels into colBuffer.
            bitmap.getPixels(colBuffer, 0, 1, i, 0, 1, inHeight);
            if (!Arrays.equals(emptyCol, colBuffer)) {
                startCol = i;
                break;
            }
        }

        stopWidth = startCol;
        for (int i = inWidth-1; i > startCol; i--) {
            bitmap.getPixels(colBuffer, 0, 1, i, 0, 1, inHeight);
            if (!Arrays.equals(emptyCol, colBuffer)) {
                stopWidth = i;
                break;
            }
        }
        // END - CROP TRANSPARENT RIGHT

        outWidth = stopWidth-startCol+1;
        // Bounds are inclusive, hence the +1 on both sizes: columns 2 to 7 give a width of 6.
        outHeight = stopHeight-startRow+1;
        return Bitmap.createBitmap(bitmap, startCol, startRow, outWidth, outHeight);
    }
}
