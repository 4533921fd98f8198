/*
 * Shows a title and a progress bar bound from eg_popmenu_progress. setMax and setProgress pass
 * their values straight to the ProgressBar and return this for chaining. setMenuCancelable
 * forwards to popMenu, and unlike the loading menu the constructor leaves cancelling as the base
 * class sets it.
 */
package cn.com.evrevia.popmenu;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evrevia.R;

/**
 * 带进度条的进度菜单
 */
public class EGProgressPopMenu extends EGBasePopMenu {

  public EGProgressPopMenu(Context context) {
    super(context);
  }

  private TextView titleView;
  private ProgressBar progressBar;

  @Override
  protected int getLayoutId() {
    return R.layout.eg_popmenu_progress;
  }

  @Override
  protected void bindViews(View popMenuView) {
    titleView = (TextView) popMenuView.findViewById(R.id.egPopmenuTitle);
    progressBar = (ProgressBar) popMenuView.findViewById(R.id.egPopmenuProgressBar);
  }

  public EGProgressPopMenu setTitle(String title) {
    titleView.setText(title);
    return this;
  }

  public EGProgressPopMenu setMax(int max) {
    progressBar.setMax(max);
    return this;
  }

  public EGProgressPopMenu setProgress(int progress) {
    progressBar.setProgress(progress);
    return this;
  }

  /**
   * 设置菜单是否可取消
   */
  public void setMenuCancelable(boolean flag) {
    popMenu.setCancelable(flag);
  }
}
