/*
 * Full-screen dialog whose content area slides up when shown and down before it closes. Three
 * flags coordinate this: shown and hiding guard showMenu and hideMenu so one slide runs at a time,
 * and dismissing stops a second animated dismiss from starting. The show listener starts the
 * slide-in; dismiss, the back key and taps on the root view all end in dismissAnimated, which
 * hides first and then closes the dialog. dismissNow closes at once and skips the flags.
 */
package cn.com.evrevia.popmenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AnimationHelper;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 内容区域带滑入滑出动画的菜单对话框
 */
public class EGPopMenu extends Dialog implements DialogInterface, View.OnClickListener {

  private View root;
  private LinearLayout contentLayout;
  private View contentView;
  private boolean shown = false;
  private boolean hiding = false;
  private boolean dismissing = false;
  private boolean cancelable = true;
  private View.OnClickListener onBackListener;

  /**
   * Stretches the window to match the parent both ways and clears window animations, so the only
   * motion is the content slide.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(params);
    getWindow().setWindowAnimations(0);
  }

  public EGPopMenu(Context context) {
    this(context, R.style.dialog_egpopmenu);
  }

  public EGPopMenu(Context context, int themeResId) {
    super(context, themeResId);
    initView(context);
  }

  private void initView(Context context) {
    contentView = View.inflate(context, R.layout.menu_egpop, null);
    root = (LinearLayout) contentView.findViewById(R.id.linear_root);
    contentLayout = (LinearLayout) contentView.findViewById(R.id.linear_content);
    setContentView(contentView);
    // The slide-in starts from the show callback, when the dialog is showing, and its distance is
    // read from getHeight there.
    setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {
        showMenu();
      }
    });
    root.setOnClickListener(this);
  }

  /**
   * Does nothing while shown or hiding. Example: a 300-pixel content area starts 300 pixels below
   * its place and reaches 0 after 200 ms.
   */
  public void showMenu() {
    if (shown || hiding) {
      return;
    }
    shown = true;
    contentLayout.setVisibility(View.VISIBLE);
    ObjectAnimator anim = ObjectAnimator.ofFloat(contentLayout, "translationY",
        new float[] { (float) contentLayout.getHeight(), 0F });
    anim.setDuration(200L);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    anim.start();
  }

  /**
   * Returns without calling listener when the menu is not shown or already hiding, so callers
   * needing completion must check those states first, as dismissAnimated does. Without animation
   * the flags reset, listener gets null at once and the content stays visible; with it, the
   * content becomes GONE before listener runs.
   */
  public void hideMenu(boolean useAnim, final AnimationHelper.AnimatorEndListener listener) {
    if (!shown || hiding) {
      return;
    }
    hiding = true;
    if (!useAnim) {
      shown = false;
      hiding = false;
      if (listener != null) {
        listener.onAnimEnd(null);
      }
    } else {
      ObjectAnimator anim = ObjectAnimator.ofFloat(contentLayout, "translationY",
          new float[] { 0F, (float) contentLayout.getHeight() });
      anim.setDuration(200L);
      anim.setInterpolator(new AccelerateInterpolator());
      anim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
          shown = false;
          hiding = false;
          contentLayout.setVisibility(View.GONE);
          if (listener != null) {
            listener.onAnimEnd(animation);
          }
        }
      });
      anim.start();
    }
  }

  /**
   * Replaces whatever the content area held, so only the last view passed stays.
   */
  public void setContent(View view) {
    contentLayout.removeAllViews();
    contentLayout.addView(view);
  }

  /**
   * Only one animated dismiss runs at a time. After the hide, or at once when the menu is not shown
   * or is already hiding, the dialog closes, then listener runs, then onBackListener, but only when
   * isBack is true.
   */
  public void dismissAnimated(final boolean isBack, final AnimationHelper.AnimatorEndListener listener) {
    if (dismissing)
      return;
    dismissing = true;
    AnimationHelper.AnimatorEndListener end = new AnimationHelper.AnimatorEndListener() {
      @Override
      public void onAnimEnd(Animator animator) {
        // Resetting dismissing first lets a later dismiss start even if closing or a listener
        // throws; any exception is printed and swallowed.
        try {
          dismissing = false;
          EGPopMenu.super.dismiss();
          if (listener != null) {
            listener.onAnimEnd(animator);
          }
          if (onBackListener != null && isBack) {
            onBackListener.onClick(null);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    // A menu never shown, or one already hiding, closes at once without waiting for a running
    // slide.
    if (!shown || hiding) {
      end.onAnimEnd(null);
    } else {
      hideMenu(true, end);
    }
  }

  public void setOnBackListener(View.OnClickListener listener) {
    this.onBackListener = listener;
  }

  /**
   * 默认Dismiss是执行隐藏动画
   */
  @Override
  public void dismiss() {
    dismissAnimated(false, null);
  }

  /**
   * 立即Dismiss，没有动画等效果
   */
  public void dismissNow() {
    super.dismiss();
  }

  /**
   * Only records the flag read by onBackPressed and onClick; the Dialog implementation is not
   * called.
   */
  @Override
  public void setCancelable(boolean flag) {
    this.cancelable = flag;
  }

  /**
   * Passes isBack true, so onBackListener runs after the dialog closes; when not cancelable the
   * key is ignored.
   */
  @Override
  public void onBackPressed() {
    if (cancelable)
      dismissAnimated(true, null);
  }

  /**
   * Taps on root use the animated dismiss without the back listener.
   */
  @Override
  public void onClick(View view) {
    if (view == root && cancelable) {
      dismiss();
    }
  }
}
