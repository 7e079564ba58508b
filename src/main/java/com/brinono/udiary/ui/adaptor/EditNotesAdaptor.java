/*
 * RecyclerView adapter that shows diary notes with delete and edit icons. Each row shows the title
 * and the content, an optional image read from the app's private image folder, and the note's
 * font. The content goes either into a plain text view or into a lined editor, depending on the
 * page type. Both icons call EditNoteInterface with an action constant from ViewNoteActivity, the
 * note and its current position, and the caller decides what to do.
 */
package com.brinono.udiary.ui.adaptor;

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
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.activities.note.ViewNoteActivity;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;
import com.brinono.udiary.utils.LinedEditText;

import java.io.FileInputStream;
import java.util.List;

public class EditNotesAdaptor extends RecyclerView.Adapter<EditNotesAdaptor.ViewHolder> {

    private List<TBL_M_NOTES> mNotesList;
    private EditNoteInterface editNoteInterface;
    private Context mContext;

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setNotesList(List<TBL_M_NOTES> mNotesList) {
        this.mNotesList = mNotesList;
        notifyDataSetChanged();
    }

    public EditNotesAdaptor(Context context, List<TBL_M_NOTES> mNotesList, EditNoteInterface editNoteInterface) {
        this.mNotesList = mNotesList;
        this.editNoteInterface = editNoteInterface;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View listItem = inflater.inflate(R.layout.item_notes_list, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        final TBL_M_NOTES notes = mNotesList.get(i);
        viewHolder.noteTitleTv.setText(notes.getTitle());
        viewHolder.noteContentTv.setText(notes.getContent());
        // The content is set on both views, so the page-type branch below only needs to switch
        // their visibility.
        viewHolder.linedEditTextEt.setText(notes.getContent());
        viewHolder.deleteNoteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read when the icon is tapped, so it matches the row's current place
                // in the list.
                editNoteInterface.callback(ViewNoteActivity.DELETE_NOTE, notes, viewHolder.getAdapterPosition());
            }
        });

        viewHolder.editNoteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNoteInterface.callback(ViewNoteActivity.EDIT_NOTE, notes, viewHolder.getAdapterPosition());
            }
        });


        // The stored path is parsed as a URI, and only its last segment is used to find the file.
        // For example, a path ending in /images/abc.jpg is loaded from
        // /data/data/<package>/app_imageDir/abc.jpg.
        if (notes.getImagePath() != null) {
            viewHolder.noteImageIv.setVisibility(View.VISIBLE);
            Uri contentUri = Uri.parse(notes.getImagePath());
            try {
                String imagePath = contentUri.getPath();
                String filePath = "/data/data/" + mContext.getPackageName()
                        + "/app_imageDir/" + imagePath.substring(imagePath.lastIndexOf("/") + 1);
                FileInputStream imageStream = new FileInputStream(filePath);
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                viewHolder.noteImageIv.setImageBitmap(bitmap);
                viewHolder.noteImageIv.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // image file could not be read; the note is shown without one
                viewHolder.noteImageIv.setVisibility(View.GONE);
            }
        } else {
            // Hidden explicitly because holders are recycled; otherwise a previous note's image
            // would stay visible.
            viewHolder.noteImageIv.setVisibility(View.GONE);
        }

        // BLANK_INPUT shows plain text, and every other page type shows the lined editor.
        if (notes.getPageType() == TBL_M_NOTES.BLANK_INPUT) {
            viewHolder.noteContentTv.setVisibility(View.VISIBLE);
            viewHolder.linedEditTextEt.setVisibility(View.GONE);
        } else {
            viewHolder.noteContentTv.setVisibility(View.GONE);
            viewHolder.linedEditTextEt.setVisibility(View.VISIBLE);
        }
        Typeface typeface;
        // A positive value is treated as a font resource id; zero or a negative value falls back
        // to sans serif.
        if (notes.getFontIdSelected() > 0) {
            // Resources.getFont needs API 26; older versions load the same resource through
            // ResourcesCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = mContext.getResources().getFont(notes.getFontIdSelected());
            } else {
                typeface = ResourcesCompat.getFont(mContext, notes.getFontIdSelected());
            }
        } else {
            typeface = Typeface.SANS_SERIF;
        }

        // The typeface is set on all three views on every bind, so a recycled holder never keeps
        // another note's font.
        viewHolder.noteContentTv.setTypeface(typeface);
        viewHolder.noteTitleTv.setTypeface(typeface);
        viewHolder.linedEditTextEt.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return mNotesList.size();
    }

    /**
     * action is one of the ViewNoteActivity constants, such as DELETE_NOTE or EDIT_NOTE.
     */
    public interface EditNoteInterface{
        void callback(int action,TBL_M_NOTES mNotes,int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView noteTitleTv;
        private TextView noteContentTv;
        private ImageView deleteNoteIv, editNoteIv;
        public ImageView noteImageIv;
        private LinedEditText linedEditTextEt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            noteTitleTv = itemView.findViewById(R.id.notes_title_tv);
            noteContentTv = itemView.findViewById(R.id.notes_content_tv);
            deleteNoteIv = itemView.findViewById(R.id.delete_note);
            editNoteIv = itemView.findViewById(R.id.edit_note);
            noteImageIv = itemView.findViewById(R.id.notes_image_iv);
            linedEditTextEt = itemView.findViewById(R.id.notes_lining_content_et);
        }
    }
}
