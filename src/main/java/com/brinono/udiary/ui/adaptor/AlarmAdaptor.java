/*
 * RecyclerView adapter for the alarm list. Each row shows the alarm time split into clock and
 * AM/PM parts, coloured by whether the alarm is active, plus an on/off switch. Turning the switch
 * changes the alarm object in place and reports it with its position through AlarmCallback.
 * Tapping the row reports it through AlarmSelectionCallback. The adapter holds the caller's list
 * reference: addAlarm swaps in a whole new list, and setAlarm replaces one entry.
 */
package com.brinono.udiary.ui.adaptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.databasemodel.TBL_M_ALARM;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmAdaptor extends RecyclerView.Adapter<AlarmAdaptor.ViewHolder> {

    private Context context;
    private List<TBL_M_ALARM> mAlarmList;
    public AlarmCallback alarmCallback;
    private AlarmSelectionCallback alarmSelectionCallback;
    /**
     * Uses the default locale; the 12-hour pattern always puts a space before the marker, and
     * onBindViewHolder splits on that space.
     */
    private SimpleDateFormat timeDateFormat = new SimpleDateFormat("hh:mm aa");

    /**
     * The position must already exist in the list, because List.set does not add entries. Only
     * that one row is rebound.
     */
    public void setAlarm(TBL_M_ALARM mAlarm, int position) {
        this.mAlarmList.set(position, mAlarm);
        notifyItemChanged(position);
    }

    /**
     * Takes the given list itself and redraws every row; later setAlarm calls write into this same
     * list.
     */
    public void addAlarm(List<TBL_M_ALARM> alarmList) {
        this.mAlarmList = alarmList;
        notifyDataSetChanged();
    }

    public AlarmAdaptor(Context context, List<TBL_M_ALARM> mAlarm,
                        AlarmCallback alarmCallback, AlarmSelectionCallback alarmSelectionCallback) {
        this.context = context;
        this.mAlarmList = mAlarm;
        this.alarmCallback = alarmCallback;
        this.alarmSelectionCallback = alarmSelectionCallback;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface AlarmCallback {
        void callback(TBL_M_ALARM mAlarm, int position);
    }

    public interface AlarmSelectionCallback {
        void callback(TBL_M_ALARM mAlarm);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View listItem = inflater.inflate(R.layout.item_alarm_list, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

        // The alarm is final so the listeners below act on this row's alarm object.
        final TBL_M_ALARM mAlarm = mAlarmList.get(position);

        // Only the time of day is shown from the stored epoch milliseconds; the date part is
        // dropped.
        long dateCreate = mAlarm.getTimeSelected();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateCreate);
        String timeInStringFormat = timeDateFormat.format(calendar.getTime());
        // Example: 19:05 formats as "07:05 PM", which splits into "07:05" for the time view and
        // "PM" for the marker view.
        String[] timeStringSplit = timeInStringFormat.split(" ");

        viewHolder.mAlarmTimeTv.setText(timeStringSplit[0]);
        viewHolder.mAlarmAmPmTimeTv.setText(timeStringSplit[1]);
        // Removes the listener before setChecked, so the programmatic change does not fire the
        // callback for the alarm this holder showed before.
        viewHolder.mAlarmStatus.setOnCheckedChangeListener(null);
        viewHolder.mAlarmStatus.setChecked(mAlarm.isIsaAlarmActive());

        // The colour reflects the state at bind time. Toggling the switch does not recolour the
        // row until it is bound again, for example through setAlarm.
        if (mAlarm.isIsaAlarmActive()) {
            viewHolder.mAlarmTimeTv.setTextColor(context.getResources().getColor(R.color.colorAccent));
            viewHolder.mAlarmAmPmTimeTv.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            viewHolder.mAlarmTimeTv.setTextColor(context.getResources().getColor(R.color.grey));
            viewHolder.mAlarmAmPmTimeTv.setTextColor(context.getResources().getColor(R.color.grey));
        }

        viewHolder.mAlarmStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the shared list element before the callback, so the caller sees the new
                // state in the list too.
                mAlarm.setIsaAlarmActive(isChecked);
                // Reads the position at click time instead of capturing it at bind time, so it
                // stays correct after rows move; it is -1 if the holder is no longer attached.
                alarmCallback.callback(mAlarm, viewHolder.getAdapterPosition());
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmSelectionCallback.callback(mAlarm);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlarmList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mAlarmTimeTv, mAlarmAmPmTimeTv;
        private Switch mAlarmStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mAlarmTimeTv = itemView.findViewById(R.id.alarm_time_tv);
            mAlarmAmPmTimeTv = itemView.findViewById(R.id.alarm_time_am_pm_tv);
            mAlarmStatus = itemView.findViewById(R.id.alarm_status_switch);
        }
    }
}
