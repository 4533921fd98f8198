/*
 * Describes one task row in the gold-task list: display texts, an icon id, a done flag and an
 * optional click listener, so that each row can react differently when clicked.
 */
package cn.com.evrevia.model;

import android.view.View;

/**
 * 淘金任务列表显示
 */
public class TaskJackarooModel {
    public String title;
    public String description;
    public String buttonStr;
    public int icon; // 图标、头像
    public boolean done; // 是否完成
    /**
     * The constructor does not set this, so it stays null until a caller assigns it after
     * construction.
     */
    public View.OnClickListener viewOnClickListener; // 用于实现，不同Item的点击事件

    public TaskJackarooModel(String title, String description, String buttonStr, int icon, boolean done) {
        this.title = title;
        this.description = description;
        this.buttonStr = buttonStr;
        this.icon = icon;
        this.done = done;
    }
}
