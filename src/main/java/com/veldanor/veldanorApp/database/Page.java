/*
 * Room entity for the page table, where each field maps to the column named in its annotation.
 * room_uuid and group_uuid are plain ints, with no foreign key declared here.
 */
package com.veldanor.veldanorApp.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One row of page. The uuid is not generated: every insert carries its own.
 */
@Entity(tableName = "page")
public class Page {

    @PrimaryKey
    public int uuid;

    @ColumnInfo(name = "room_uuid")
    public int roomUuid;

    @ColumnInfo(name = "group_uuid")
    public int groupUuid;

    @ColumnInfo(name = "screenshot_file_name")
    public String screenshotFileName;

    @ColumnInfo(name = "position")
    public int position;

    @ColumnInfo(name = "name")
    public String name;

    /**
     * Boolean rather than boolean, so the column can hold null.
     */
    @ColumnInfo(name = "is_locked")
    public Boolean isLocked;

    @ColumnInfo(name = "date_last_change")
    public String dateLastChange;
}
