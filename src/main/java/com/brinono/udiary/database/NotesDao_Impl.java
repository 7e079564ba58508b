/*
 * Stores and reads diary notes and alarms in a Room database. Inserts go through entity insertion
 * adapters, updates and deletes through shared prepared statements, and reads return either
 * auto-refreshing LiveData lists or a single alarm looked up on the calling thread. The
 * constructor builds every adapter and statement once from the same RoomDatabase, and each write
 * method binds its arguments in the exact order of the ? placeholders in its SQL. Every write runs
 * in its own transaction that is marked successful only after the statement has run, so a thrown
 * exception leaves it unmarked and endTransaction rolls it back. Boolean columns are written as 1
 * or 0 and read back with any nonzero value meaning true.
 */
package com.brinono.udiary.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class NotesDao_Impl implements NotesDao {
    /**
     * Database that every adapter, statement and query here runs against; the transactions and the
     * invalidation tracker that drives the LiveData reads also come from it.
     */
    private final RoomDatabase __db;
    /**
     * Each insertion adapter compiles its INSERT text once and reuses it for every entity passed
     * to it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfTBL_M_NOTES;
    private final EntityInsertionAdapter __insertionAdapterOfTBL_M_ALARM;
    /**
     * Each shared statement wraps one fixed SQL text; acquire hands out a compiled statement and
     * release gives it back for reuse, which is why every caller releases in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteNotes;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAlarm;
    private final SharedSQLiteStatement __preparedStmtOfUpdateAlarm;
    private final SharedSQLiteStatement __preparedStmtOfUpdateNote;
    private final SharedSQLiteStatement __preparedStmtOfUpdateAlarmStatus;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllNotes;

    public NotesDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTBL_M_NOTES = new EntityInsertionAdapter<TBL_M_NOTES>(__db) {
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a note whose id was left at 0 is
                // inserted without an explicit id; OR ABORT makes a conflict, such as an id
                // already in the table, fail with an exception instead of replacing the row.
                return "INSERT OR ABORT INTO `TBL_M_NOTES`(`id`,`imagePath`,`title`,`content`,`noteTiming`,`pageType`,`fontIdSelected`,`reminderContent`,`reminderTiming`,`reminderRequestCode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            // Binds fields by position, so indices 1 to 10 must follow the column list in the
            // INSERT above. Null strings are bound as SQL NULL, because bindString does not accept
            // null; the numeric fields come from primitive getters and are bound directly.
            public void bind(SupportSQLiteStatement stmt, TBL_M_NOTES value) {
                stmt.bindLong(1, value.getId());
                if (value.getImagePath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getImagePath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContent());
                }
                stmt.bindLong(5, value.getNoteTiming());
                stmt.bindLong(6, value.getPageType());
                stmt.bindLong(7, value.getFontIdSelected());
                if (value.getReminderContent() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getReminderContent());
                }
                stmt.bindLong(9, value.getReminderTiming());
                stmt.bindLong(10, value.getReminderRequestCode());
            }
        };
        this.__insertionAdapterOfTBL_M_ALARM = new EntityInsertionAdapter<TBL_M_ALARM>(__db) {
            public String createQuery() {
                // Uses the same nullif rule for the id as the notes insert; the 13 placeholders
                // must line up with the 13 columns listed.
                return "INSERT OR ABORT INTO `TBL_M_ALARM`(`id`,`timeSelected`,`isaAlarmActive`,`requestCode`,`mon`,`tues`,`wed`,`thrus`,`fri`,`sat`,`sun`,`alarmToneUri`,`alarmToneName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, TBL_M_ALARM value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTimeSelected());
                // Each boolean is stored as 1 for true and 0 for false; the alarm reads below turn
                // any nonzero value back into true.
                final int _tmp;
                _tmp = value.isIsaAlarmActive() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.getRequestCode());
                final int _tmp_1;
                _tmp_1 = value.isMon() ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isTues() ? 1 : 0;
                stmt.bindLong(6, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isWed() ? 1 : 0;
                stmt.bindLong(7, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isThrus() ? 1 : 0;
                stmt.bindLong(8, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.isFri() ? 1 : 0;
                stmt.bindLong(9, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isSat() ? 1 : 0;
                stmt.bindLong(10, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.isSun() ? 1 : 0;
                stmt.bindLong(11, _tmp_7);
                // Tone URI and name may be absent, so null binds SQL NULL rather than being passed
                // to bindString.
                if (value.getAlarmToneUri() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAlarmToneUri());
                }
                if (value.getAlarmToneName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getAlarmToneName());
                }
            }
        };
        this.__preparedStmtOfDeleteNotes = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Matches by id only, so executeUpdateDelete later reports 1 when the note existed
                // and 0 when it did not.
                String _query = "DELETE FROM TBL_M_NOTES WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAlarm = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "DELETE FROM TBL_M_ALARM WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateAlarm = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Rewrites every alarm column except requestCode. Placeholders 1 to 11 carry the
                // new values and 12 is the id, and updateAlarm binds them in exactly that order.
                String _query = "UPDATE TBL_M_ALARM set isaAlarmActive = ?, timeSelected = ?, mon = ?, tues = ?, wed = ?, thrus = ?, fri = ?, sat = ?, sun = ?, alarmToneUri =?, alarmToneName =? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateNote = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Overwrites every note column except id; pageType precedes noteTiming here, which
                // is the reverse of updateNote's parameter order, so the binding there follows
                // this text and not the signature.
                String _query = "Update TBL_M_NOTES Set imagePath = ?, title = ?, content = ?, pageType = ?, noteTiming = ?, fontIdSelected = ?, reminderContent = ?, reminderTiming = ?, reminderRequestCode = ?  where id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateAlarmStatus = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Changes only the active flag, leaving the time, day flags and tone as they are.
                String _query = "UPDATE TBL_M_ALARM set isaAlarmActive = ? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllNotes = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Has no WHERE clause, so it empties the notes table; the alarm table is
                // untouched.
                String _query = "DELETE FROM TBL_M_NOTES";
                return _query;
            }
        };
    }

    /**
     * Inserts one note in its own transaction and returns the new row id. On a conflict the insert
     * throws before setTransactionSuccessful is reached, so endTransaction rolls the insert back
     * and the exception reaches the caller.
     */
    @Override
    public long addNotes(TBL_M_NOTES notes) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfTBL_M_NOTES.insertAndReturnId(notes);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * All notes share one transaction, so if any insert throws, none of them stay. The returned
     * ids are in the same order as the arguments.
     */
    @Override
    public List<Long> addMultipleNotes(TBL_M_NOTES... notes) {
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfTBL_M_NOTES.insertAndReturnIdsList(notes);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same pattern as addNotes, against the alarm table; the returned row id is the one the alarm
     * was stored under.
     */
    @Override
    public long addAlarm(TBL_M_ALARM alarm) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfTBL_M_ALARM.insertAndReturnId(alarm);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteNotes(long id) {
        // The statement is acquired before the transaction begins and released after it ends,
        // inside finally, so it goes back for reuse even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotes.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            // Number of rows removed, which is 0 when no note has this id.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteNotes.release(_stmt);
        }
    }

    @Override
    public int deleteAlarm(long id) {
        // Same acquire, transaction and release order as deleteNotes, against the alarm table.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAlarm.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAlarm.release(_stmt);
        }
    }

    @Override
    public int updateAlarm(long timeSelected, boolean isaAlarmActive, long id, boolean mon,
                           boolean tues, boolean wed, boolean thrus, boolean fri, boolean sat,
                           boolean sun, String alarmToneUri, String alarmToneName) {
        // Binds in the SQL's order, not the parameter order: isaAlarmActive goes to 1,
        // timeSelected to 2, the seven day flags to 3 through 9, the tone URI and name to 10 and
        // 11, and the id last to 12. For example, an active alarm stores 1 at index 1, and a
        // Monday-only alarm stores 1 at index 3 and 0 at 4 through 9.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAlarm.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            _tmp = isaAlarmActive ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, timeSelected);
            _argIndex = 3;
            final int _tmp_1;
            _tmp_1 = mon ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_1);
            _argIndex = 4;
            final int _tmp_2;
            _tmp_2 = tues ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_2);
            _argIndex = 5;
            final int _tmp_3;
            _tmp_3 = wed ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_3);
            _argIndex = 6;
            final int _tmp_4;
            _tmp_4 = thrus ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_4);
            _argIndex = 7;
            final int _tmp_5;
            _tmp_5 = fri ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_5);
            _argIndex = 8;
            final int _tmp_6;
            _tmp_6 = sat ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_6);
            _argIndex = 9;
            final int _tmp_7;
            _tmp_7 = sun ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_7);
            _argIndex = 10;
            // A null tone URI or name stores NULL, so this call can clear a tone as well as set
            // one.
            if (alarmToneUri == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, alarmToneUri);
            }
            _argIndex = 11;
            if (alarmToneName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, alarmToneName);
            }
            _argIndex = 12;
            _stmt.bindLong(_argIndex, id);
            // Rows changed, which is 0 when no alarm has this id; the transaction still commits in
            // that case.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAlarm.release(_stmt);
        }
    }

    /**
     * Overwrites all nine value columns of the note with this id, so a caller changing one field
     * must pass the current values of the others; a null string clears that column to NULL.
     */
    @Override
    public int updateNote(String imagePath, String title, String content, int pageType,
                          long noteTiming, long id, int fontIdSelected, String reminderContent,
                          long reminderTiming, int reminderRequestCode) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNote.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (imagePath == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, imagePath);
            }
            _argIndex = 2;
            if (title == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, title);
            }
            _argIndex = 3;
            if (content == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, content);
            }
            _argIndex = 4;
            // pageType goes to index 4 and noteTiming to 5, matching the SQL; swapping these two
            // would store each value in the other's column.
            _stmt.bindLong(_argIndex, pageType);
            _argIndex = 5;
            _stmt.bindLong(_argIndex, noteTiming);
            _argIndex = 6;
            _stmt.bindLong(_argIndex, fontIdSelected);
            _argIndex = 7;
            if (reminderContent == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, reminderContent);
            }
            _argIndex = 8;
            _stmt.bindLong(_argIndex, reminderTiming);
            _argIndex=9;
            _stmt.bindLong(_argIndex, reminderRequestCode);
            _argIndex = 10;
            // The id is bound last because it fills the WHERE placeholder at the end of the SQL.
            _stmt.bindLong(_argIndex, id);
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateNote.release(_stmt);
        }
    }

    /**
     * Sets only the active flag, and the count from executeUpdateDelete is discarded, so the
     * caller cannot tell whether an alarm with this id existed.
     */
    @Override
    public void updateAlarmStatus(boolean isaAlarmActive, long id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAlarmStatus.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            _tmp = isaAlarmActive ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAlarmStatus.release(_stmt);
        }
    }

    /**
     * Returns how many notes were deleted, which is 0 on an empty table.
     */
    @Override
    public int deleteAllNotes() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNotes.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllNotes.release(_stmt);
        }
    }

    /**
     * Returns LiveData whose list is rebuilt each time the notes table is invalidated. The query
     * object is acquired once here and reused for every recomputation, so it is released only in
     * finalize and not after each run.
     */
    @Override
    public LiveData<List<TBL_M_NOTES>> getAllNotes() {
        final String _sql = "SELECT * FROM TBL_M_NOTES";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<TBL_M_NOTES>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<TBL_M_NOTES> compute() {
                // The observer is created and registered on the first compute only. The tracker
                // holds it weakly, so this field is what keeps it alive for as long as the
                // LiveData exists.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("TBL_M_NOTES") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Marks the current list stale so that compute runs again and a fresh
                            // list is emitted.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are looked up by name on each run; getColumnIndexOrThrow
                    // throws if the result has no column of that name.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfImagePath = _cursor.getColumnIndexOrThrow("imagePath");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                    final int _cursorIndexOfNoteTiming = _cursor.getColumnIndexOrThrow("noteTiming");
                    final int _cursorIndexOfPageType = _cursor.getColumnIndexOrThrow("pageType");
                    final int _cursorIndexOfFontIdSelected = _cursor.getColumnIndexOrThrow("fontIdSelected");
                    // The indices named fontIdSelected1 and fontIdSelected2 hold the positions of
                    // the reminderContent and reminderTiming columns, as the column strings show.
                    final int _cursorIndexOfFontIdSelected1 = _cursor.getColumnIndexOrThrow("reminderContent");
                    final int _cursorIndexOfFontIdSelected2 = _cursor.getColumnIndexOrThrow("reminderTiming");
                    final int _cursorIndexOfReminderRequestCode = _cursor.getColumnIndexOrThrow("reminderRequestCode");
                    // The list is sized to the row count, so an empty table yields an empty list
                    // rather than null.
                    final List<TBL_M_NOTES> _result = new ArrayList<TBL_M_NOTES>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final TBL_M_NOTES _item;
                        _item = new TBL_M_NOTES();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpImagePath;
                        _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                        _item.setImagePath(_tmpImagePath);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        _item.setContent(_tmpContent);
                        final long _tmpNoteTiming;
                        _tmpNoteTiming = _cursor.getLong(_cursorIndexOfNoteTiming);
                        _item.setNoteTiming(_tmpNoteTiming);
                        final int _tmpPageType;
                        _tmpPageType = _cursor.getInt(_cursorIndexOfPageType);
                        _item.setPageType(_tmpPageType);
                        final int _tmpFontIdSelected;
                        _tmpFontIdSelected = _cursor.getInt(_cursorIndexOfFontIdSelected);
                        _item.setFontIdSelected(_tmpFontIdSelected);

                        final String reminderContent;
                        reminderContent = _cursor.getString(_cursorIndexOfFontIdSelected1);
                        _item.setReminderContent(reminderContent);

                        final long reminderTiming;
                        reminderTiming = _cursor.getLong(_cursorIndexOfFontIdSelected2);
                        _item.setReminderTiming(reminderTiming);


                        final int _tmpReminderRequestCode;
                        _tmpReminderRequestCode = _cursor.getInt(_cursorIndexOfReminderRequestCode);
                        _item.setReminderRequestCode(_tmpReminderRequestCode);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is released even when a column lookup
                    // throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the shared query object to its pool once this LiveData object is
                // finalized.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Same lazy observer, query reuse and finalize release as getAllNotes, watching the alarm
     * table instead.
     */
    @Override
    public LiveData<List<TBL_M_ALARM>> getAllAlarm() {
        final String _sql = "SELECT * FROM TBL_M_ALARM";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<TBL_M_ALARM>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<TBL_M_ALARM> compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("TBL_M_ALARM") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTimeSelected = _cursor.getColumnIndexOrThrow("timeSelected");
                    final int _cursorIndexOfIsaAlarmActive = _cursor.getColumnIndexOrThrow("isaAlarmActive");
                    final int _cursorIndexOfRequestCode = _cursor.getColumnIndexOrThrow("requestCode");
                    final int _cursorIndexOfMon = _cursor.getColumnIndexOrThrow("mon");
                    final int _cursorIndexOfTues = _cursor.getColumnIndexOrThrow("tues");
                    final int _cursorIndexOfWed = _cursor.getColumnIndexOrThrow("wed");
                    final int _cursorIndexOfThrus = _cursor.getColumnIndexOrThrow("thrus");
                    final int _cursorIndexOfFri = _cursor.getColumnIndexOrThrow("fri");
                    final int _cursorIndexOfSat = _cursor.getColumnIndexOrThrow("sat");
                    final int _cursorIndexOfSun = _cursor.getColumnIndexOrThrow("sun");
                    final int _cursorIndexOfAlarmToneUri = _cursor.getColumnIndexOrThrow("alarmToneUri");
                    final int _cursorIndexOfAlarmToneName = _cursor.getColumnIndexOrThrow("alarmToneName");
                    final List<TBL_M_ALARM> _result = new ArrayList<TBL_M_ALARM>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final TBL_M_ALARM _item;
                        _item = new TBL_M_ALARM();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpTimeSelected;
                        _tmpTimeSelected = _cursor.getLong(_cursorIndexOfTimeSelected);
                        _item.setTimeSelected(_tmpTimeSelected);
                        final boolean _tmpIsaAlarmActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsaAlarmActive);
                        // Only 0 reads as false; any other stored value reads as true, so 1 and 2
                        // both give an active alarm.
                        _tmpIsaAlarmActive = _tmp != 0;
                        _item.setIsaAlarmActive(_tmpIsaAlarmActive);
                        final int _tmpRequestCode;
                        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
                        _item.setRequestCode(_tmpRequestCode);
                        final boolean _tmpMon;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfMon);
                        _tmpMon = _tmp_1 != 0;
                        _item.setMon(_tmpMon);
                        final boolean _tmpTues;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfTues);
                        _tmpTues = _tmp_2 != 0;
                        _item.setTues(_tmpTues);
                        final boolean _tmpWed;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfWed);
                        _tmpWed = _tmp_3 != 0;
                        _item.setWed(_tmpWed);
                        final boolean _tmpThrus;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfThrus);
                        _tmpThrus = _tmp_4 != 0;
                        _item.setThrus(_tmpThrus);
                        final boolean _tmpFri;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfFri);
                        _tmpFri = _tmp_5 != 0;
                        _item.setFri(_tmpFri);
                        final boolean _tmpSat;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfSat);
                        _tmpSat = _tmp_6 != 0;
                        _item.setSat(_tmpSat);
                        final boolean _tmpSun;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfSun);
                        _tmpSun = _tmp_7 != 0;
                        _item.setSun(_tmpSun);
                        final String _tmpAlarmToneUri;
                        _tmpAlarmToneUri = _cursor.getString(_cursorIndexOfAlarmToneUri);
                        _item.setAlarmToneUri(_tmpAlarmToneUri);
                        final String _tmpAlarmToneName;
                        _tmpAlarmToneName = _cursor.getString(_cursorIndexOfAlarmToneName);
                        _item.setAlarmToneName(_tmpAlarmToneName);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Runs right away on the calling thread, unlike the two LiveData reads, and returns null when
     * no alarm has this id. If more than one row ever matched, only the first would be returned.
     */
    @Override
    public TBL_M_ALARM getParticularAlarm(int id) {
        final String _sql = "SELECT * FROM TBL_M_ALARM where id = ?";
        // Acquired with one argument slot for the id and released in finally after the cursor is
        // closed, since this query object serves a single call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTimeSelected = _cursor.getColumnIndexOrThrow("timeSelected");
            final int _cursorIndexOfIsaAlarmActive = _cursor.getColumnIndexOrThrow("isaAlarmActive");
            final int _cursorIndexOfRequestCode = _cursor.getColumnIndexOrThrow("requestCode");
            final int _cursorIndexOfMon = _cursor.getColumnIndexOrThrow("mon");
            final int _cursorIndexOfTues = _cursor.getColumnIndexOrThrow("tues");
            final int _cursorIndexOfWed = _cursor.getColumnIndexOrThrow("wed");
            final int _cursorIndexOfThrus = _cursor.getColumnIndexOrThrow("thrus");
            final int _cursorIndexOfFri = _cursor.getColumnIndexOrThrow("fri");
            final int _cursorIndexOfSat = _cursor.getColumnIndexOrThrow("sat");
            final int _cursorIndexOfSun = _cursor.getColumnIndexOrThrow("sun");
            final int _cursorIndexOfAlarmToneUri = _cursor.getColumnIndexOrThrow("alarmToneUri");
            final int _cursorIndexOfAlarmToneName = _cursor.getColumnIndexOrThrow("alarmToneName");
            final TBL_M_ALARM _result;
            // moveToFirst is false on an empty result, which leads to the null branch below.
            if (_cursor.moveToFirst()) {
                _result = new TBL_M_ALARM();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpTimeSelected;
                _tmpTimeSelected = _cursor.getLong(_cursorIndexOfTimeSelected);
                _result.setTimeSelected(_tmpTimeSelected);
                final boolean _tmpIsaAlarmActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsaAlarmActive);
                _tmpIsaAlarmActive = _tmp != 0;
                _result.setIsaAlarmActive(_tmpIsaAlarmActive);
                final int _tmpRequestCode;
                _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
                _result.setRequestCode(_tmpRequestCode);
                final boolean _tmpMon;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMon);
                _tmpMon = _tmp_1 != 0;
                _result.setMon(_tmpMon);
                final boolean _tmpTues;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfTues);
                _tmpTues = _tmp_2 != 0;
                _result.setTues(_tmpTues);
                final boolean _tmpWed;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfWed);
                _tmpWed = _tmp_3 != 0;
                _result.setWed(_tmpWed);
                final boolean _tmpThrus;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfThrus);
                _tmpThrus = _tmp_4 != 0;
                _result.setThrus(_tmpThrus);
                final boolean _tmpFri;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfFri);
                _tmpFri = _tmp_5 != 0;
                _result.setFri(_tmpFri);
                final boolean _tmpSat;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfSat);
                _tmpSat = _tmp_6 != 0;
                _result.setSat(_tmpSat);
                final boolean _tmpSun;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfSun);
                _tmpSun = _tmp_7 != 0;
                _result.setSun(_tmpSun);
                final String _tmpAlarmToneUri;
                _tmpAlarmToneUri = _cursor.getString(_cursorIndexOfAlarmToneUri);
                _result.setAlarmToneUri(_tmpAlarmToneUri);
                final String _tmpAlarmToneName;
                _tmpAlarmToneName = _cursor.getString(_cursorIndexOfAlarmToneName);
                _result.setAlarmToneName(_tmpAlarmToneName);
            } else {
                // Callers must check for null before using the alarm.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
