/*
 * Shows every note as a horizontally swiped page and opens on the position passed in the intent.
 * Each time the notes LiveData from NoteViewModel changes, onChanged stores the list and
 * setNotesAdaptor builds a new adapter, then scrolls to that start position. The adapter's
 * callback either opens CreateNotesActivity with the chosen note or deletes it. A delete goes
 * through the view model, the local list and the note's image file under app_imageDir, and the
 * screen closes once no notes remain.
 */
package com.brinono.udiary.activities.note;

import android.animation.Animator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;

import com.brinono.udiary.R;
import com.brinono.udiary.database.NoteViewModel;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;
import com.brinono.udiary.ui.adaptor.EditNotesAdaptor;

import java.io.File;
import java.util.List;

public class ViewNoteActivity extends AppCompatActivity {

    private RecyclerView noteListRv;
    public static final String NOTE_TO_VIEW = "note_to_view";
    public static final String NOTE_EDIT = "note_edit";
    private NoteViewModel mNoteViewModel;
    /**
     * Index of the note to show; every adapter rebuild scrolls back to it.
     */
    int positionToView;
    private EditNotesAdaptor editNotesAdaptor;
    private List<TBL_M_NOTES> mNotesList;
    private Animator currentAnimator;
    private int shortAnimationDuration;
    /**
     * Type codes the adapter passes to the callback to choose between editing and deleting.
     */
    public static final int EDIT_NOTE = 0;
    public static final int DELETE_NOTE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_note);

        // getInt gives 0 when the extra is absent, which opens on the first note.
        positionToView = getIntent().getExtras().getInt(NOTE_TO_VIEW);
        noteListRv = findViewById(R.id.notes_list);
        noteListRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        noteListRv.setNestedScrollingEnabled(false);
        // PagerSnapHelper makes each fling settle on exactly one note.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(noteListRv);
        mNoteViewModel = ViewModelProviders.of(this).get(NoteViewModel.class);

        mNoteViewModel.getAllNotes().observe(this, new Observer<List<TBL_M_NOTES>>() {
            @Override
            public void onChanged(@Nullable List<TBL_M_NOTES> tbl_m_notes) {
                mNotesList = tbl_m_notes;
                setNotesAdaptor();
            }
        });
    }

    private void setNotesAdaptor(){
        // A new adapter is built on every data change, so the current page resets to
        // positionToView.
        editNotesAdaptor = new EditNotesAdaptor(this, mNotesList, new EditNotesAdaptor.EditNoteInterface() {
            @Override
            public void callback(int type, TBL_M_NOTES tbl_m_note, int position) {
                switch (type){
                    case EDIT_NOTE:
                        Intent intent = new Intent(ViewNoteActivity.this, CreateNotesActivity.class);
                        intent.putExtra(NOTE_EDIT, tbl_m_note);
                        startActivity(intent);

                        break;
                    case DELETE_NOTE:
                        mNoteViewModel.deleteNotes(tbl_m_note.getId());
                        // Removing the item from the local list at the adapter-supplied position
                        // keeps the notifyItemRemoved call below consistent with what is shown.
                        mNotesList.remove(position);

                        try {
                            // Only the last path segment is kept. For example, ".../abc.jpg"
                            // becomes "/data/data/<package>/app_imageDir/abc.jpg". Any failure,
                            // including a note with no image path, is ignored.
                            Uri outputUri = Uri.parse(tbl_m_note.getImagePath());
                            String imgPath = outputUri.getPath();
                            String filePath =
                                    "/data/data/" + getPackageName() + "/app_imageDir/" + imgPath.substring(imgPath.lastIndexOf("/") + 1);
                            File f = new File(filePath);
                            if (f.exists()) {
                                f.delete();
                            }
                        }catch (Exception e){}
                        editNotesAdaptor.notifyItemRemoved(position);

                        // Once the last note is deleted, there is nothing left to page through, so
                        // the screen closes.
                        if (mNotesList.size() == 0){
                            ViewNoteActivity.this.finish();
                        }
                        break;
                }
            }
        });
        noteListRv.setAdapter(editNotesAdaptor);

        noteListRv.scrollToPosition(positionToView);
    }

}
