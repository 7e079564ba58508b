/*
 * Holds one alarm row: the chosen time, an on/off flag, a request code, seven weekday flags, and a
 * tone URI and name. Room maps each field to a column of the same name. Parcelable lets an alarm
 * travel between Android components, and the Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.brinono.udiary.databasemodel;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

@Entity
public class TBL_M_ALARM implements Parcelable{

    /**
     * Room fills the id on insert, so a row saved with id 0 receives the next AUTOINCREMENT value.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    long id;

    long timeSelected;
    /**
     * Stored as 0 or 1 in a column named exactly after the field, so renaming the field changes
     * the schema.
     */
    boolean isaAlarmActive;
    int requestCode;

    //week days
    boolean mon;
    boolean tues;
    boolean wed;
    boolean thrus;
    boolean fri;
    boolean sat;
    boolean sun;

    //alarm tone uri and name
    String alarmToneUri, alarmToneName;

    /**
     * Room builds rows read from the table through this no-argument constructor.
     */
    public TBL_M_ALARM(){}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimeSelected() {
        return timeSelected;
    }

    public void setTimeSelected(long timeSelected) {
        this.timeSelected = timeSelected;
    }

    public boolean isIsaAlarmActive() {
        return isaAlarmActive;
    }

    public void setIsaAlarmActive(boolean isaAlarmActive) {
        this.isaAlarmActive = isaAlarmActive;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isMon() {
        return mon;
    }

    public void setMon(boolean mon) {
        this.mon = mon;
    }

    public boolean isTues() {
        return tues;
    }

    public void setTues(boolean tues) {
        this.tues = tues;
    }

    public boolean isWed() {
        return wed;
    }

    public void setWed(boolean wed) {
        this.wed = wed;
    }

    public boolean isThrus() {
        return thrus;
    }

    public void setThrus(boolean thrus) {
        this.thrus = thrus;
    }

    public boolean isFri() {
        return fri;
    }

    public void setFri(boolean fri) {
        this.fri = fri;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    public boolean isSun() {
        return sun;
    }

    public void setSun(boolean sun) {
        this.sun = sun;
    }

    public String getAlarmToneUri() {
        return alarmToneUri;
    }

    public void setAlarmToneUri(String alarmToneUri) {
        this.alarmToneUri = alarmToneUri;
    }

    public String getAlarmToneName() {
        return alarmToneName;
    }

    public void setAlarmToneName(String alarmToneName) {
        this.alarmToneName = alarmToneName;
    }

    /**
     * Reads in write order: id, time, active flag, request code, the seven days from mon to sun,
     * then URI and name. Swapping two reads would silently shift values between fields.
     */
    protected TBL_M_ALARM(Parcel in){

        id = in.readLong();
        timeSelected = in.readLong();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isaAlarmActive = in.readByte() != 0;
        requestCode = in.readInt();
        mon = in.readByte() != 0;
        tues = in.readByte() != 0;
        wed = in.readByte() != 0;
        thrus = in.readByte() != 0;
        fri = in.readByte() != 0;
        sat = in.readByte() != 0;
        sun = in.readByte() != 0;
        alarmToneUri = in.readString();
        alarmToneName = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild alarms, and arrays of them, from a Parcel.
     */
    public static final Creator<TBL_M_ALARM> CREATOR = new Creator<TBL_M_ALARM>() {
        @Override
        public TBL_M_ALARM createFromParcel(Parcel in) {
            return new TBL_M_ALARM(in);
        }

        @Override
        public TBL_M_ALARM[] newArray(int size) {
            return new TBL_M_ALARM[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(id);
        parcel.writeLong(timeSelected);
        parcel.writeByte((byte) (isaAlarmActive ? 1 : 0));
        parcel.writeInt(requestCode);

        parcel.writeByte((byte) (mon ? 1 : 0));
        parcel.writeByte((byte) (tues ? 1 : 0));
        parcel.writeByte((byte) (wed ? 1 : 0));
        parcel.writeByte((byte) (thrus ? 1 : 0));
        parcel.writeByte((byte) (fri ? 1 : 0));
        parcel.writeByte((byte) (sat ? 1 : 0));
        parcel.writeByte((byte) (sun ? 1 : 0));
        // Null strings may be written here and read back as null.
        parcel.writeString(alarmToneUri);
        parcel.writeString(alarmToneName);
    }
}
