/*
 * Holds an icon value and a title for one popup-menu entry.
 */
package cn.com.evrevia.model;

/**
 * 弹出菜单的一项：图标和文字
 */
public class ActionBarMenuItem {
	public int icon;
	public String title;

	public ActionBarMenuItem(int icon, String title) {
		this.icon = icon;
		this.title = title;
	}
}
