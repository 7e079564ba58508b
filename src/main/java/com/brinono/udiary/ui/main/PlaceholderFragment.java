/*
 * Runs either the notes page or the alarm page of the main pager, chosen by a type stored in the
 * fragment's arguments. onCreateView inflates and finds the views for that type, and onViewCreated
 * then adds click listeners and LiveData observers on activity-scoped ViewModels. Each observer
 * builds its adapter on the first emission and updates it on later ones. On the notes page, two
 * maps hold the current selection; the adapter's selection callback fills them, and deletion and
 * MainActivity's cancel callback read and clear them. hideAll and showAll switch between the
 * locked mode used for selection, backup and restore and the normal mode. Backup sends notes to
 * the server in one request or one request per note, depending on a preference, and restore
 * replaces local notes with the server's.
 */
package com.brinono.udiary.ui.main;

import android.app.AlarmManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brinono.udiary.R;
import com.brinono.udiary.activities.MainActivity;
import com.brinono.udiary.activities.alarm.AddAlarmActivity;
import com.brinono.udiary.activities.note.CreateNotesActivity;
import com.brinono.udiary.activities.note.ViewNoteActivity;
import com.brinono.udiary.database.AlarmViewModel;
import com.brinono.udiary.database.NoteViewModel;
import com.brinono.udiary.database.NotesDatabase;
import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;
import com.brinono.udiary.network.ApiClient;
import com.brinono.udiary.network.ApiInterface;
import com.brinono.udiary.ui.adaptor.AlarmAdaptor;
import com.brinono.udiary.ui.adaptor.NotesListAdapter;
import com.brinono.udiary.utils.PreferenceManagerUtils;
import com.brinono.udiary.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One fragment class serves both pager pages. fragmentType picks the layout, the listeners and
 * the data observed. Only the notes page registers itself with MainActivity for selection and
 * backup callbacks.
 */
public class PlaceholderFragment extends Fragment implements MainActivity.NoteSelectedFragmentCallback, MainActivity.NoteBackupCallback {

    public static final int ALARM_ID = 0;
    /**
     * Extra key under which a tapped alarm object is passed to AddAlarmActivity, so TBL_M_ALARM
     * must be a type one of Intent's putExtra overloads accepts.
     */
    public static final String ALARM_DATA = "alarm_data";
    private static final String ARG_FRAGMENT_TYPE = "fragment_type";
    /**
     * Holds SectionsPagerAdapter.NOTES or ALARM, set through newInstance and its arguments. Any
     * other value matches no switch case, so onCreateView returns null and no setup runs.
     */
    private int fragmentType;
    // variables for handling Notes Type
    private FloatingActionButton notesFab, noteDeleteFab;
    private RecyclerView notesListRv;
    private List<TBL_M_NOTES> mNotesList;
    private NoteViewModel mNoteViewModel;
    private NotesListAdapter notesListAdapter;
    /**
     * Maps a selected note's adapter position to its note id. The position key lets callBack find
     * and redraw each highlighted row, and lets a deselect remove the entry by position. Selecting
     * the same position again overwrites its entry.
     */
    private HashMap<Integer, Long> noteSelectedToDeleteList;
    /**
     * Maps note id to stored image path for selected notes that have an image. Deselecting does
     * not remove entries here, but deleteSelectedNotes only looks up ids still present in
     * noteSelectedToDeleteList.
     */
    private HashMap<Long, String> notesImageToDelete;

    // variable for handling Alarm Type
    private FloatingActionButton addAlarmFab;
    private RecyclerView alarmListRv;
    private List<TBL_M_ALARM> mAlarmLists;
    private AlarmManager alarmManager;
    private AlarmViewModel mAlarmViewModel;
    private AlarmAdaptor mAlarmAdaptor;
    private TBL_M_ALARM updatedAlarm;
    /**
     * Adapter position of the alarm whose status was just toggled, or -1 when no single-row change
     * is pending. The next list emission reads it to redraw one row instead of passing a new list,
     * then resets it.
     */
    int positionUpdated = -1;

    // for retrofit
    private ApiInterface apiInterface;
    /**
     * Overlay shown while a backup or restore request runs; only the notes layout has it, so it
     * stays null on the alarm page.
     */
    private LinearLayout progressContainer;
    /**
     * Once a per-note backup request fails, this stops further iterations of the request loop.
     * Each new per-note backup clears it.
     */
    private boolean isInFail = false ;

    /**
     * The framework re-creates fragments through this no-argument constructor, and the type then
     * comes back from the arguments in onCreate.
     */
    public PlaceholderFragment() {

    }

    /**
     * The type is set on the instance before the fragment is attached, so onCreateView sees it,
     * and in its arguments, which the system hands again to a fragment it makes anew.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.fragmentType = index;
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_FRAGMENT_TYPE, index);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, so a fragment the system re-created, whose field starts at 0,
        // gets its type back. getArguments() is non-null only because newInstance always sets
        // them.
        fragmentType = getArguments().getInt(ARG_FRAGMENT_TYPE);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = null;
        switch (fragmentType) {
            case SectionsPagerAdapter.NOTES:
                rootView = inflater.inflate(R.layout.fragment_notes, container, false);
                notesFab = rootView.findViewById(R.id.fab);
                noteDeleteFab = rootView.findViewById(R.id.fab_delete);
                progressContainer = rootView.findViewById(R.id.progressContainer);
                notesListRv = rootView.findViewById(R.id.notes_list_rv);
                // Two columns, so notes of different heights stack into a staggered grid.
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                // Lets the layout move items between columns to close gaps that open after
                // scrolling or data changes.
                manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                notesListRv.setLayoutManager(manager);
                break;
            case SectionsPagerAdapter.ALARM:
                rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
                alarmListRv = rootView.findViewById(R.id.alarm_list_rv);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                alarmListRv.setLayoutManager(mLayoutManager);
                // Draws a divider between alarm rows, in the same vertical orientation as the
                // list's layout manager.
                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(alarmListRv.getContext(),
                        mLayoutManager.getOrientation());
                alarmListRv.addItemDecoration(mDividerItemDecoration);
                addAlarmFab = rootView.findViewById(R.id.add_alarm);
                break;
        }
        // For a type matching neither case this is still null, so the fragment has no view.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the page's add button. The FAB fields are set only in onCreateView, so this needs
        // onCreateView to have run for the same type.
        switch (fragmentType) {
            case SectionsPagerAdapter.NOTES:
                notesFab.hide();
                break;
            case SectionsPagerAdapter.ALARM:
                addAlarmFab.hide();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The fields still point at the views of the last onCreateView, so this hides the same
        // button that onDestroyView already hid.
        switch (fragmentType) {
            case SectionsPagerAdapter.NOTES:
                notesFab.hide();
                break;
            case SectionsPagerAdapter.ALARM:
                addAlarmFab.hide();
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup waits until the view exists, because the listeners and observers use the FABs and
        // lists found in onCreateView.
        switch (fragmentType) {
            case SectionsPagerAdapter.NOTES:
                notesFragment();
                break;
            case SectionsPagerAdapter.ALARM:
                alarmFragment();
                break;
        }
    }

    private void alarmFragment() {
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        addAlarmFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddAlarmActivity.class));
            }
        });
        // The ViewModel is scoped to the activity, so both pages share one instance. The observer
        // is tied to the activity's lifecycle rather than this view's, and each call here adds
        // another observer.
        mAlarmViewModel = ViewModelProviders.of(getActivity()).get(AlarmViewModel.class);
        mAlarmViewModel.getAllAlarm().observe(getActivity(), new Observer<List<TBL_M_ALARM>>() {
            @Override
            public void onChanged(@Nullable List<TBL_M_ALARM> tbl_m_alarms) {
                mAlarmLists = tbl_m_alarms;
                // Sorts the emitted list in place, earliest getTimeSelected first. Comparing with
                // > and < instead of subtracting cannot overflow. For example, times 900 and 300
                // give compare = 1, so 300 comes first.
                Collections.sort(mAlarmLists, new Comparator<TBL_M_ALARM>() {
                    @Override
                    public int compare(TBL_M_ALARM alarmA, TBL_M_ALARM alarmB) {
                        if (alarmA.getTimeSelected() > alarmB.getTimeSelected()) {
                            return 1;
                        } else if (alarmA.getTimeSelected() < alarmB.getTimeSelected()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                setAlarmAdaptor();
            }
        });
    }

    private void setAlarmAdaptor() {
        // The adapter is built once, from the first sorted list. Later emissions either redraw one
        // row or hand the new list to addAlarm.
        if (mAlarmAdaptor == null) {
            mAlarmAdaptor = new AlarmAdaptor(getActivity(), mAlarmLists, new AlarmAdaptor.AlarmCallback() {
                @Override
                public void callback(TBL_M_ALARM updatedItem, int position) {
                    // Recorded before the update, so the emission that the status change causes
                    // finds the position set. Toggling row 3 sets 3, the next emission calls
                    // notifyItemChanged(3), and the position goes back to -1.
                    positionUpdated = position;
                    mAlarmViewModel.updateAlarmStatus(updatedItem);

                }
            }, new AlarmAdaptor.AlarmSelectionCallback() {
                @Override
                public void callback(TBL_M_ALARM itemSelected) {
                    Intent mIntent = new Intent(getActivity(), AddAlarmActivity.class);
                    mIntent.putExtra(ALARM_DATA, itemSelected);
                    startActivity(mIntent);
                }
            });
            alarmListRv.setAdapter(mAlarmAdaptor);
        } else {
            if (positionUpdated != -1) {
                mAlarmAdaptor.notifyItemChanged(positionUpdated);
                positionUpdated = -1;
            } else {
                mAlarmAdaptor.addAlarm(mAlarmLists);
            }
        }
        // Keeps as many off-screen row views cached without rebinding as there are alarms; with 10
        // alarms, up to 10 views.
        alarmListRv.setItemViewCacheSize(mAlarmLists.size());
    }

    private void notesFragment() {
        ((MainActivity) getActivity()).setNoteSelectedFragmentCallback(this);
        ((MainActivity) getActivity()).setNoteBackupCallback(this);
        // New maps on every setup of the notes view, so a selection from an earlier view is not
        // carried over.
        noteSelectedToDeleteList = new HashMap<>();
        notesImageToDelete = new HashMap<>();
        notesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CreateNotesActivity.class));
            }
        });
        noteDeleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read before deleteSelectedNotes clears the map. In the reverse
                // order the toast would always say 0.
                Toast.makeText(getActivity(), noteSelectedToDeleteList.size() + " Notes deleted", Toast.LENGTH_SHORT).show();
                deleteSelectedNotes();
            }
        });
        // Shares the activity-scoped NoteViewModel. The observer's lifecycle is the activity's,
        // not this view's.
        mNoteViewModel = ViewModelProviders.of(getActivity()).get(NoteViewModel.class);
        mNoteViewModel.getAllNotes().observe(getActivity(), new Observer<List<TBL_M_NOTES>>() {
            @Override
            public void onChanged(@Nullable List<TBL_M_NOTES> tbl_m_notes) {
                mNotesList = tbl_m_notes;
                setNotesAdaptor();
            }
        });
    }

    private void deleteSelectedNotes() {
        // For each selected note, its image file is removed first, then its database row, by note
        // id.
        for (Map.Entry<Integer, Long> mNotesSelectedList : noteSelectedToDeleteList.entrySet()) {
            long idToRemove = mNotesSelectedList.getValue();
            // delete the note's image file from the app's image directory
            if (notesImageToDelete.containsKey(idToRemove)) {
                // Only the last path segment of the stored image path is kept, and the file is
                // looked up under app_imageDir in the app's data directory. A path ending in
                // /app_imageDir/note_12.jpg gives the file name note_12.jpg. Any exception while
                // building the path or deleting is caught, so the database delete below still
                // runs.
                Uri uri = Uri.parse(notesImageToDelete.get(idToRemove));
                try {
                    String path = uri.getPath();
                    String imageFilePath = "/data/data/" + getActivity().getPackageName()
                            + "/app_imageDir/" + path.substring(path.lastIndexOf("/") + 1);

                    File file = new File(imageFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {

                }
            }
            // delete notes from db
            mNoteViewModel.deleteNotes(idToRemove);
        }
        // After clearing, showAll(false) ends selection mode: long-press state is reset, the
        // delete button hidden, and the drawer and paging unlocked.
        noteSelectedToDeleteList.clear();
        showAll(false);
    }

    private void setNotesAdaptor() {
        // Built once; later emissions pass the full new list to setNewNoteItem.
        if (notesListAdapter == null) {
            notesListAdapter = new NotesListAdapter(getActivity(), mNotesList, new NotesListAdapter.NoteCallback() {
                @Override
                public void callback(int position) {
                    Intent mViewNoteIntent = new Intent(getActivity(), ViewNoteActivity.class);
                    Bundle sBundle = new Bundle();
                    // Only the tapped adapter position travels, under "note_to_view", not the note
                    // id.
                    sBundle.putInt("note_to_view", position);
                    mViewNoteIntent.putExtras(sBundle);
                    startActivity(mViewNoteIntent);
                }
            }, new NotesListAdapter.NoteItemSelectedCallback() {
                @Override
                public void callback(TBL_M_NOTES currentItem, int mPos, boolean mHideOptionMenu) {
                    // A selected note is recorded by position with its id, and with its image path
                    // if it has one. A deselected note is removed by position, and when no
                    // selection is left, normal mode returns through showAll(false).
                    if (currentItem.getIsItemSelected()) {
                        noteSelectedToDeleteList.put(mPos, currentItem.getId());
                        if (currentItem.getImagePath() != null) {
                            notesImageToDelete.put(currentItem.getId(), currentItem.getImagePath());
                        }
                    } else {
                        noteSelectedToDeleteList.remove(mPos);
                        if (noteSelectedToDeleteList.size() == 0) {
                            showAll(false);
                        }
                    }
                    // When the adapter asks for it, selection mode starts: the delete button
                    // shows, the add button hides, and the drawer and paging lock.
                    if (mHideOptionMenu) {
                        hideAll(false);
                    }
                }
            });
            notesListRv.setAdapter(notesListAdapter);
        } else {
            notesListAdapter.setNewNoteItem(mNotesList);
        }
    }

    /**
     * hideAll(true) is used during backup and restore. It locks the same controls but leaves the
     * delete button as it is; hideAll(false) also shows the delete button for selection mode.
     */
    private void hideAll(boolean isDoing) {
        if (!isDoing) {
            noteDeleteFab.show();
        }
        notesFab.hide();
        ((MainActivity) getActivity()).hideDrawer();
        ((MainActivity) getActivity()).disablePagerSliding();
    }

    /**
     * With false it also resets the adapter's long-press state and hides the delete button. With
     * true, used after network work, the selection UI is left as it is.
     */
    private void showAll(boolean isDoing) {
        ((MainActivity) getActivity()).showDrawer();
        ((MainActivity) getActivity()).enablePagerSliding();
        notesFab.show();
        if (!isDoing) {
            notesListAdapter.setLongPressFalse();
            noteDeleteFab.hide();
        }
    }

    @Override
    public void callBack() {
        // MainActivity calls this to cancel a selection. Each selected position is unmarked in
        // mNotesList and its row redrawn, so positions must still match that list. For a selection
        // of {2→41, 5→77}, rows 2 and 5 are cleared, then the map is emptied.
        showAll(false);
        for (Map.Entry<Integer, Long> mNotesSelectedList : noteSelectedToDeleteList.entrySet()) {
            int positionToRemove = mNotesSelectedList.getKey();
            mNotesList.get(positionToRemove).setIsItemSelected(false);
            notesListAdapter.notifyItemChanged(positionToRemove);
        }
        noteSelectedToDeleteList.clear();
    }

    @Override
    public void callback(boolean isBackup) {
        // A new ApiInterface is built from ApiClient on every call, before the branch, so restore
        // and both backup modes use it.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        if (isBackup) {
            if (mNotesList.size() == 0) {
                Toast.makeText(getActivity(), "No data for Back-Up", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any value other than 1 or 2 matches no case, so nothing is sent and no message is
            // shown.
            switch (PreferenceManagerUtils.getBackUpRights(getActivity())) {
                // all notes in a single request
                case 1:
                    takeBackUpFromJsonArray();
                    break;
                // one request per note
                case 2:
                    takeBackUpFromMultipleHit();
                    break;
            }
        } else {
            restoreData();
        }
    }

    /**
     * On a successful response that holds notes, the local delete with -1L is issued before they
     * are inserted. When the server returns no notes, the device's notes stay.
     */
    private void restoreData() {
        // Locks navigation without showing the delete button. Every completion path below undoes
        // this with showAll(true) and hides the overlay.
        hideAll(true);
        progressContainer.setVisibility(View.VISIBLE);
        apiInterface.getAllNotes(PreferenceManagerUtils.getLoggedInUserId(getActivity())).enqueue(new Callback<List<TBL_M_NOTES>>() {
            @Override
            public void onResponse(Call<List<TBL_M_NOTES>> call, Response<List<TBL_M_NOTES>> response) {
                if (response.isSuccessful()) {
                    List<TBL_M_NOTES> mInUseNotesList = response.body();
                    if (mInUseNotesList.size() > 0) {
                        mNoteViewModel.deleteNotes(-1L);
                        // The insert runs in doInBackground, off the main thread. onPostExecute
                        // runs back on the main thread to show the toast and unlock the screen.
                        // The server list is passed as a varargs array.
                        new AsyncTask<TBL_M_NOTES, Void, Void>() {

                            @Override
                            protected Void doInBackground(TBL_M_NOTES... tbl_m_notes) {
                                NotesDatabase.getNotesDatabaseInstance(getActivity()).getNotesDao().addMultipleNotes(tbl_m_notes);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                Toast.makeText(getActivity(), "Notes Restored", Toast.LENGTH_SHORT).show();
                                showAll(true);
                                progressContainer.setVisibility(View.GONE);
                            }
                        }.execute(mInUseNotesList.toArray(new TBL_M_NOTES[mInUseNotesList.size()]));

                    } else {
                        Toast.makeText(getActivity(), "No Notes to restore", Toast.LENGTH_SHORT).show();
                        showAll(true);
                        progressContainer.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "Notes Restore", Toast.LENGTH_SHORT).show();
                    showAll(true);
                    progressContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<TBL_M_NOTES>> call, Throwable t) {
                Toast.makeText(getActivity(), "Notes Restore", Toast.LENGTH_SHORT).show();
                showAll(true);
                progressContainer.setVisibility(View.GONE);
            }
        });
    }

    private void takeBackUpFromMultipleHit() {
        // Cleared at the start, so a failure from an earlier run does not stop this one.
        isInFail = false;
        hideAll(true);
        progressContainer.setVisibility(View.VISIBLE);
        // enqueue returns at once, so the loop queues a request per note in list order. Every
        // response or failure hides the overlay and calls showAll(true), and each successful note
        // shows its own toast.
        for (int position = 0; position < mNotesList.size() && !isInFail; position++) {
            progressContainer.setVisibility(View.VISIBLE);
            TBL_M_NOTES currentObj = mNotesList.get(position);
            // The two timing values are sent as strings through String.valueOf, and the logged-in
            // user id is added to every note's request.
            apiInterface.createNotes(currentObj.getId(),
                    currentObj.getTitle(),
                    currentObj.getContent(),
                    String.valueOf(currentObj.getNoteTiming()),
                    currentObj.getPageType(),
                    currentObj.getFontIdSelected(),
                    currentObj.getReminderContent(),
                    String.valueOf(currentObj.getReminderTiming()),
                    currentObj.getReminderRequestCode(),
                    PreferenceManagerUtils.getLoggedInUserId(getActivity())).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        JsonObject mObjResponse = response.body();
                        // Only a "msg" of success, in any letter case, gives "Backup
                        // Successfully"; any other value gives "Back up Done". A non-2xx response
                        // shows no toast.
                        String msg = mObjResponse.get("msg").getAsString();
                        if (msg.equalsIgnoreCase("success")) {
                            Toast.makeText(getActivity(), "Backup Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Back up Done", Toast.LENGTH_SHORT).show();
                        }
                    }
                    progressContainer.setVisibility(View.GONE);
                    showAll(true);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressContainer.setVisibility(View.GONE);
                    isInFail = true;
                    showAll(true);
                }
            });
        }
    }

    private void takeBackUpFromJsonArray() {
        hideAll(true);
        progressContainer.setVisibility(View.VISIBLE);
        // One JSON object per note. The key array has one name for each of the ten values that
        // follow, in the same order. A null or empty reminder content is sent as an empty string.
        JsonArray    mJsonArray = new JsonArray();
        for (int position = 0; position < mNotesList.size() ; position++) {
            TBL_M_NOTES currentObj = mNotesList.get(position);
            mJsonArray.add(Utils.getJsonObject(new String[]{"id", "title", "content", "noteTiming", "pageType", "fontIdSelected", "reminderContent",
                            "reminderTiming", "reminderRequestCode", "m_userId"},
                    currentObj.getId(),
                    currentObj.getTitle(),
                    currentObj.getContent(),
                    currentObj.getNoteTiming(),
                    currentObj.getPageType(),
                    currentObj.getFontIdSelected(),
                    currentObj.getReminderContent() == null || TextUtils.isEmpty(currentObj.getReminderContent()) ? "" : currentObj.getReminderContent(),
                    currentObj.getReminderTiming(),
                    currentObj.getReminderRequestCode(),
                    PreferenceManagerUtils.getLoggedInUserId(getActivity())));
        }
        // Logs how many note objects were put in the array.
        Log.e("AlucarD" , String.valueOf(mJsonArray.size()));
        // The whole array goes in a single request, so one response decides the toast for every
        // note.
        apiInterface.createNotes(mJsonArray).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress overlay is hidden and the screen given back for any HTTP response.
                progressContainer.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    JsonObject mResponseObj = response.body();
                    String msg = mResponseObj.get("msg").getAsString();
                    if (msg.equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "Backup Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Back up Done", Toast.LENGTH_SHORT).show();
                    }
                }
                showAll(true);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure, no message is shown; the overlay is hidden and navigation
                // unlocked.
                progressContainer.setVisibility(View.GONE);
                showAll(true);
            }
        });
    }
}
