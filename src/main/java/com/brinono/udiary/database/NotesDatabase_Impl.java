/*
 * Sets up the Room database for two tables, alarms and notes. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and checks both tables, then asks the configured
 * factory for the SQLite helper. On open, the delegate stores the database and starts the
 * invalidation tracker, which watches both tables. clearAllTables empties both tables together,
 * and getNotesDao hands out one shared NotesDao built on first use.
 */
package com.brinono.udiary.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class NotesDatabase_Impl extends NotesDatabase {
  // Volatile so the unlocked first check in getNotesDao sees a DAO fully built by another thread.
  private volatile NotesDao _notesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 2. The two strings after it are the identity hash and a
    // legacy hash that RoomOpenHelper checks against room_master_table on open. The first must
    // equal the value written in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column follows an entity field: longs, ints and booleans become INTEGER NOT NULL,
        // and Strings become nullable TEXT, so a weekday flag is stored as 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TBL_M_ALARM` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeSelected` INTEGER NOT NULL, `isaAlarmActive` INTEGER NOT NULL, `requestCode` INTEGER NOT NULL, `mon` INTEGER NOT NULL, `tues` INTEGER NOT NULL, `wed` INTEGER NOT NULL, `thrus` INTEGER NOT NULL, `fri` INTEGER NOT NULL, `sat` INTEGER NOT NULL, `sun` INTEGER NOT NULL, `alarmToneUri` TEXT, `alarmToneName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TBL_M_NOTES` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imagePath` TEXT, `title` TEXT, `content` TEXT, `noteTiming` INTEGER NOT NULL, `pageType` INTEGER NOT NULL, `fontIdSelected` INTEGER NOT NULL, `reminderContent` TEXT, `reminderTiming` INTEGER NOT NULL, `reminderRequestCode` INTEGER NOT NULL)");
        // The master table keeps a single row with id 42, and INSERT OR REPLACE overwrites that
        // row instead of adding another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"02b4cecd4b063c2ed19c0a1fdb9deb2e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays and its row is replaced
        // when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `TBL_M_ALARM`");
        _db.execSQL("DROP TABLE IF EXISTS `TBL_M_NOTES`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored first so that the invalidation tracker set up next, and the
        // callbacks after it, all work on this connection.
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
        // Rebuilds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk after a migration. Any difference in a column's name, type, NOT NULL flag or key
        // position throws, and the message prints both shapes.
        final HashMap<String, TableInfo.Column> _columnsTBL_M_ALARM = new HashMap<String, TableInfo.Column>(13);
        // The last argument is the primary-key position: 1 makes id the first key column, and 0
        // leaves a column out of the key.
        _columnsTBL_M_ALARM.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTBL_M_ALARM.put("timeSelected", new TableInfo.Column("timeSelected", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("isaAlarmActive", new TableInfo.Column("isaAlarmActive", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("requestCode", new TableInfo.Column("requestCode", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("mon", new TableInfo.Column("mon", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("tues", new TableInfo.Column("tues", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("wed", new TableInfo.Column("wed", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("thrus", new TableInfo.Column("thrus", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("fri", new TableInfo.Column("fri", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("sat", new TableInfo.Column("sat", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("sun", new TableInfo.Column("sun", "INTEGER", true, 0));
        _columnsTBL_M_ALARM.put("alarmToneUri", new TableInfo.Column("alarmToneUri", "TEXT", false, 0));
        _columnsTBL_M_ALARM.put("alarmToneName", new TableInfo.Column("alarmToneName", "TEXT", false, 0));
        // Neither table declares foreign keys or indices, so an index left on disk by a migration
        // would fail the equals check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTBL_M_ALARM = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTBL_M_ALARM = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTBL_M_ALARM = new TableInfo("TBL_M_ALARM", _columnsTBL_M_ALARM, _foreignKeysTBL_M_ALARM, _indicesTBL_M_ALARM);
        final TableInfo _existingTBL_M_ALARM = TableInfo.read(_db, "TBL_M_ALARM");
        if (! _infoTBL_M_ALARM.equals(_existingTBL_M_ALARM)) {
          throw new IllegalStateException("Migration didn't properly handle TBL_M_ALARM(com.brinono.udiary.databasemodel.TBL_M_ALARM).\n"
                  + " Expected:\n" + _infoTBL_M_ALARM + "\n"
                  + " Found:\n" + _existingTBL_M_ALARM);
        }
        final HashMap<String, TableInfo.Column> _columnsTBL_M_NOTES = new HashMap<String, TableInfo.Column>(10);
        _columnsTBL_M_NOTES.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTBL_M_NOTES.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0));
        _columnsTBL_M_NOTES.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTBL_M_NOTES.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsTBL_M_NOTES.put("noteTiming", new TableInfo.Column("noteTiming", "INTEGER", true, 0));
        _columnsTBL_M_NOTES.put("pageType", new TableInfo.Column("pageType", "INTEGER", true, 0));
        _columnsTBL_M_NOTES.put("fontIdSelected", new TableInfo.Column("fontIdSelected", "INTEGER", true, 0));
        _columnsTBL_M_NOTES.put("reminderContent", new TableInfo.Column("reminderContent", "TEXT", false, 0));
        _columnsTBL_M_NOTES.put("reminderTiming", new TableInfo.Column("reminderTiming", "INTEGER", true, 0));
        _columnsTBL_M_NOTES.put("reminderRequestCode", new TableInfo.Column("reminderRequestCode", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTBL_M_NOTES = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTBL_M_NOTES = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTBL_M_NOTES = new TableInfo("TBL_M_NOTES", _columnsTBL_M_NOTES, _foreignKeysTBL_M_NOTES, _indicesTBL_M_NOTES);
        final TableInfo _existingTBL_M_NOTES = TableInfo.read(_db, "TBL_M_NOTES");
        if (! _infoTBL_M_NOTES.equals(_existingTBL_M_NOTES)) {
          throw new IllegalStateException("Migration didn't properly handle TBL_M_NOTES(com.brinono.udiary.databasemodel.TBL_M_NOTES).\n"
                  + " Expected:\n" + _infoTBL_M_NOTES + "\n"
                  + " Found:\n" + _existingTBL_M_NOTES);
        }
      }
    }, "02b4cecd4b063c2ed19c0a1fdb9deb2e", "4a82577312db328fb006cf5f67a4ec32");
    // The database file name comes from the Room configuration, and the factory chosen there
    // decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers both tables so that observers of either one are notified after writes through this
    // database.
    return new InvalidationTracker(this, "TBL_M_ALARM","TBL_M_NOTES");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, the checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so a failure leaves both tables as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TBL_M_ALARM`");
      _db.execSQL("DELETE FROM `TBL_M_NOTES`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete fails. A full WAL checkpoint writes pending pages back to the main
      // file, and VACUUM then shrinks it, but only outside any still-open transaction, where
      // SQLite allows it.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NotesDao getNotesDao() {
    // The fast path skips the lock once the DAO exists, and the second check under the lock stops
    // two threads from each building one.
    if (_notesDao != null) {
      return _notesDao;
    } else {
      synchronized(this) {
        if(_notesDao == null) {
          _notesDao = new NotesDao_Impl(this);
        }
        return _notesDao;
      }
    }
  }
}
