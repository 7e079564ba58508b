/*
 * Shows every note as a full-width page in a horizontal list, opening at the index passed under
 * note_to_view. The notes come from NoteViewModel's LiveData, and each update replaces the list
 * and rebuilds the adapter. The adapter reports edit and delete actions back through a callback.
 * Edit opens CreateNotesActivity with the note. Delete removes the note's row, its list entry and
 * its image file, and closes the screen once no notes remain.
 */
package com.brinono.udiary.activities;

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

    private NoteViewModel mNoteViewModel;
    private List<TBL_M_NOTES> mNotesList;
    private EditNotesAdaptor editNotesAdaptor;
    private RecyclerView noteListRv;
    /**
     * Index of the note to open on; each adapter rebuild scrolls back to it.
     */
    int positionToView;
    public static final String NOTE_TO_VIEW = "note_to_view";
    public static final String NOTE_EDIT = "note_edit";
    /**
     * Action codes the adapter passes to the callback in setNotesAdaptor.
     */
    public static final int EDIT_NOTE = 0;
    public static final int DELETE_NOTE = 1;
    private int shortAnimationDuration;
    private Animator currentAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_note);
        // getExtras must not be null, so the intent needs at least one extra; with the bundle
        // present but the key absent, getInt gives 0, the first note.
        positionToView = this.getIntent().getExtras().getInt(NOTE_TO_VIEW);
        noteListRv = findViewById(R.id.notes_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        noteListRv.setLayoutManager(layoutManager);
        noteListRv.setNestedScrollingEnabled(false);
        // Snapping stops each fling on a single note, giving page-by-page swiping.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(noteListRv);
        mNoteViewModel = ViewModelProviders.of(this).get(NoteViewModel.class);
        mNoteViewModel.getAllNotes().observe(this, new Observer<List<TBL_M_NOTES>>() {
            @Override
            public void onChanged(@Nullable List<TBL_M_NOTES> notes) {
                // Runs for each list the LiveData delivers; each run rebuilds the adapter from
                // scratch.
                mNotesList = notes;
                setNotesAdaptor();
            }
        });

    }

    private void setNotesAdaptor() {
        editNotesAdaptor = new EditNotesAdaptor(this, mNotesList,
                new EditNotesAdaptor.EditNoteInterface() {
                    @Override
                    public void callback(int action, TBL_M_NOTES tbl_m_notes, int position) {
                        if (action == EDIT_NOTE) {
                            Intent intent = new Intent(ViewNoteActivity.this, CreateNotesActivity.class);
                            intent.putExtra(NOTE_EDIT, tbl_m_notes);
                            ViewNoteActivity.this.startActivity(intent);
                        } else if (action == DELETE_NOTE) {
                            mNoteViewModel.deleteNotes(tbl_m_notes.getId());
                            // The shared list is trimmed at once, before notifyItemRemoved, so the
                            // adapter's count already matches when it animates the removal.
                            mNotesList.remove(position);
                            // Remove the note's image file from the app's private image directory;
                            // a note without one fails inside the try and is passed over
                            try {
                                Uri tempUri = Uri.parse(tbl_m_notes.getImagePath());
                                String fullPath = tempUri.getPath();
                                // Only the last segment of the stored path is kept; for example a
                                // stored path ending in /notes/pic1.jpg maps to
                                // app_imageDir/pic1.jpg under the app's data folder.
                                String finalPath = "/data/data/" + getPackageName() + "/app_imageDir/" + fullPath.substring(fullPath.lastIndexOf("/") + 1);
                                File imageFile = new File(finalPath);
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                            } catch (Exception e) {
                            }
                            editNotesAdaptor.notifyItemRemoved(position);
                            // Deleting the last note leaves nothing to page through, so the screen
                            // closes.
                            if (mNotesList.size() == 0)
                                ViewNoteActivity.this.finish();
                        }
                    }

                });
        noteListRv.setAdapter(editNotesAdaptor);
        noteListRv.scrollToPosition(positionToView);
    }
}
