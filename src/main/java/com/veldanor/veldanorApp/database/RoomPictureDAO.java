/*
 * Declares access to room_picture. Callers can read every row, look up one row by file name, and
 * insert, delete or update any number of pictures per call; the implementation runs each vararg
 * batch in one transaction.
 */
package com.veldanor.veldanorApp.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface RoomPictureDAO {

    @Query("SELECt * FROM room_picture")
    public List<RoomPicture> getRooms();

    @Insert
    public void addRoom(RoomPicture... room);

    @Delete
    public void deleteRoom(RoomPicture... room);

    @Update
    public void updateRoom(RoomPicture... room);

    /**
     * Returns null when no row has this file name. When several rows match, only the first one
     * read is returned.
     */
    @Query("SELECT * FROM room_picture WHERE file_name = :pictureName")
    public RoomPicture getRoom(String pictureName);

}
