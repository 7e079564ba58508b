/*
 * Holds one note row with its text, an image path, a timestamp, page and font choices, and
 * reminder fields. Room stores every instance field except isItemSelected, which is marked @Ignore
 * and only tracks selection in memory. Parcelable lets a note travel between components, with the
 * Parcel constructor reading fields in the order writeToParcel writes them.
 */
package com.brinono.udiary.databasemodel;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

@Entity(tableName = "TBL_M_NOTES")
public class TBL_M_NOTES implements Parcelable {

    @PrimaryKey(autoGenerate = true)
    @NonNull
    long id;

    /**
     * Neither a column nor parcelled, so it is false on every note loaded from the table or
     * rebuilt from a Parcel.
     */
    @Ignore
    boolean isItemSelected;

    /**
     * Static constants are not columns, since Room maps only instance fields.
     */
    public static final int BLANK_INPUT = 100;
    public static final int LINING_INPUT = 101;

    String imagePath;
    String title;
    String content;
    long noteTiming;
    /**
     * Plain ints backed by NOT NULL columns, so a note saved without setting them stores 0.
     */
    int pageType;
    int fontIdSelected;

    //reminder details
    String reminderContent;
    long reminderTiming;
    int reminderRequestCode;

    //get set imagePath
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    //get set reminderContent for reminder notes
    public String getReminderContent() {
        return reminderContent;
    }

    public void setReminderContent(String reminderContent) {
        this.reminderContent = reminderContent;
    }

    //get set reminderTiming for reminder notes
    public long getReminderTiming() {
        return reminderTiming;
    }

    public void setReminderTiming(long reminderTiming) {
        this.reminderTiming = reminderTiming;
    }

    //get set reminderRequestCode for reminder notes
    public int getReminderRequestCode() {
        return reminderRequestCode;
    }

    public void setReminderRequestCode(int reminderRequestCode) {
        this.reminderRequestCode = reminderRequestCode;
    }

    //get set a item is selected or not
    public boolean getIsItemSelected() {
        return isItemSelected;
    }

    public void setIsItemSelected(boolean itemSelected) {
        isItemSelected = itemSelected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getNoteTiming() {
        return noteTiming;
    }

    public void setNoteTiming(long noteTiming) {
        this.noteTiming = noteTiming;
    }

    public int getPageType() {
        return pageType;
    }

    public int getFontIdSelected() {
        return fontIdSelected;
    }

    public void setFontIdSelected(int fontIdSelected) {
        this.fontIdSelected = fontIdSelected;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public TBL_M_NOTES() {
    }

    /**
     * The read order differs from the field order: title and content come before imagePath, and
     * reminderRequestCode before reminderTiming. It matches writeToParcel, and that match is what
     * must hold.
     */
    protected TBL_M_NOTES(Parcel in) {

        id = in.readLong();
        title = in.readString();
        content = in.readString();
        imagePath = in.readString();
        noteTiming = in.readLong();
        pageType = in.readInt();
        fontIdSelected = in.readInt();
        reminderContent = in.readString();
        reminderRequestCode = in.readInt();
        reminderTiming = in.readLong();


    }

    /**
     * Rebuilds a note from a Parcel through the protected constructor.
     */
    public static final Creator<TBL_M_NOTES> CREATOR = new Creator<TBL_M_NOTES>() {
        @Override
        public TBL_M_NOTES createFromParcel(Parcel in) {
            return new TBL_M_NOTES(in);
        }

        @Override
        public TBL_M_NOTES[] newArray(int size) {
            return new TBL_M_NOTES[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means nothing in the parcel needs special handling, such as a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Writes every stored field but not isItemSelected. A new field must be added here and in
        // the Parcel constructor at the same position.
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(imagePath);
        parcel.writeLong(noteTiming);
        parcel.writeInt(pageType);
        parcel.writeInt(fontIdSelected);
        parcel.writeString(reminderContent);
        parcel.writeInt(reminderRequestCode);
        parcel.writeLong(reminderTiming);

    }
}
