/*
 * Pairs a day's name with a selected flag; the name is fixed at construction and only the flag can
 * change afterward.
 */
package com.brinono.udiary.model;

public class WeekDay {
    private String dayName;
    private boolean isSelected;

    public WeekDay(String dayName, boolean isSelected) {
        this.dayName = dayName;
        this.isSelected = isSelected;
    }

    public String getDayName() {
        return dayName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
