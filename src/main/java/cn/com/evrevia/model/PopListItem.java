/*
 * Holds a list item's id, text and background drawable.
 */
package cn.com.evrevia.model;

import android.graphics.drawable.Drawable;

public class PopListItem {
    public int         id;
    public CharSequence text;
    public Drawable    background;
    public PopListItem() {

    }
    public PopListItem(int id, CharSequence text, Drawable background) {
        super();
        this.id = id;
        this.text = text;
        this.background = background;
    }
    /**
     * Overwrites all three fields, so an existing item can be reused instead of building a new
     * one.
     */
    public void set(int id, CharSequence text, Drawable background) {
        this.id = id;
        this.text = text;
        this.background = background;
    }

}
