/*
 * Shows wall thumbnails in a grid, loaded by Glide, and returns the picked wall through intent
 * extras. Own walls are read once from the wall table in onCreate and follow the built-in ones. A
 * built-in wall is answered with its grid index and an own wall with its absolute file path. A
 * successful answer from CreateWall is passed back unchanged.
 */
package com.veldanor.veldanorApp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldanor.veldanorApp.database.RoomPicture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the built-in walls wall_0 to wall_29, then the user's own walls, and answers PICK_WALL
 * with the one picked. A new own wall is made in CreateWall and handed on the same way.
 */
public class SelectWall extends AppCompatActivity {

    /**
     * Positions from this count on index userWalls.
     */
    private static final int APP_WALLS = 30;
    private static final int CREATE_WALL = 444;

    private final List<File> userWalls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wall);

        for (RoomPicture room : WallActivity.appDatabase.getRoomPictureDAO().getRooms()) {
            // Boolean.TRUE.equals also skips rows whose flag is null. The path is rebuilt from
            // wallsDirectory and the stored name, matching where CreateWall writes the file.
            if (Boolean.TRUE.equals(room.getIsUserPicture())) {
                userWalls.add(new File(WallActivity.wallsDirectory, room.getFileName()));
            }
        }

        GridView grid = findViewById(R.id.wall_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return APP_WALLS + userWalls.size();
            }

            @Override
            public Object getItem(int position) {
                // Position 5 gives the resource id of wall_5, and position 32 gives
                // userWalls.get(2). Glide loads the id or the File as given.
                return position < APP_WALLS
                        ? (Object) WallActivity.getResourceId("wall_" + position, "drawable", getPackageName())
                        : userWalls.get(position - APP_WALLS);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView thumbnail = (ImageView) convertView;
                // A reused cell already has its size and scale type, so only the image is loaded
                // again.
                if (thumbnail == null) {
                    thumbnail = new ImageView(SelectWall.this);
                    thumbnail.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, General.dpToPx(100)));
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Glide.with(SelectWall.this).load(getItem(position)).into(thumbnail);
                return thumbnail;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                if (position < APP_WALLS) {
                    result.putExtra(getString(R.string.key_app_wall), true);
                    result.putExtra(getString(R.string.key_app_wall_id), position);
                } else {
                    result.putExtra(getString(R.string.key_app_wall), false);
                    result.putExtra(getString(R.string.key_user_wall), userWalls.get(position - APP_WALLS).getAbsolutePath());
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });

        findViewById(R.id.newWallBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SelectWall.this, CreateWall.class), CREATE_WALL);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled CreateWall leaves this grid open; only a saved wall closes it.
        if (requestCode == CREATE_WALL && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
