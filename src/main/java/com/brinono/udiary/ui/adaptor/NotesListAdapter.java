/*
 * Shows diary notes in a RecyclerView grid; each card has a title, the content, a time label with
 * a bullet in front, an optional image read from the app's private image folder, and the note's
 * chosen font. Taps work in two modes, tracked by isLongPressEnable. Normally a tap reports the
 * card's position through NoteCallback. A long press marks the note selected and turns on
 * selection mode, where taps toggle each note's selected flag and report the note through
 * NoteItemSelectedCallback. The selected flag is stored on the TBL_M_NOTES items themselves, so it
 * survives rebinding and decides the highlighted background.
 */
package com.brinono.udiary.ui.adaptor;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NotesListAdapter extends RecyclerView.Adapter<NotesListAdapter.ViewHolder> {
    /**
     * One day in milliseconds.
     */
    private static final long DAY_MILLIS = AlarmManager.INTERVAL_DAY;

    private Context mContext;
    private List<TBL_M_NOTES> notesList;
    private NoteCallback noteCallback;
    private NoteItemSelectedCallback noteItemSelectedCallback;
    /**
     * True while selection mode is on. It starts false, only a long press sets it, and only
     * setLongPressFalse clears it.
     */
    private boolean isLongPressEnable;

    /**
     * These formatters use the device's default locale and time zone and are shared by every bind.
     * dayDateFormat and timeDateFormat build the label for recent notes; dateFormat builds the
     * label for older ones.
     */
    SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEEE");
    SimpleDateFormat timeDateFormat = new SimpleDateFormat("hh:mm aa");
    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy h:mm aaa");

    public interface NoteCallback {
        void callback(int position);
    }

    public interface NoteItemSelectedCallback {
        void callback(TBL_M_NOTES item, int position, boolean isLongPress);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView notesTitleTv, notesContentTv;
        private TextView notesTimingTv;
        private ImageView noteImageIv;
        private LinearLayout noteContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            notesTitleTv = itemView.findViewById(R.id.notes_title);
            notesContentTv = itemView.findViewById(R.id.notes_content);
            notesTimingTv = itemView.findViewById(R.id.note_timing);
            noteImageIv = itemView.findViewById(R.id.note_grid_image);
            noteContainer = itemView.findViewById(R.id.note_container);
        }
    }

    public NotesListAdapter(Context mContext, List<TBL_M_NOTES> notesList,
                            NoteCallback noteCallback, NoteItemSelectedCallback noteItemSelectedCallback) {
        this.mContext = mContext;
        this.notesList = notesList;
        this.noteCallback = noteCallback;
        this.noteItemSelectedCallback = noteItemSelectedCallback;
        isLongPressEnable = false;
    }

    /**
     * Ends selection mode so the next tap goes to NoteCallback again. It changes no item's
     * selected flag and triggers no redraw.
     */
    public void setLongPressFalse() {
        isLongPressEnable = false;
    }

    /**
     * Swaps in a new backing list and rebinds every row. From then on getItemCount reads the new
     * list's size.
     */
    public void setNewNoteItem(List<TBL_M_NOTES> notesList) {
        this.notesList = notesList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_grid_notes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TBL_M_NOTES notes = notesList.get(position);
        long noteTiming = notes.getNoteTiming();
        long now = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(noteTiming);

        String timing = "";
        // A note less than 24 hours old gets a weekday and time, for example a note made 3 hours
        // ago reads like Tuesday 04:30 PM. Older notes get the day, month, year and time. A note
        // timed in the future gives a negative difference, so it also takes the short form.
        if (now - noteTiming < DAY_MILLIS) {
            timing = dayDateFormat.format(calendar.getTime()) + " " + timeDateFormat.format(calendar.getTime());
        } else {
            timing = dateFormat.format(calendar.getTime());
        }
        // The bullet prefix is added in both branches.
        timing = "\u2022 " + timing;
        // Visibility is set in every branch because the holder may have shown another note's image
        // before it was recycled.
        if (notes.getImagePath() != null) {
            holder.noteImageIv.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(notes.getImagePath());
            try {
                String path = uri.getPath();
                // Only the last path segment is kept, so a stored URI ending in /photos/n1.jpg is
                // looked up as n1.jpg in the app_imageDir folder under the package's data
                // directory.
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                String filePath = "/data/data/" + mContext.getPackageName() + "/app_imageDir/" + fileName;
                FileInputStream fis = new FileInputStream(filePath);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                holder.noteImageIv.setImageBitmap(bitmap);
                holder.noteImageIv.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // the image can't be read; the item is shown without it
                holder.noteImageIv.setVisibility(View.GONE);
            }
        } else {
            holder.noteImageIv.setVisibility(View.GONE);
        }
        holder.notesTitleTv.setText(notes.getTitle());
        holder.notesContentTv.setText(notes.getContent());
        holder.notesTimingTv.setText(timing);
        // The listeners capture this bind's note but ask the holder for its position when clicked,
        // so the reported index follows any later move of the row.
        holder.noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLongPressEnable) {
                    noteCallback.callback(holder.getAdapterPosition());
                } else {
                    // In selection mode a tap flips the note's flag, reports it with isLongPress
                    // false, and redraws the row to update its background.
                    notes.setIsItemSelected(!notes.getIsItemSelected());
                    noteItemSelectedCallback.callback(notes, holder.getAdapterPosition(), false);
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
        holder.noteContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only starts selection mode. Once the mode is on, returning false
                // leaves the event unconsumed.
                if (!isLongPressEnable) {
                    notes.setIsItemSelected(true);
                    isLongPressEnable = true;
                    notifyItemChanged(holder.getAdapterPosition());
                    noteItemSelectedCallback.callback(notes, holder.getAdapterPosition(), true);
                    return true;
                }
                return false;
            }
        });
        Typeface typeface;
        // A positive fontIdSelected is loaded as a font resource, through Resources on API 26 and
        // up and through ResourcesCompat below that. Zero or less falls back to sans-serif.
        if (notes.getFontIdSelected() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = mContext.getResources().getFont(notes.getFontIdSelected());
            } else {
                typeface = ResourcesCompat.getFont(mContext, notes.getFontIdSelected());
            }
        } else {
            typeface = Typeface.SANS_SERIF;
        }
        holder.notesTitleTv.setTypeface(typeface);
        holder.notesContentTv.setTypeface(typeface);
        // Clearing the background for an unselected note keeps a recycled view from showing
        // another note's highlight.
        if (notes.getIsItemSelected()) {
            holder.noteContainer.setBackground(mContext.getDrawable(R.drawable.notes_item_selected));
        } else {
            holder.noteContainer.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }
}
