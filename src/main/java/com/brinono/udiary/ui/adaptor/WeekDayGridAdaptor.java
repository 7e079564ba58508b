/*
 * Shows week days in a grid and lets any number of them be toggled. A selected day is drawn as
 * white text on a circular background; any other day shows accent-coloured text with no
 * background. The selected flag is held on each WeekDay object: a tap flips it, passes the day to
 * WeekSelectCallback, and redraws the whole grid.
 */
package com.brinono.udiary.ui.adaptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.model.WeekDay;

import java.util.List;

public class WeekDayGridAdaptor extends ArrayAdapter<WeekDay> {


    public interface WeekSelectCallback {
        void callback(final WeekDay weekDay);
    }

    private Context mContext;
    private List<WeekDay> weekDayList;
    private WeekSelectCallback weekSelect;


    public WeekDayGridAdaptor(@NonNull Context context,
                              List<WeekDay> weekDayList, WeekSelectCallback weekSelect) {
        // The base ArrayAdapter is given no items, because getView and getCount read weekDayList
        // instead. getView also inflates item_weekday rather than the layout passed here.
        super(context, R.layout.item_grid_notes);
        this.weekSelect = weekSelect;
        mContext = context;
        this.weekDayList = weekDayList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled convertView is reused as it is, so the text colour, background and click
        // listener are all set again below for the current day.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.item_weekday, parent, false);
        }
        final WeekDay weekDay = weekDayList.get(position);
        TextView nameTv = convertView.findViewById(R.id.week_day_tv);
        nameTv.setText(weekDay.getDayName());
        if (weekDay.isSelected()) {
            nameTv.setTextColor(mContext.getResources().getColor(R.color.white));
            nameTv.setBackground(mContext.getResources().getDrawable(R.drawable.circular_back));
        } else {
            nameTv.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            nameTv.setBackground(null);
        }
        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekDay.setSelected(!weekDay.isSelected());
                weekSelect.callback(weekDay);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return weekDayList.size();
    }
}
