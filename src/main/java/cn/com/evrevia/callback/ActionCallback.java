/*
 * Reports whether an action is enabled and executes it with flags.
 */
package cn.com.evrevia.callback;

public interface ActionCallback{

    boolean isEnabled();

    void execute(boolean isClick, boolean forced, Runnable checkTask);
}
