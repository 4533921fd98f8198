/*
 * Holds an icon object with a width and height; the three-argument constructor leaves reserve
 * null.
 */
package cn.com.evrevia.model;

public class ActionBarIcon {
    public Object icon;
    public Object reserve;
    public int width;
    public int height;
    public ActionBarIcon(Object icon, int width, int height) {
        super();
        this.icon = icon;
        this.width = width;
        this.height = height;
    }
    public ActionBarIcon(Object icon, int width, int height, Object reserve) {
        super();
        this.icon = icon;
        this.width = width;
        this.height = height;
        this.reserve = reserve;
    }

}
