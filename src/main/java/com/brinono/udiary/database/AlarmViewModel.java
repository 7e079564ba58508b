/*
 * Gives the UI the live alarm list and the four alarm write operations, holding one
 * AlarmRepository for the ViewModel's lifetime. Each scheduling call passes the application
 * context, which the repository's tasks keep for building Intents and reaching AlarmManager after
 * the calling screen may be gone.
 */
package com.brinono.udiary.database;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.brinono.udiary.databasemodel.TBL_M_ALARM;

import java.util.List;

public class AlarmViewModel extends AndroidViewModel {

    private AlarmRepository mAlarmRepository;
    private LiveData<List<TBL_M_ALARM>> mAllAlarm;

    public AlarmViewModel(@NonNull Application application) {
        super(application);
        mAlarmRepository = new AlarmRepository(application);
        // Returns the repository's single LiveData, so every observer of this ViewModel shares one
        // query.
        mAllAlarm = mAlarmRepository.getAllAlarm();
    }

    public LiveData<List<TBL_M_ALARM>> getAllAlarm(){ return mAllAlarm; }

    public void insertAlarm(TBL_M_ALARM mAlarm){
        mAlarmRepository.insertAlarm(mAlarm, getApplication().getApplicationContext());
    }

    public void updateAlarm(TBL_M_ALARM mAlarm){
        mAlarmRepository.updateAlarm(mAlarm,getApplication().getApplicationContext());
    }

    public void updateAlarmStatus(TBL_M_ALARM mAlarm){
        mAlarmRepository.updateAlarmStatus(mAlarm,getApplication().getApplicationContext());
    }

    public void deleteAlarm(Long id ){ mAlarmRepository.deleteAlarm(id); }
}
