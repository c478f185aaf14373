/*
 * Declares the Room database holding the room_picture and page tables at schema version 1, with
 * one accessor for the picture DAO.
 */
package com.veldanor.veldanorApp.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = { RoomPicture.class, Page.class }, version = 1)

public abstract class AppDatabase extends RoomDatabase {
    public abstract RoomPictureDAO getRoomPictureDAO();
}
