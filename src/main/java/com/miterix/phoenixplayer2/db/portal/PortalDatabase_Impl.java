/*
 * Room opens the portals database through createOpenHelper, whose delegate creates the table and
 * master row on a first open and checks the schema on disk against the expected column map on
 * later opens. When the database opens, the delegate hands it to the invalidation tracker before
 * the app's callbacks run. The tracker watches the single portals table, so queries on it can
 * refresh after writes. portalDao builds one PortalDao_Impl lazily and shares it with every
 * caller, and clearAllTables empties the table inside a transaction.
 */
package com.miterix.phoenixplayer2.db.portal;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's part of PortalDatabase, in the shape Room generates: the portals table that
 * PortalDao_Impl reads and writes (schema version 1), its invalidation tracker and the DAO.
 * Room.databaseBuilder finds this class by its name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PortalDatabase_Impl extends PortalDatabase {
  // This is volatile so that a DAO published inside the synchronized block in portalDao is visible
  // to threads that read it without the lock.
  private volatile PortalDao _portalDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 is the schema version that RoomOpenHelper compares with the stored version to choose
    // between create, migrate and validate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // `_id` is the only nullable column here. As INTEGER PRIMARY KEY AUTOINCREMENT, SQLite
        // assigns it when an insert leaves it null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `portals` (`title` TEXT NOT NULL, `url` TEXT NOT NULL, `log_req` INTEGER NOT NULL, `user_ID` TEXT, `user_PW` TEXT, `EPG_MODE` TEXT, `EPG_OFFSET` TEXT, `MAC_TYPE` TEXT, `macAddress` TEXT NOT NULL, `group_Numbering` TEXT, `exp_date` TEXT, `token` TEXT NOT NULL, `serverUrl` TEXT NOT NULL, `connected` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // The single row at id 42 stores the identity hash, which RoomOpenHelper compares with the
        // one passed to its constructor to detect a schema change without a version bump.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '047e48fa0d2d55c1ba5a9042d09d3a39')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // After the drop, each registered callback is told that a destructive migration happened.
        db.execSQL("DROP TABLE IF EXISTS `portals`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // This runs only when the database file is first created, after createAllTables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored and the tracker is set up before the user callbacks' onOpen, so
        // they see a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // This runs before each migration step.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // The columns, types and NOT NULL flags must match the CREATE statement above, or opening an
      // existing database fails.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // There is one entry per column of the CREATE statement. The arguments are name, type,
        // notNull, primary-key position, default and origin. For example, `_id` is ("INTEGER",
        // notNull false, position 1) and title is ("TEXT", notNull true, position 0).
        final HashMap<String, TableInfo.Column> _columnsPortals = new HashMap<String, TableInfo.Column>(15);
        _columnsPortals.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("log_req", new TableInfo.Column("log_req", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("user_ID", new TableInfo.Column("user_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("user_PW", new TableInfo.Column("user_PW", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("EPG_MODE", new TableInfo.Column("EPG_MODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("EPG_OFFSET", new TableInfo.Column("EPG_OFFSET", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("MAC_TYPE", new TableInfo.Column("MAC_TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("group_Numbering", new TableInfo.Column("group_Numbering", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("exp_date", new TableInfo.Column("exp_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("connected", new TableInfo.Column("connected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortals.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPortals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPortals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPortals = new TableInfo("portals", _columnsPortals, _foreignKeysPortals, _indicesPortals);
        // TableInfo.read reads the live layout from SQLite. Any difference in columns, foreign
        // keys or indices makes equals false.
        final TableInfo _existingPortals = TableInfo.read(db, "portals");
        if (!_infoPortals.equals(_existingPortals)) {
          // A false result makes the open fail, and the message prints the expected and found
          // layouts side by side.
          return new RoomOpenHelper.ValidationResult(false, "portals(com.miterix.phoenixplayer2.model.Portal).\n"
                  + " Expected:\n" + _infoPortals + "\n"
                  + " Found:\n" + _existingPortals);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "047e48fa0d2d55c1ba5a9042d09d3a39", "0b84761705ff68a17feeab4fe5b2e14a");
    // config.name is the file name given to the builder, which is "portal_database" for
    // PortalDatabase.getDatabase.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The empty maps mean there are no FTS shadow tables and no views, so "portals" is the only
    // table tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "portals");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `portals`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it happens even if the delete failed. The checkpoint flushes the
      // WAL into the main file. VACUUM is skipped while an outer transaction is still open,
      // because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks that the converters the DAO needs were supplied on the builder.
    _typeConvertersMap.put(PortalDao.class, PortalDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // The set is empty, so no auto-migration specs are needed.
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // No auto-migrations exist, so schema changes beyond version 1 need manual migrations.
    return _autoMigrations;
  }

  @Override
  public PortalDao portalDao() {
    // The fast path reads without the lock, and the null check is repeated inside the lock so that
    // only one DAO is ever built.
    if (_portalDao != null) {
      return _portalDao;
    } else {
      synchronized(this) {
        if(_portalDao == null) {
          _portalDao = new PortalDao_Impl(this);
        }
        return _portalDao;
      }
    }
  }
}
