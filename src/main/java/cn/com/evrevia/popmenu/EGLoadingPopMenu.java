/*
 * Shows a loading pop menu with a title and progress bar bound from eg_popmenu_loading. The
 * constructor turns cancelling off right after the base constructor, so popMenu must already exist
 * by then; setMenuCancelable(true) turns it back on.
 */
package cn.com.evrevia.popmenu;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evrevia.R;

/**
 * loading进度菜单
 */
public class EGLoadingPopMenu extends EGBasePopMenu {

  private TextView titleView;
  private ProgressBar progressBar;

  public EGLoadingPopMenu(Context context) {
    super(context);
    setMenuCancelable(false);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.eg_popmenu_loading;
  }

  @Override
  protected void bindViews(View popMenuView) {
    titleView = (TextView) popMenuView.findViewById(R.id.egPopmenuTextView);
    progressBar = (ProgressBar) popMenuView.findViewById(R.id.egPopmenuProgressBar);
  }

  public EGLoadingPopMenu setTitle(String title) {
    titleView.setText(title);
    return this;
  }

  /**
   * 设置菜单是否可取消
   */
  public void setMenuCancelable(boolean flag) {
    popMenu.setCancelable(flag);
  }

  /**
   * 判断菜单是否在显示中
   */
  public boolean isMenuShowing() {
    return popMenu.isShowing();
  }

}
