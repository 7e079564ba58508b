/*
 * Keeps alarm rows in the Room database and schedules a matching system broadcast for each write.
 * Each write method starts an AsyncTask: its doInBackground runs the NotesDao call off the main
 * thread. For insert, update and status, onPostExecute then runs on the main thread and builds an
 * Intent to the Alarm receiver carrying the row id and tone URI. It wraps that Intent in a
 * PendingIntent keyed by the row's request code and hands it to AlarmManager. Delete only removes
 * the row and makes no AlarmManager call.
 */
package com.brinono.udiary.database;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.reciever.Alarm;

import java.util.List;

public class AlarmRepository {

    /**
     * Fetched once in the constructor; Room's LiveData re-emits after any write to TBL_M_ALARM, so
     * observers see inserts, updates and deletes without a new query.
     */
    private LiveData<List<TBL_M_ALARM>> mAllAlarm;
    private NotesDao mNotesDao;

    /**
     * Every task below shares the one DAO taken here, so all alarm writes go through the same
     * database instance.
     */
    AlarmRepository(Application application){
        NotesDatabase db = NotesDatabase.getNotesDatabaseInstance(application);
        mNotesDao = db.getNotesDao();
        mAllAlarm = mNotesDao.getAllAlarm();
    }

    public LiveData<List<TBL_M_ALARM>> getAllAlarm(){ return mAllAlarm; }


    /**
     * The same object goes to both the constructor and execute. doInBackground inserts the varargs
     * element while onPostExecute reads the field, so the id set in the background only reaches
     * the schedule because both are one object.
     */
    public void insertAlarm(TBL_M_ALARM tbl_m_alarm, Context context){
        insertAlarmAsyncTask task = new insertAlarmAsyncTask(mNotesDao,context, tbl_m_alarm);
        task.execute(tbl_m_alarm);
    }

    private static class insertAlarmAsyncTask extends AsyncTask<TBL_M_ALARM, Void, Long>{

        private NotesDao mAsyncTaskDao;
        private Context context;
        private TBL_M_ALARM tbl_m_alarm;

        insertAlarmAsyncTask(NotesDao tbl_m_alarmsDao,Context context, TBL_M_ALARM tbl_m_alarm){
            mAsyncTaskDao = tbl_m_alarmsDao;
            this.context = context;
            this.tbl_m_alarm = tbl_m_alarm;
        }
        @Override
        protected Long doInBackground(TBL_M_ALARM... tbl_m_alarms) {
            // Room returns the row id it generated for the new row.
            long id = mAsyncTaskDao.addAlarm(tbl_m_alarms[0]);
            // Writes the id back into the caller's object, so later updateAlarm or
            // updateAlarmStatus calls on that object address the saved row.
            tbl_m_alarm.setId(id);
            return id;
        }

        @Override
        protected void onPostExecute(Long id) {
            super.onPostExecute(id);

            Intent intent = new Intent(context, Alarm.class);
            Bundle bundle = new Bundle();
            // Insert, update and status all put these same two extra keys on the Intent.
            bundle.putLong("note_alarm",id);
            bundle.putString("note_alarm_uri", tbl_m_alarm.getAlarmToneUri());

            intent.putExtras(bundle);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and
            // target has its extras replaced. AlarmManager.set with an equal PendingIntent
            // replaces the earlier alarm, so one request code maps to one pending alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,tbl_m_alarm.getRequestCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT);

            // getSystemService may return null; in that case the row is saved but nothing is
            // scheduled.
            if (alarmManager != null) {
                Log.e("AlucarD Put", String.valueOf(id));
                Log.e("AlucarD Request Code", String.valueOf(tbl_m_alarm.getRequestCode()));
                Log.e("AlucarD Timing", String.valueOf(tbl_m_alarm.getTimeSelected()));
                // RTC_WAKEUP takes wall-clock milliseconds. No past-time adjustment is made here.
                alarmManager.set(AlarmManager.RTC_WAKEUP, tbl_m_alarm.getTimeSelected(), pendingIntent);
            }
        }
    }

    /**
     * Rewrites every editable alarm column, then reschedules the broadcast at the stored time.
     */
    public void updateAlarm(TBL_M_ALARM tbl_m_alarm, Context context){
        updateAlarmAsyncTask task = new updateAlarmAsyncTask(mNotesDao, context, tbl_m_alarm);
        task.execute(tbl_m_alarm);
    }

    private static class updateAlarmAsyncTask
            extends AsyncTask<TBL_M_ALARM, Void, Void>{

        private NotesDao mNotesDao;
        private Context context;
        private TBL_M_ALARM tbl_m_alarm;

        updateAlarmAsyncTask(NotesDao tbl_m_alarmsDao, Context context, TBL_M_ALARM tbl_m_alarm){
            mNotesDao = tbl_m_alarmsDao;
            this.context = context;
            this.tbl_m_alarm = tbl_m_alarm;
        }
        @Override
        protected Void doInBackground(TBL_M_ALARM... tbl_m_alarms) {
            TBL_M_ALARM alarm = tbl_m_alarms[0];
            // Java argument order must follow the DAO signature (time, status, id, days, URI,
            // name); Room binds each value to the query by parameter name.
            mNotesDao.updateAlarm(alarm.getTimeSelected(), alarm.isIsaAlarmActive(), alarm.getId(),
                    alarm.isMon(), alarm.isTues(), alarm.isWed(), alarm.isThrus(), alarm.isFri(),
                    alarm.isSat(), alarm.isSun(), alarm.getAlarmToneUri(), alarm.getAlarmToneName());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Relies on the object already holding its row id, as set by insertAlarm or loaded
            // from the table.
            long id = tbl_m_alarm.getId();
            Intent intent = new Intent(context, Alarm.class);
            Bundle bundle = new Bundle();
            bundle.putLong("note_alarm", id);
            bundle.putString("note_alarm_uri", tbl_m_alarm.getAlarmToneUri());

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Log.e("AlucarD Put", String.valueOf(id));

            intent.putExtras(bundle);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tbl_m_alarm.getRequestCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Schedules at the stored time whatever the active flag holds; only the status path
            // below checks that flag and rolls the time forward.
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, tbl_m_alarm.getTimeSelected(), pendingIntent);
            }
        }
    }

    /**
     * Writes only the active flag, then schedules the alarm when active or cancels it when not.
     */
    public void updateAlarmStatus(TBL_M_ALARM tbl_m_alarm, Context context){
        updateAlarmStatusAsyncTask task = new updateAlarmStatusAsyncTask(mNotesDao, context, tbl_m_alarm);
        task.execute(tbl_m_alarm);
    }

    private class updateAlarmStatusAsyncTask
            extends AsyncTask<TBL_M_ALARM,Void,Void>{

        private NotesDao mAsyncTaskDao;
        private Context context;
        private TBL_M_ALARM tbl_m_alarm;

        public updateAlarmStatusAsyncTask(NotesDao notesDao, Context context, TBL_M_ALARM tbl_m_alarm) {
            mAsyncTaskDao = notesDao;
            this.context = context;
            this.tbl_m_alarm = tbl_m_alarm;
        }

        @Override
        protected Void doInBackground(TBL_M_ALARM... tbl_m_alarms) {
            TBL_M_ALARM tbl_m_alarm = tbl_m_alarms[0];
            // Only isaAlarmActive changes in the table; timeSelected keeps its stored value.
            mAsyncTaskDao.updateAlarmStatus(tbl_m_alarm.isIsaAlarmActive(), tbl_m_alarm.getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Example: for a time of 08:00 today with now at 09:00, the alarm fires at 08:00
            // tomorrow. A time days old moves on by as many days as it takes.
            long notifyTime = tbl_m_alarm.getTimeSelected();

            //If alarm set for previous time, add 24 hours until it lies ahead
            while(notifyTime < System.currentTimeMillis()){
                // INTERVAL_DAY is 86,400,000 ms. The shifted time lives only in this local
                // variable and is never written back to the row.
                notifyTime+= AlarmManager.INTERVAL_DAY;
            }
            Intent intent = new Intent(context, Alarm.class);
            Bundle bundle = new Bundle();
            bundle.putLong("note_alarm", tbl_m_alarm.getId());
            bundle.putString("note_alarm_uri", tbl_m_alarm.getAlarmToneUri());

            intent.putExtras(bundle);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // cancel matches on request code and Intent target, not on extras, so this rebuilt
            // PendingIntent finds the one set earlier with the same request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tbl_m_alarm.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if(tbl_m_alarm.isIsaAlarmActive()){
                if(alarmManager!=null){
                    alarmManager.set(AlarmManager.RTC_WAKEUP, notifyTime, pendingIntent);
                }
            } else {
                if(alarmManager!=null){
                    alarmManager.cancel(pendingIntent);
                }
            }
        }
    }

    /**
     * A boxed id is passed through to the task; only the table row is removed.
     */
    public void deleteAlarm(Long id){
        deleteAsyncTask task = new deleteAsyncTask(mNotesDao);
        task.execute(id);
    }

    private static class deleteAsyncTask extends AsyncTask<Long, Void, Void>{

        private NotesDao mAsyncTaskDao;
        deleteAsyncTask(NotesDao notesDao){
            mAsyncTaskDao = notesDao;
        }
        @Override
        protected Void doInBackground(Long... longs) {
            // Room deletes rows whose id equals the value; no matching row simply deletes nothing.
            mAsyncTaskDao.deleteAlarm(longs[0]);
            return null;
        }
    }
}
