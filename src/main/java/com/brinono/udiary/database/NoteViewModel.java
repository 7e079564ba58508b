/*
 * Gives the UI the live list of all notes plus insert and delete, forwarding each call to one
 * NotesRepository created with the ViewModel.
 */
package com.brinono.udiary.database;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.brinono.udiary.databasemodel.TBL_M_NOTES;

import java.util.List;

public class NoteViewModel extends AndroidViewModel {

    private NotesRepository mNotesRepository;
    private LiveData<List<TBL_M_NOTES>> mAllNotes;

    public NoteViewModel(@NonNull Application application) {
        super(application);
        mNotesRepository = new NotesRepository(application);
        mAllNotes = mNotesRepository.getAllNotes();
    }

    public LiveData<List<TBL_M_NOTES>> getAllNotes(){ return mAllNotes; }
    /**
     * The varargs array is handed on unchanged, so one call can insert several notes.
     */
    public void insertNotes( TBL_M_NOTES... tbl_m_notes){ mNotesRepository.insertNotes(tbl_m_notes); }
    public void deleteNotes(long id){
        mNotesRepository.deleteNotes(id);
    }
}
