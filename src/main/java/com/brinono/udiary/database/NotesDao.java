/*
 * Declares the Room queries for the notes and alarm tables, which Room implements at build time.
 * The LiveData queries are observed by the repositories. The other methods run synchronously and
 * are called from background tasks.
 */
package com.brinono.udiary.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;

import java.util.List;

@Dao
public interface NotesDao {

    /**
     * Room re-runs this query and emits a new list whenever TBL_M_NOTES changes.
     */
    @Query("SELECT * FROM TBL_M_NOTES")
    LiveData<List<TBL_M_NOTES>> getAllNotes();

    @Insert
    long  addNotes(TBL_M_NOTES tbl_m_notes);

    /**
     * Returns the generated row ids in the same order as the arguments.
     */
    @Insert
    List<Long> addMultipleNotes(TBL_M_NOTES... tbl_m_notes);

    /**
     * Parameters bind by name, so the Java order (id before fontIdSelected) need not follow the
     * SQL; the result counts changed rows, 0 when no id matches.
     */
    @Query("Update TBL_M_NOTES Set imagePath = :imagePath, title = :title, content = :content, pageType = :pageType, noteTiming = :noteTiming, fontIdSelected = :fontIdSelected, reminderContent = :reminderContent, reminderTiming = :reminderTiming, reminderRequestCode = :reminderRequestCode  where id=:id")
    int updateNote(String imagePath, String title, String content, int pageType, long noteTiming, long id, int fontIdSelected, String reminderContent, long reminderTiming, int reminderRequestCode);

    @Query("DELETE FROM TBL_M_NOTES WHERE id = :nId")
    int deleteNotes(long nId);

    /**
     * Empties the table and returns how many rows were removed.
     */
    @Query("DELETE FROM TBL_M_NOTES")
    int deleteAllNotes();

    @Insert
    long addAlarm(TBL_M_ALARM tbl_m_alarm);

    /**
     * Returns the number of rows changed, 1 for an existing id and 0 otherwise.
     */
    @Query("UPDATE TBL_M_ALARM " +
            "set isaAlarmActive = :alarmStatus, " +
                "timeSelected = :timeSelected, " +
                "mon = :mon, " +
                "tues = :tues, " +
                "wed = :wed, " +
                "thrus = :thrus, " +
                "fri = :fri, " +
                "sat = :sat, " +
                "sun = :sun, " +
                "alarmToneUri =:alarmUri, " +
                "alarmToneName =:alarmToneName " +
            "WHERE id = :aId")
    int updateAlarm(long timeSelected, boolean alarmStatus, long aId, boolean mon, boolean tues, boolean wed, boolean thrus, boolean fri, boolean sat, boolean sun, String alarmUri, String alarmToneName);

    /**
     * Changes only the active flag, leaving time, days and tone as stored.
     */
    @Query("UPDATE TBL_M_ALARM " +
                "set isaAlarmActive = :alarmStatus " +
            "WHERE id = :aId")
    void updateAlarmStatus(boolean alarmStatus, long aId);

    /**
     * A synchronous single-row query: Room returns null when no row matches and by default refuses
     * such queries on the main thread.
     */
    @Query("SELECT * FROM TBL_M_ALARM where id = :id")
    TBL_M_ALARM getParticularAlarm(int id);

    @Query("SELECT * FROM TBL_M_ALARM")
    LiveData<List<TBL_M_ALARM>> getAllAlarm();

    @Query("DELETE FROM TBL_M_ALARM WHERE id = :nId")
    int deleteAlarm(long nId);
}
