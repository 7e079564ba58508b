/*
 * Gives callers the notes list as LiveData and runs note inserts and deletes off the calling
 * thread. The constructor takes the DAO from the shared database instance and fetches the notes
 * and alarm LiveData once. Each write wraps that DAO in a fresh AsyncTask.
 */
package com.brinono.udiary.database;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;

import java.util.List;

public class NotesRepository {

    private NotesDao mNotesDao;

    private LiveData<List<TBL_M_NOTES>> mAllNotes;
    private LiveData<List<TBL_M_ALARM>> mAllAlarm;

    /**
     * Package-private, so only classes in this package can create a repository.
     */
    NotesRepository(Application application) {

        mNotesDao = NotesDatabase.getNotesDatabaseInstance(application).getNotesDao();
        mAllNotes = mNotesDao.getAllNotes();
        mAllAlarm = mNotesDao.getAllAlarm();

    }

    public LiveData<List<TBL_M_NOTES>> getAllNotes() {
        return mAllNotes;
    }

    //insert notes
    public void insertNotes(TBL_M_NOTES... tbl_m_notes) {

        // A new task is built per call, since an AsyncTask instance can execute only once.
        new insertAsyncTask(mNotesDao).execute(tbl_m_notes);
    }

    //delete a single note, or all notes when the id is -1
    public void deleteNotes(Long id){

        new deleteAsyncTask(mNotesDao).execute(id);
    }

    //deleting note in background
    private static class deleteAsyncTask extends AsyncTask<Long, Void, Void>{

        private NotesDao mAsyncTaskDao;

        deleteAsyncTask(NotesDao notesDao){
            mAsyncTaskDao = notesDao;
        }

        @Override
        protected Void doInBackground(Long... longs) {

            // -1 stands for all notes: deleteNotes(5L) removes note 5, while deleteNotes(-1L)
            // clears every note. Only the first id passed is used.
            if(longs[0] != -1){
                //delete a single note
                mAsyncTaskDao.deleteNotes(longs[0]);
            }else {
                //delete all notes
                mAsyncTaskDao.deleteAllNotes();
            }
            return null;
        }
    }

    //inserting note in background
    private static class insertAsyncTask extends AsyncTask<TBL_M_NOTES, Void, Void> {

        private NotesDao mAsyncTaskDao;

        insertAsyncTask(NotesDao notesDao) {

            mAsyncTaskDao = notesDao;
        }

        @Override
        protected Void doInBackground(TBL_M_NOTES... tbl_m_notes) {

            mAsyncTaskDao.addMultipleNotes(tbl_m_notes);
            return null;
        }
    }
}
