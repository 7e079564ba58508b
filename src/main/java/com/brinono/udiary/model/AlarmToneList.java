/*
 * Holds a tone's title and uri as two strings, and is Parcelable so it can travel in an Intent or
 * a Bundle. writeToParcel writes the name and then the uri, and the Parcel constructor must read
 * them back in that same order, or the two values swap.
 */
package com.brinono.udiary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alarm tone of the device: its title and its uri.
 */
public class AlarmToneList implements Parcelable {

    private String name;
    private String uri;

    public AlarmToneList(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    protected AlarmToneList(Parcel in) {
        name = in.readString();
        uri = in.readString();
    }

    /**
     * Android uses this to rebuild objects and arrays from a Parcel; each one goes through the
     * protected constructor.
     */
    public static final Creator<AlarmToneList> CREATOR = new Creator<AlarmToneList>() {
        @Override
        public AlarmToneList createFromParcel(Parcel in) {
            return new AlarmToneList(in);
        }

        @Override
        public AlarmToneList[] newArray(int size) {
            return new AlarmToneList[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        // Zero, since only two strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(uri);
    }
}
