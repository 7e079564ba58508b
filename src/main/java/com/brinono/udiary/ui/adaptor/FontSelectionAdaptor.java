/*
 * RecyclerView adapter for a single-choice font picker. positionSelected holds the highlighted
 * row, or -1 for none. Each row shows the font's name drawn in that font. Tapping a row selects
 * it, and tapping the selected row again clears the choice. Either way, FontSelectedCallback is
 * told the new choice, and the list is redrawn.
 */
package com.brinono.udiary.ui.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.model.FontFamily;

import java.util.List;

public class FontSelectionAdaptor extends RecyclerView.Adapter<FontSelectionAdaptor.ViewHolder> {

    private List<FontFamily> fontList;
    private Context mContext;
    private int positionSelected;
    private FontSelectedCallback fontSelectedCallback;

    /**
     * Sets the selection from outside without calling the callback; only the newly selected row is
     * rebound.
     */
    public void setSelectedFont(int position){
        positionSelected = position;
        notifyItemChanged(position);
    }

    public FontSelectionAdaptor(Context context, List<FontFamily> fontList,FontSelectedCallback fontSelectedCallback) {
        this.fontList = fontList;
        this.mContext = context;
        // Starts with no row selected.
        positionSelected = -1;
        this.fontSelectedCallback = fontSelectedCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View listItem = inflater.inflate(R.layout.item_font, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {

        final FontFamily fontFamily = fontList.get(i);
        viewHolder.fontName.setText(fontFamily.getFontName());
        // The selected row gets a filled background with white text, and every other row gets an
        // outlined background with accent-coloured text.
        if(positionSelected == viewHolder.getAdapterPosition()){
            viewHolder.fontName.setBackground(mContext.getDrawable(R.drawable.selected));
            viewHolder.fontName.setTextColor(Color.WHITE);
        }else {
            viewHolder.fontName.setBackground(mContext.getDrawable(R.drawable.not_selected));
            viewHolder.fontName.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        }
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), fontFamily.getFontPath());
        viewHolder.fontName.setTypeface(font);
        // The font resource id sets the final typeface in both branches. Resources.getFont needs
        // API 26, so older versions use ResourcesCompat.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            viewHolder.fontName.setTypeface(mContext.getResources().getFont(fontFamily.getFontIds()));
        }else {
            Typeface typeface = ResourcesCompat.getFont(mContext,fontFamily.getFontIds());
            viewHolder.fontName.setTypeface(typeface);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row clears the choice and reports a null font with position
                // -1. Tapping any other row selects it and reports that font and its position.
                if(positionSelected == viewHolder.getAdapterPosition()){
                    positionSelected = -1;
                    fontSelectedCallback.callBack(null, positionSelected);
                }
                else {
                    positionSelected = viewHolder.getAdapterPosition();
                    fontSelectedCallback.callBack(fontFamily, positionSelected);
                }
                // A full refresh redraws both the previous and the new highlight, since the
                // previous index is not kept.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the list passed to the constructor, which the adapter does not copy.
        return fontList.size();
    }

    public interface FontSelectedCallback{
        void callBack(FontFamily fontFamily,int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView fontName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fontName = itemView.findViewById(R.id.font_tv);
        }
    }
}
