/*
 * Implements the picture DAO against the database passed to the constructor, turning RoomPicture
 * objects into bound SQL and cursor rows back into objects. The constructor builds three adapters,
 * for insert, delete and update. Each write method wraps its adapter call in a transaction, so a
 * vararg batch commits or rolls back as a whole. Both read methods map rows the same way: booleans
 * are stored as 0, 1 or NULL and widths and positions as REAL. Each read releases its cursor and
 * pooled query in finally.
 */
package com.veldanor.veldanorApp.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RoomPictureDAO_Impl implements RoomPictureDAO {
  /**
   * The one database used for transactions and queries, and also given to all three adapters.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRoomPicture;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRoomPicture;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRoomPicture;

  public RoomPictureDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomPicture = new EntityInsertionAdapter<RoomPicture>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an unset uuid of 0 into NULL, so AUTOINCREMENT picks the id. A
        // nonzero uuid is inserted as given, and a duplicate key aborts the statement.
        return "INSERT OR ABORT INTO `room_picture`(`uuid`,`display_unit`,`file_name`,`is_user_picture`,`line_width`,`line_real_width`,`positionX`,`positionY`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomPicture value) {
        // The bind order must follow the column list in createQuery: 1 uuid, 2 display_unit, 3
        // file_name, 4 is_user_picture, then the four doubles in 5 to 8.
        stmt.bindLong(1, value.getUuid());
        final Integer _tmp;
        // Boolean to SQLite: true binds 1, false binds 0 and null binds NULL.
        _tmp = value.getDisplayUnit() == null ? null : (value.getDisplayUnit() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        final Integer _tmp_1;
        _tmp_1 = value.getIsUserPicture() == null ? null : (value.getIsUserPicture() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        stmt.bindDouble(5, value.getLineWidth());
        stmt.bindDouble(6, value.getRealWidth());
        stmt.bindDouble(7, value.getPosX());
        stmt.bindDouble(8, value.getPosY());
      }
    };
    this.__deletionAdapterOfRoomPicture = new EntityDeletionOrUpdateAdapter<RoomPicture>(__db) {
      @Override
      public String createQuery() {
        // Deletes by key only, so the other field values of the passed object are ignored.
        return "DELETE FROM `room_picture` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomPicture value) {
        stmt.bindLong(1, value.getUuid());
      }
    };
    this.__updateAdapterOfRoomPicture = new EntityDeletionOrUpdateAdapter<RoomPicture>(__db) {
      @Override
      public String createQuery() {
        // uuid is both written in SET and matched in WHERE. Both values come from the same getter,
        // so this statement never changes a row's key.
        return "UPDATE OR ABORT `room_picture` SET `uuid` = ?,`display_unit` = ?,`file_name` = ?,`is_user_picture` = ?,`line_width` = ?,`line_real_width` = ?,`positionX` = ?,`positionY` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomPicture value) {
        stmt.bindLong(1, value.getUuid());
        final Integer _tmp;
        _tmp = value.getDisplayUnit() == null ? null : (value.getDisplayUnit() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        final Integer _tmp_1;
        _tmp_1 = value.getIsUserPicture() == null ? null : (value.getIsUserPicture() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        stmt.bindDouble(5, value.getLineWidth());
        stmt.bindDouble(6, value.getRealWidth());
        stmt.bindDouble(7, value.getPosX());
        stmt.bindDouble(8, value.getPosY());
        // Parameter 9 is the WHERE key and takes the same uuid as parameter 1.
        stmt.bindLong(9, value.getUuid());
      }
    };
  }

  @Override
  public void addRoom(RoomPicture... room) {
    // One transaction covers the whole vararg array. If any row fails, endTransaction runs without
    // setTransactionSuccessful and rolls back every row in the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRoomPicture.insert(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRoom(RoomPicture... room) {
    __db.beginTransaction();
    try {
      // Runs the prepared DELETE once per element. An element whose uuid has no row changes
      // nothing and raises no error.
      __deletionAdapterOfRoomPicture.handleMultiple(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRoom(RoomPicture... room) {
    __db.beginTransaction();
    try {
      // Each element updates the row with its uuid. Elements with no matching row are skipped
      // silently.
      __updateAdapterOfRoomPicture.handleMultiple(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RoomPicture> getRooms() {
    final String _sql = "SELECt * FROM room_picture";
    // A pooled query with zero bind arguments. It must be released in finally to go back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop, so the mapping does not depend
      // on the column order of SELECT *.
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfDisplayUnit = _cursor.getColumnIndexOrThrow("display_unit");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfIsUserPicture = _cursor.getColumnIndexOrThrow("is_user_picture");
      final int _cursorIndexOfLineWidth = _cursor.getColumnIndexOrThrow("line_width");
      final int _cursorIndexOfRealWidth = _cursor.getColumnIndexOrThrow("line_real_width");
      final int _cursorIndexOfPosX = _cursor.getColumnIndexOrThrow("positionX");
      final int _cursorIndexOfPosY = _cursor.getColumnIndexOrThrow("positionY");
      // Sized to the row count. An empty table gives an empty list, never null.
      final List<RoomPicture> _result = new ArrayList<RoomPicture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RoomPicture _item;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final Boolean _tmpIsUserPicture;
        final Integer _tmp;
        // isNull is checked first because getInt cannot report NULL, and reading it as a number
        // would turn an unset flag into false.
        if (_cursor.isNull(_cursorIndexOfIsUserPicture)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsUserPicture);
        }
        // Any nonzero value reads as true, so a stored 2 also comes back as true.
        _tmpIsUserPicture = _tmp == null ? null : _tmp != 0;
        final double _tmpLineWidth;
        _tmpLineWidth = _cursor.getDouble(_cursorIndexOfLineWidth);
        final double _tmpRealWidth;
        _tmpRealWidth = _cursor.getDouble(_cursorIndexOfRealWidth);
        final double _tmpPosX;
        _tmpPosX = _cursor.getDouble(_cursorIndexOfPosX);
        final double _tmpPosY;
        _tmpPosY = _cursor.getDouble(_cursorIndexOfPosY);
        // The constructor covers six fields. uuid and displayUnit are not constructor parameters,
        // so they are set right after it.
        _item = new RoomPicture(_tmpFileName,_tmpIsUserPicture,_tmpLineWidth,_tmpRealWidth,_tmpPosX,_tmpPosY);
        _item.setUuid(_cursor.getInt(_cursorIndexOfUuid));
        final Boolean _tmpDisplayUnit;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDisplayUnit)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDisplayUnit);
        }
        _tmpDisplayUnit = _tmp_1 == null ? null : _tmp_1 != 0;
        _item.setDisplayUnit(_tmpDisplayUnit);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RoomPicture getRoom(String pictureName) {
    final String _sql = "SELECT * FROM room_picture WHERE file_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL. Because file_name = NULL is never true in SQL, the query then
    // matches nothing and the method returns null.
    if (pictureName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pictureName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfDisplayUnit = _cursor.getColumnIndexOrThrow("display_unit");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfIsUserPicture = _cursor.getColumnIndexOrThrow("is_user_picture");
      final int _cursorIndexOfLineWidth = _cursor.getColumnIndexOrThrow("line_width");
      final int _cursorIndexOfRealWidth = _cursor.getColumnIndexOrThrow("line_real_width");
      final int _cursorIndexOfPosX = _cursor.getColumnIndexOrThrow("positionX");
      final int _cursorIndexOfPosY = _cursor.getColumnIndexOrThrow("positionY");
      final RoomPicture _result;
      // Only the first row is mapped. Further rows with the same file name are ignored, and an
      // empty result gives null.
      if (_cursor.moveToFirst()) {
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final Boolean _tmpIsUserPicture;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsUserPicture)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsUserPicture);
        }
        _tmpIsUserPicture = _tmp == null ? null : _tmp != 0;
        final double _tmpLineWidth;
        _tmpLineWidth = _cursor.getDouble(_cursorIndexOfLineWidth);
        final double _tmpRealWidth;
        _tmpRealWidth = _cursor.getDouble(_cursorIndexOfRealWidth);
        final double _tmpPosX;
        _tmpPosX = _cursor.getDouble(_cursorIndexOfPosX);
        final double _tmpPosY;
        _tmpPosY = _cursor.getDouble(_cursorIndexOfPosY);
        _result = new RoomPicture(_tmpFileName,_tmpIsUserPicture,_tmpLineWidth,_tmpRealWidth,_tmpPosX,_tmpPosY);
        _result.setUuid(_cursor.getInt(_cursorIndexOfUuid));
        final Boolean _tmpDisplayUnit;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDisplayUnit)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDisplayUnit);
        }
        _tmpDisplayUnit = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.setDisplayUnit(_tmpDisplayUnit);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
