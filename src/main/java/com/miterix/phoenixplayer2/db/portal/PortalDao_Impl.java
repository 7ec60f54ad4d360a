/*
 * Implements PortalDao on Room, mapping Portal objects to rows of the portals table and back. Each
 * write (insert, delete, update, clear) is a suspend call through CoroutinesRoom.execute that runs
 * in its own transaction, using adapters and a shared statement built once in the constructor.
 * Reads rebuild Portal objects column by column: getPortals returns LiveData that re-runs its
 * query whenever the portals table changes, while getConnectedPortal runs once and can be
 * cancelled. Four enum types are stored as their constant names in text columns, through paired
 * private converters that must stay in step with each other and with the enums.
 */
package com.miterix.phoenixplayer2.db.portal;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.miterix.phoenixplayer2.model.Portal;
import com.miterix.phoenixplayer2.model.enums.EPGMode;
import com.miterix.phoenixplayer2.model.enums.EPGOffset;
import com.miterix.phoenixplayer2.model.enums.GroupChannelNumbering;
import com.miterix.phoenixplayer2.model.enums.MacType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * All fields are final and set once in the constructor, every operation goes through the single
 * RoomDatabase passed in, and no query result is kept between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PortalDao_Impl implements PortalDao {
  // Owns the connection, the transactions and the invalidation tracker that getPortals listens to;
  // every adapter and statement below is bound to it.
  private final RoomDatabase __db;

  // Binds all fifteen columns of a Portal in one fixed order, and that order must match the column
  // list in its createQuery, or values land in the wrong columns.
  private final EntityInsertionAdapter<Portal> __insertionAdapterOfPortal;

  // Deletes by primary key alone, so only getId of the passed Portal is read.
  private final EntityDeletionOrUpdateAdapter<Portal> __deletionAdapterOfPortal;

  // Rewrites every column of the row whose _id matches, _id included.
  private final EntityDeletionOrUpdateAdapter<Portal> __updateAdapterOfPortal;

  // Reusable DELETE of the whole table; each use must pair acquire with release.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Builds the three adapters and the shared statement up front; none of them touches the database
  // until a DAO method runs.
  public PortalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPortal = new EntityInsertionAdapter<Portal>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: when the new row clashes with an existing row on a unique constraint, the
        // old row is removed and the new one written, so insert also overwrites a portal with the
        // same key instead of failing.
        return "INSERT OR REPLACE INTO `portals` (`title`,`url`,`log_req`,`user_ID`,`user_PW`,`EPG_MODE`,`EPG_OFFSET`,`MAC_TYPE`,`macAddress`,`group_Numbering`,`exp_date`,`token`,`serverUrl`,`connected`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Portal value) {
        // Bind indexes start at 1 and follow the column list above, from 1 for title through 15
        // for _id. Each nullable field binds NULL when absent rather than an empty string.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        final int _tmp;
        // log_req is a primitive boolean stored as an integer, true as 1 and false as 0, so it has
        // no null branch.
        _tmp = value.getLog_req() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getUser_ID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUser_ID());
        }
        if (value.getUser_PW() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUser_PW());
        }
        // Enum fields go through the private converters and are stored as constant names, e.g.
        // EPGMode.UTC is written as the text UTC.
        if (value.getEPG_MODE() == null) {
          stmt.bindNull(6);
        } else {
          final String _tmp_1;
          _tmp_1 = __EPGMode_enumToString(value.getEPG_MODE());
          stmt.bindString(6, _tmp_1);
        }
        if (value.getEPG_OFFSET() == null) {
          stmt.bindNull(7);
        } else {
          final String _tmp_2;
          _tmp_2 = __EPGOffset_enumToString(value.getEPG_OFFSET());
          stmt.bindString(7, _tmp_2);
        }
        if (value.getMAC_TYPE() == null) {
          stmt.bindNull(8);
        } else {
          final String _tmp_3;
          _tmp_3 = __MacType_enumToString(value.getMAC_TYPE());
          stmt.bindString(8, _tmp_3);
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMacAddress());
        }
        if (value.getGroup_Numbering() == null) {
          stmt.bindNull(10);
        } else {
          final String _tmp_4;
          _tmp_4 = __GroupChannelNumbering_enumToString(value.getGroup_Numbering());
          stmt.bindString(10, _tmp_4);
        }
        if (value.getExp_date() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getExp_date());
        }
        if (value.getToken() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getToken());
        }
        if (value.getServerUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getServerUrl());
        }
        final int _tmp_5;
        // connected uses the same 1/0 encoding, and getConnectedPortal relies on it by filtering
        // on connected = 1.
        _tmp_5 = value.getConnected() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        // _id is parameter 15, last in the list; a Portal with no id yet binds NULL here.
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getId());
        }
      }
    };
    this.__deletionAdapterOfPortal = new EntityDeletionOrUpdateAdapter<Portal>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause matches on _id only, so the other fields of the passed Portal need not
        // match the stored row.
        return "DELETE FROM `portals` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Portal value) {
        // A null id binds NULL. In SQL, _id = NULL is never true, so nothing is deleted and handle
        // reports 0.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfPortal = new EntityDeletionOrUpdateAdapter<Portal>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT aborts the statement and raises an error on a constraint conflict,
        // whereas the insert replaces. Parameters 1 to 15 repeat the insert order and parameter 16
        // is the WHERE key.
        return "UPDATE OR ABORT `portals` SET `title` = ?,`url` = ?,`log_req` = ?,`user_ID` = ?,`user_PW` = ?,`EPG_MODE` = ?,`EPG_OFFSET` = ?,`MAC_TYPE` = ?,`macAddress` = ?,`group_Numbering` = ?,`exp_date` = ?,`token` = ?,`serverUrl` = ?,`connected` = ?,`_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Portal value) {
        // Parameters 1 to 15 are bound exactly as in the insertion adapter, so a column change has
        // to be made in both binders and in both query strings.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        final int _tmp;
        _tmp = value.getLog_req() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getUser_ID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUser_ID());
        }
        if (value.getUser_PW() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUser_PW());
        }
        if (value.getEPG_MODE() == null) {
          stmt.bindNull(6);
        } else {
          final String _tmp_1;
          _tmp_1 = __EPGMode_enumToString(value.getEPG_MODE());
          stmt.bindString(6, _tmp_1);
        }
        if (value.getEPG_OFFSET() == null) {
          stmt.bindNull(7);
        } else {
          final String _tmp_2;
          _tmp_2 = __EPGOffset_enumToString(value.getEPG_OFFSET());
          stmt.bindString(7, _tmp_2);
        }
        if (value.getMAC_TYPE() == null) {
          stmt.bindNull(8);
        } else {
          final String _tmp_3;
          _tmp_3 = __MacType_enumToString(value.getMAC_TYPE());
          stmt.bindString(8, _tmp_3);
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMacAddress());
        }
        if (value.getGroup_Numbering() == null) {
          stmt.bindNull(10);
        } else {
          final String _tmp_4;
          _tmp_4 = __GroupChannelNumbering_enumToString(value.getGroup_Numbering());
          stmt.bindString(10, _tmp_4);
        }
        if (value.getExp_date() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getExp_date());
        }
        if (value.getToken() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getToken());
        }
        if (value.getServerUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getServerUrl());
        }
        final int _tmp_5;
        _tmp_5 = value.getConnected() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getId());
        }
        // Parameter 16 selects the row and repeats getId, so _id is set to the value it already
        // has. With a null id no row matches and nothing changes.
        if (value.getId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every portal row is removed.
        final String _query = "DELETE FROM portals";
        return _query;
      }
    };
  }

  // A Kotlin suspend function seen from Java: the returned Object is Unit or the coroutine
  // suspension marker, and the true flag tells Room the work writes inside a transaction.
  @Override
  public Object insert(final Portal portal, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // A transaction wraps even this single statement. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPortal.insert(portal);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns the number of rows removed, 0 when no row had the Portal's id.
  @Override
  public Object delete(final Portal portal, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // With one Portal, _total ends up equal to the count handle returns for it.
        int _total = 0;
        __db.beginTransaction();
        try {
          _total +=__deletionAdapterOfPortal.handle(portal);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The row count from handle is dropped, so callers get Unit whether or not any row matched the
  // Portal's id.
  @Override
  public Object update(final Portal portal, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfPortal.handle(portal);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Empties the portals table in one statement. Because it writes to portals, any active LiveData
  // from getPortals re-runs its query and then reports an empty list.
  @Override
  public Object clear(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back to SharedSQLiteStatement for reuse even if the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, continuation);
  }

  // Nothing is queried at call time. The callable runs when the LiveData becomes active and again
  // each time the invalidation tracker reports a change to portals. The false flag means the query
  // is not wrapped in a transaction.
  @Override
  public LiveData<List<Portal>> getPortals() {
    final String _sql = "SELECT * FROM portals";
    // The query takes 0 bind arguments, so one statement can be re-run on every refresh. It is
    // released only in the callable's finalize, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"portals"}, false, new Callable<List<Portal>>() {
      @Override
      public List<Portal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the column order of SELECT * does
          // not matter. A missing column throws instead of yielding -1.
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfLogReq = CursorUtil.getColumnIndexOrThrow(_cursor, "log_req");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ID");
          final int _cursorIndexOfUserPW = CursorUtil.getColumnIndexOrThrow(_cursor, "user_PW");
          final int _cursorIndexOfEPGMODE = CursorUtil.getColumnIndexOrThrow(_cursor, "EPG_MODE");
          final int _cursorIndexOfEPGOFFSET = CursorUtil.getColumnIndexOrThrow(_cursor, "EPG_OFFSET");
          final int _cursorIndexOfMACTYPE = CursorUtil.getColumnIndexOrThrow(_cursor, "MAC_TYPE");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfGroupNumbering = CursorUtil.getColumnIndexOrThrow(_cursor, "group_Numbering");
          final int _cursorIndexOfExpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "exp_date");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "connected");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          // Sized to the row count. An empty table gives an empty list, never null.
          final List<Portal> _result = new ArrayList<Portal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final boolean _tmpLog_req;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLogReq);
            // Any nonzero integer reads back as true, so the 1/0 written by the adapters
            // round-trips.
            _tmpLog_req = _tmp != 0;
            final String _tmpUser_ID;
            if (_cursor.isNull(_cursorIndexOfUserID)) {
              _tmpUser_ID = null;
            } else {
              _tmpUser_ID = _cursor.getString(_cursorIndexOfUserID);
            }
            final String _tmpUser_PW;
            if (_cursor.isNull(_cursorIndexOfUserPW)) {
              _tmpUser_PW = null;
            } else {
              _tmpUser_PW = _cursor.getString(_cursorIndexOfUserPW);
            }
            // Enum columns skip the isNull check and pass the text straight to the converter. The
            // converter maps null to null and throws IllegalArgumentException on a name it lacks,
            // e.g. text stored under an enum constant that was later renamed.
            final EPGMode _tmpEPG_MODE;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfEPGMODE);
            _tmpEPG_MODE = __EPGMode_stringToEnum(_tmp_1);
            final EPGOffset _tmpEPG_OFFSET;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEPGOFFSET);
            _tmpEPG_OFFSET = __EPGOffset_stringToEnum(_tmp_2);
            final MacType _tmpMAC_TYPE;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMACTYPE);
            _tmpMAC_TYPE = __MacType_stringToEnum(_tmp_3);
            final String _tmpMacAddress;
            if (_cursor.isNull(_cursorIndexOfMacAddress)) {
              _tmpMacAddress = null;
            } else {
              _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            }
            final GroupChannelNumbering _tmpGroup_Numbering;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfGroupNumbering);
            _tmpGroup_Numbering = __GroupChannelNumbering_stringToEnum(_tmp_4);
            final String _tmpExp_date;
            if (_cursor.isNull(_cursorIndexOfExpDate)) {
              _tmpExp_date = null;
            } else {
              _tmpExp_date = _cursor.getString(_cursorIndexOfExpDate);
            }
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            final String _tmpServerUrl;
            if (_cursor.isNull(_cursorIndexOfServerUrl)) {
              _tmpServerUrl = null;
            } else {
              _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            }
            final boolean _tmpConnected;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfConnected);
            _tmpConnected = _tmp_5 != 0;
            // The constructor takes fourteen values in this order. _id is not among them and is
            // set afterwards through setId.
            final Portal _item = new Portal(_tmpTitle,_tmpUrl,_tmpLog_req,_tmpUser_ID,_tmpUser_PW,_tmpEPG_MODE,_tmpEPG_OFFSET,_tmpMAC_TYPE,_tmpMacAddress,_tmpGroup_Numbering,_tmpExp_date,_tmpToken,_tmpServerUrl,_tmpConnected);
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            // A NULL _id column leaves the Portal with a null id rather than 0.
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a converter or column lookup throws
          // partway through the rows.
          _cursor.close();
        }
      }

      // Hands the query statement back to Room's pool once the callable itself is collected, since
      // the LiveData may re-run it any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of every row whose connected column is 1. The list is empty when none matches
  // and holds all matches when several do.
  @Override
  public Object getConnectedPortal(final Continuation<? super List<Portal>> continuation) {
    final String _sql = "SELECT * FROM portals WHERE connected = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets a cancelled coroutine interrupt the running query. The false
    // flag in execute marks this as a read outside a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Portal>>() {
      @Override
      public List<Portal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfLogReq = CursorUtil.getColumnIndexOrThrow(_cursor, "log_req");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ID");
          final int _cursorIndexOfUserPW = CursorUtil.getColumnIndexOrThrow(_cursor, "user_PW");
          final int _cursorIndexOfEPGMODE = CursorUtil.getColumnIndexOrThrow(_cursor, "EPG_MODE");
          final int _cursorIndexOfEPGOFFSET = CursorUtil.getColumnIndexOrThrow(_cursor, "EPG_OFFSET");
          final int _cursorIndexOfMACTYPE = CursorUtil.getColumnIndexOrThrow(_cursor, "MAC_TYPE");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfGroupNumbering = CursorUtil.getColumnIndexOrThrow(_cursor, "group_Numbering");
          final int _cursorIndexOfExpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "exp_date");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "connected");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          // Rows are mapped exactly as in getPortals, so a change to Portal's columns must be made
          // in both loops and in the adapters.
          final List<Portal> _result = new ArrayList<Portal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final boolean _tmpLog_req;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLogReq);
            _tmpLog_req = _tmp != 0;
            final String _tmpUser_ID;
            if (_cursor.isNull(_cursorIndexOfUserID)) {
              _tmpUser_ID = null;
            } else {
              _tmpUser_ID = _cursor.getString(_cursorIndexOfUserID);
            }
            final String _tmpUser_PW;
            if (_cursor.isNull(_cursorIndexOfUserPW)) {
              _tmpUser_PW = null;
            } else {
              _tmpUser_PW = _cursor.getString(_cursorIndexOfUserPW);
            }
            final EPGMode _tmpEPG_MODE;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfEPGMODE);
            _tmpEPG_MODE = __EPGMode_stringToEnum(_tmp_1);
            final EPGOffset _tmpEPG_OFFSET;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEPGOFFSET);
            _tmpEPG_OFFSET = __EPGOffset_stringToEnum(_tmp_2);
            final MacType _tmpMAC_TYPE;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMACTYPE);
            _tmpMAC_TYPE = __MacType_stringToEnum(_tmp_3);
            final String _tmpMacAddress;
            if (_cursor.isNull(_cursorIndexOfMacAddress)) {
              _tmpMacAddress = null;
            } else {
              _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            }
            final GroupChannelNumbering _tmpGroup_Numbering;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfGroupNumbering);
            _tmpGroup_Numbering = __GroupChannelNumbering_stringToEnum(_tmp_4);
            final String _tmpExp_date;
            if (_cursor.isNull(_cursorIndexOfExpDate)) {
              _tmpExp_date = null;
            } else {
              _tmpExp_date = _cursor.getString(_cursorIndexOfExpDate);
            }
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            final String _tmpServerUrl;
            if (_cursor.isNull(_cursorIndexOfServerUrl)) {
              _tmpServerUrl = null;
            } else {
              _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            }
            final boolean _tmpConnected;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfConnected);
            _tmpConnected = _tmp_5 != 0;
            // As in getPortals, the id is not a constructor argument and is applied through setId
            // just below.
            final Portal _item = new Portal(_tmpTitle,_tmpUrl,_tmpLog_req,_tmpUser_ID,_tmpUser_PW,_tmpEPG_MODE,_tmpEPG_OFFSET,_tmpMAC_TYPE,_tmpMacAddress,_tmpGroup_Numbering,_tmpExp_date,_tmpToken,_tmpServerUrl,_tmpConnected);
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement serves a single run here, unlike in getPortals, so it is released
          // together with the cursor whether the mapping succeeds or throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Lists the type converter classes this DAO needs. The list is empty because the enum mapping is
  // done by the private methods below.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Writes an EPGMode as its constant name, Normal or UTC. Null passes through as null. The
  // default branch is reached only by a constant that has no case here.
  private String __EPGMode_enumToString(final EPGMode _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case Normal: return "Normal";
      case UTC: return "UTC";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Maps each of the 25 EPGOffset cases to identical text, e.g. Over130 is stored as Over130. Only
  // the names matter, not the order of cases, so renaming a constant changes what is stored and
  // breaks reading older rows.
  private String __EPGOffset_enumToString(final EPGOffset _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case Under000: return "Under000";
      case Under600: return "Under600";
      case Under530: return "Under530";
      case Under500: return "Under500";
      case Under430: return "Under430";
      case Under400: return "Under400";
      case Under330: return "Under330";
      case Under300: return "Under300";
      case Under230: return "Under230";
      case Under200: return "Under200";
      case Under130: return "Under130";
      case Under100: return "Under100";
      case Under030: return "Under030";
      case Over030: return "Over030";
      case Over100: return "Over100";
      case Over130: return "Over130";
      case Over200: return "Over200";
      case Over230: return "Over230";
      case Over300: return "Over300";
      case Over330: return "Over330";
      case Over400: return "Over400";
      case Over430: return "Over430";
      case Over500: return "Over500";
      case Over530: return "Over530";
      case Over600: return "Over600";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Same scheme for MacType with three names, e.g. Custom is stored as Custom.
  private String __MacType_enumToString(final MacType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case Default: return "Default";
      case Alternative: return "Alternative";
      case Custom: return "Custom";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // On and Off are stored as text, not as 1/0 like the boolean columns log_req and connected.
  private String __GroupChannelNumbering_enumToString(final GroupChannelNumbering _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case On: return "On";
      case Off: return "Off";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverses __EPGMode_enumToString. Matching is exact and case-sensitive, so stored text utc
  // would throw rather than map to UTC.
  private EPGMode __EPGMode_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "Normal": return EPGMode.Normal;
      case "UTC": return EPGMode.UTC;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reverses __EPGOffset_enumToString. Every name that method writes has a case here, so an offset
  // written by this DAO always reads back as the same constant.
  private EPGOffset __EPGOffset_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "Under000": return EPGOffset.Under000;
      case "Under600": return EPGOffset.Under600;
      case "Under530": return EPGOffset.Under530;
      case "Under500": return EPGOffset.Under500;
      case "Under430": return EPGOffset.Under430;
      case "Under400": return EPGOffset.Under400;
      case "Under330": return EPGOffset.Under330;
      case "Under300": return EPGOffset.Under300;
      case "Under230": return EPGOffset.Under230;
      case "Under200": return EPGOffset.Under200;
      case "Under130": return EPGOffset.Under130;
      case "Under100": return EPGOffset.Under100;
      case "Under030": return EPGOffset.Under030;
      case "Over030": return EPGOffset.Over030;
      case "Over100": return EPGOffset.Over100;
      case "Over130": return EPGOffset.Over130;
      case "Over200": return EPGOffset.Over200;
      case "Over230": return EPGOffset.Over230;
      case "Over300": return EPGOffset.Over300;
      case "Over330": return EPGOffset.Over330;
      case "Over400": return EPGOffset.Over400;
      case "Over430": return EPGOffset.Over430;
      case "Over500": return EPGOffset.Over500;
      case "Over530": return EPGOffset.Over530;
      case "Over600": return EPGOffset.Over600;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reverses __MacType_enumToString. An unknown name throws out of the query callable and fails
  // the whole read, not just the one row.
  private MacType __MacType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "Default": return MacType.Default;
      case "Alternative": return MacType.Alternative;
      case "Custom": return MacType.Custom;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reverses __GroupChannelNumbering_enumToString for On and Off; null maps back to null as in the
  // other readers.
  private GroupChannelNumbering __GroupChannelNumbering_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "On": return GroupChannelNumbering.On;
      case "Off": return GroupChannelNumbering.Off;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
