/*
 * Base for popup menus that wraps an EGPopMenu: the constructor creates the menu, inflates the
 * subclass layout from getLayoutId, installs it as the menu content and then calls bindViews. The
 * public methods forward show and dismiss requests to that menu.
 */
package cn.com.evrevia.popmenu;

import android.content.Context;
import android.view.View;

import cn.com.evrevia.util.AnimationHelper;

public abstract class EGBasePopMenu {
    protected View view;
    protected Context context;
    protected EGPopMenu popMenu;

    public EGBasePopMenu(Context context) {
        this.context = context;
        popMenu = new EGPopMenu(this.context);

        // bindViews runs inside this super constructor, before subclass field initializers, so
        // subclass view fields must have no initializer or they would be reset.
        initView();
    }

    private void initView() {
        view = View.inflate(context, getLayoutId(), null);
        popMenu.setContent(view);
        bindViews(view);
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View view);

    public void show() {
        try {
            popMenu.show();
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        try {
            popMenu.dismiss();
        } catch (Exception e) {
        }
    }

    public void release() {
        popMenu.dismissNow();
    }

    // Dismisses the menu with its animation; the listener is called when the animation ends.
    public void setAnimEndListener(AnimationHelper.AnimatorEndListener listener) {
        popMenu.dismissAnimated(false, listener);
    }
}
