/*
 * Declares Room access to the page table: fetching one page by uuid, plus insert, update and
 * delete of a Page entity, with update and delete matched on its primary key.
 */
package com.veldanor.veldanorApp.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

@Dao
public interface PageDAO {

    @Query("SELECT * FROM page WHERE uuid = :id")
    public Page getPage(String id);

    @Insert
    public void addPage(Page page);

    @Update
    public void updatePage(Page page);

    @Delete
    public void deletePage(Page page);

}
