/*
 * Describes one gold task for display; its constructor fills every field in a single call. Besides
 * the texts, icon and done flag, it carries a task type, the Class to open when the task is
 * clicked and the list of step strings.
 */
package cn.com.evrevia.model;

import java.util.List;

/**
 * 淘金任务列表显示
 */
public class TaskModel {
    public int taskType;       // 任务类型
    public String title;       // 标题string
    public String description; // 描述
    public String buttonStr;   // 按钮显示文本
    public int icon;           // 图标、头像
    public boolean done;       // 是否完成
    /**
     * Raw Class type; the caller decides what to do with it, such as launching it as a screen.
     */
    public Class onClickClass; // 跳转的类
    public List<String> taskStepList; // 任务步骤集合

    public TaskModel(int taskType, String title, String description, String buttonStr, int icon, boolean done, Class onClickClass, List<String> taskStepList) {
        this.taskType = taskType;
        this.title = title;
        this.description = description;
        this.buttonStr = buttonStr;
        this.done = done;
        this.icon = icon;
        this.onClickClass = onClickClass;
        this.taskStepList = taskStepList;
    }
}
