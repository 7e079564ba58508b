/*
 * Mutable holder for one font choice: a display name, a selection flag, an asset path and an int
 * font resource id. FontSelectionAdaptor uses the name as the row label and loads a typeface from
 * the path and then from the id.
 */
package com.brinono.udiary.model;

public class FontFamily {
    private String fontName;
    private boolean isSelected;
    private String fontPath;
    /**
     * Used as a single font resource id when FontSelectionAdaptor calls getFont.
     */
    private int fontIds;

    public FontFamily(String fontName, boolean isSelected,String fontPath,int fontIds) {
        this.fontName = fontName;
        this.isSelected = isSelected;
        this.fontPath = fontPath;
        this.fontIds = fontIds;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getFontIds() {
        return fontIds;
    }

    public void setFontIds(int fontIds) {
        this.fontIds = fontIds;
    }
}
