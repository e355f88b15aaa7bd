/*
 * Holds one picture with a numeric id, a file name and a boolean chosen flag. Unlike RawPicture,
 * the id and chosen are typed values that default to 0 and false.
 */
package com.belnonix.model.local;

public class Picture {

    private int pic_id;
    private String filename;
    private boolean chosen;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getPic_id() {
        return pic_id;
    }

    public void setPic_id(int pic_id) {
        this.pic_id = pic_id;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
