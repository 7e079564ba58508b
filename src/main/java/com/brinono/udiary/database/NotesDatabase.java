/*
 * Keeps one process-wide Room database holding the alarm and notes tables and gives access to its
 * DAO.
 */
package com.brinono.udiary.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;

@Database(version = 2, entities = {TBL_M_ALARM.class, TBL_M_NOTES.class}, exportSchema = false)
public abstract class NotesDatabase extends RoomDatabase {

    // Read only when the instance is first built, so setDatabaseName takes effect only if it is
    // called before getNotesDatabaseInstance. Calling it twice prepends twice: "a" and then "b"
    // gives "banotesDB".
    private static String DATABASE_NAME = "notesDB";
    private static NotesDatabase INSTANCE;

    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    // Prepends the given prefix to the current database file name.
    public static void setDatabaseName(String name) {
        DATABASE_NAME = name+DATABASE_NAME;
    }

    public abstract NotesDao getNotesDao();

    public static NotesDatabase getNotesDatabaseInstance(Context context){

        if(INSTANCE == null){
            synchronized (NotesDatabase.class){
                // Checked again inside the lock so that two threads passing the first check
                // together build only one database.
                if(INSTANCE == null){
                    Builder<NotesDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                            NotesDatabase.class, DATABASE_NAME);
                    // A schema version change with no migration drops and recreates the tables,
                    // which loses the stored notes and alarms.
                    builder = builder.fallbackToDestructiveMigration();
                    INSTANCE = builder.build();
                }
            }
        }
        return INSTANCE;
    }

}
