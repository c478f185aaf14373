/*
 * Implements the abstract database: it creates the tables when the file is first built, checks an
 * existing schema against the expected column layout, and runs listeners when the file opens.
 * createOpenHelper wraps all of these steps in a RoomOpenHelper callback and hands that callback
 * to the configured SQLite helper factory, so they run only when the framework opens the file. The
 * invalidation tracker watches both tables. clearAllTables empties both tables in one transaction.
 * getRoomPictureDAO creates one DAO on first use and returns that same instance to every later
 * caller.
 */
package com.veldanor.veldanorApp.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unsynchronized null check in getRoomPictureDAO sees a fully built DAO
   * that another thread created.
   */
  private volatile RoomPictureDAO _roomPictureDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 matches the @Database version. RoomOpenHelper compares the two hash
    // strings passed at the end of this call with the hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uuid is AUTOINCREMENT, so a row inserted with a NULL key gets a fresh id. The Boolean
        // fields are nullable INTEGER columns, and the doubles are REAL NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `room_picture` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_unit` INTEGER, `file_name` TEXT, `is_user_picture` INTEGER, `line_width` REAL NOT NULL, `line_real_width` REAL NOT NULL, `positionX` REAL NOT NULL, `positionY` REAL NOT NULL)");
        // The page uuid is a plain INTEGER primary key without AUTOINCREMENT. Of the page columns,
        // only is_locked and the TEXT columns accept NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `page` (`uuid` INTEGER NOT NULL, `room_uuid` INTEGER NOT NULL, `group_uuid` INTEGER NOT NULL, `screenshot_file_name` TEXT, `position` INTEGER NOT NULL, `name` TEXT, `is_locked` INTEGER, `date_last_change` TEXT, PRIMARY KEY(`uuid`))");
        // Records the schema identity hash so that later opens can tell whether the file matches
        // this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ed9107e9a82039dd6eafb1e2e9fc51eb\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `room_picture`");
        _db.execSQL("DROP TABLE IF EXISTS `page`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs any callbacks registered on the database builder, after createAllTables has made
        // the tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Saves the opened connection, then sets up change tracking on it before the registered
        // onOpen callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected columns for room_picture. In each Column, the boolean means NOT NULL and the
        // final int is the position in the primary key, where 0 means the column is not part of
        // the key.
        final HashMap<String, TableInfo.Column> _columnsRoomPicture = new HashMap<String, TableInfo.Column>(8);
        _columnsRoomPicture.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 1));
        _columnsRoomPicture.put("display_unit", new TableInfo.Column("display_unit", "INTEGER", false, 0));
        _columnsRoomPicture.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0));
        _columnsRoomPicture.put("is_user_picture", new TableInfo.Column("is_user_picture", "INTEGER", false, 0));
        _columnsRoomPicture.put("line_width", new TableInfo.Column("line_width", "REAL", true, 0));
        _columnsRoomPicture.put("line_real_width", new TableInfo.Column("line_real_width", "REAL", true, 0));
        _columnsRoomPicture.put("positionX", new TableInfo.Column("positionX", "REAL", true, 0));
        _columnsRoomPicture.put("positionY", new TableInfo.Column("positionY", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoomPicture = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoomPicture = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomPicture = new TableInfo("room_picture", _columnsRoomPicture, _foreignKeysRoomPicture, _indicesRoomPicture);
        // Reads the table's actual shape from the file. Any difference in columns, types,
        // nullability, keys or indexes stops the open with an exception that shows both layouts.
        final TableInfo _existingRoomPicture = TableInfo.read(_db, "room_picture");
        if (! _infoRoomPicture.equals(_existingRoomPicture)) {
          throw new IllegalStateException("Migration didn't properly handle room_picture(com.veldanor.veldanorApp.database.RoomPicture).\n"
                  + " Expected:\n" + _infoRoomPicture + "\n"
                  + " Found:\n" + _existingRoomPicture);
        }
        // Same check for page: uuid is at key position 1, and uuid, room_uuid, group_uuid and
        // position must be NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPage = new HashMap<String, TableInfo.Column>(8);
        _columnsPage.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 1));
        _columnsPage.put("room_uuid", new TableInfo.Column("room_uuid", "INTEGER", true, 0));
        _columnsPage.put("group_uuid", new TableInfo.Column("group_uuid", "INTEGER", true, 0));
        _columnsPage.put("screenshot_file_name", new TableInfo.Column("screenshot_file_name", "TEXT", false, 0));
        _columnsPage.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsPage.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPage.put("is_locked", new TableInfo.Column("is_locked", "INTEGER", false, 0));
        _columnsPage.put("date_last_change", new TableInfo.Column("date_last_change", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPage = new TableInfo("page", _columnsPage, _foreignKeysPage, _indicesPage);
        final TableInfo _existingPage = TableInfo.read(_db, "page");
        if (! _infoPage.equals(_existingPage)) {
          throw new IllegalStateException("Migration didn't properly handle page(com.veldanor.veldanorApp.database.Page).\n"
                  + " Expected:\n" + _infoPage + "\n"
                  + " Found:\n" + _existingPage);
        }
      }
    }, "ed9107e9a82039dd6eafb1e2e9fc51eb", "40b9f5679486fa61502ef1bd972712f4");
    // Builds the helper configuration from the context, the file name and the callback above, then
    // lets the factory supplied in the configuration create the helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified of writes only for the tables named here.
    return new InvalidationTracker(this, "room_picture","page");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `room_picture`");
      _db.execSQL("DELETE FROM `page`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it also happens when a DELETE failed. The full WAL checkpoint
      // writes logged pages into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RoomPictureDAO getRoomPictureDAO() {
    // Double-checked locking. The fast path avoids the lock once the DAO exists, and the second
    // check inside synchronized stops two threads from each building a DAO.
    if (_roomPictureDAO != null) {
      return _roomPictureDAO;
    } else {
      synchronized(this) {
        if(_roomPictureDAO == null) {
          _roomPictureDAO = new RoomPictureDAO_Impl(this);
        }
        return _roomPictureDAO;
      }
    }
  }
}
