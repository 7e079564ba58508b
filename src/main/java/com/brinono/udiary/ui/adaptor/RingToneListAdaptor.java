/*
 * Lists alarm tones as rows, each with a radio button and a name, and lets the user pick exactly
 * one. The single choice is held in selectedPosition, not in the AlarmToneList items. Each bind
 * checks a row's radio only when its adapter position matches selectedPosition. A tap stores the
 * new position, redraws every row so the old choice unchecks, and then passes the tapped tone to
 * RingToneSelectCallback.
 */
package com.brinono.udiary.ui.adaptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.model.AlarmToneList;

import java.util.List;

public class RingToneListAdaptor extends RecyclerView.Adapter<RingToneListAdaptor.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton toneRb;
        public TextView toneTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            toneRb = itemView.findViewById(R.id.ring_tone_rb);
            toneTv = itemView.findViewById(R.id.ring_tone_tv);
        }
    }

    private List<AlarmToneList> ringToneLists;
    private Context mContext;
    private RingToneSelectCallback toneSelectCallback;
    /**
     * Adapter position of the checked tone. It is -1 until the first tap, so no row starts out
     * checked.
     */
    private int selectedPosition;

    public interface RingToneSelectCallback {
        void callback(AlarmToneList alarmToneList);
    }

    public RingToneListAdaptor(List<AlarmToneList> ringToneLists, Context mContext, RingToneSelectCallback ringToneSelectCallback) {
        selectedPosition = -1;
        this.ringToneLists = ringToneLists;
        this.mContext = mContext;
        this.toneSelectCallback = ringToneSelectCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater lf = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = lf.inflate(R.layout.item_ringtone_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RingToneListAdaptor.ViewHolder holder, final int position) {
        final AlarmToneList toneList = ringToneLists.get(position);
        holder.toneTv.setText(toneList.getName());
        // Both branches are needed because a recycled row may still carry the checked state of the
        // row it showed before.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.toneRb.setChecked(true);
        } else {
            holder.toneRb.setChecked(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = holder.getAdapterPosition();
                // Only the new position is stored, not the previous one, so every row must rebind
                // for the old choice to uncheck. The callback runs after this redraw is requested.
                notifyDataSetChanged();
                toneSelectCallback.callback(toneList);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ringToneLists.size();
    }
}
