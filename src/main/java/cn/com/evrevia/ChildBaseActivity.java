/*
 * Base for child screens with a header bar. It looks up the header's title, centered title, hint,
 * menu button, menu image and divider views, and routes clicks on them to the overridable
 * backOnClick and menuOnClick hooks. The lookups in onCreate find header views only if the content
 * view is in place by the time super.onCreate returns; layouts without them leave the fields null.
 * Several helpers check for that, and showToolBar uses a missing menu button to skip all changes.
 * Subclasses pick a header mode with showToolBar's bit flags, set texts and icons through the
 * setter helpers, and can collapse or expand the header with hideOrShowHeader.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.PermissionSettingsUtil;

public abstract class ChildBaseActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Flag bits for showToolBar, combined with |. BACK is 1, BUTTONMENU 2 and IMAGEMENU 4, so BACK
     * | BUTTONMENU is 3; NONE means no flags.
     */
    public static final int NONE = 0;
    public static final int IMAGEMENU = 4;
    public static final int BACK = 1;
    public static final int BUTTONMENU = 2;

    protected TextView titleTextView;
    protected TextView centerTitleText;
    protected TextView centerTitleHintText;
    protected Button menuButton;
    protected ImageView menuImageView;
    protected View headerLine;

    protected ViewGroup viewGroup;// root of the header bar
    /**
     * Session singleton, set in onCreate before any subclass code that runs after super.onCreate.
     */
    protected UserSession mUserManager;
    /**
     * The last flags passed to showToolBar. It stays unchanged when the header has no menu button.
     */
    protected int toolBarType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserSession.getInstance();
        // Views are looked up before accessTitleBar, because it needs viewGroup.
        initBaseWidget();
        accessTitleBar();
    }

    private void initBaseWidget() {
        viewGroup = (ViewGroup) findViewById(R.id.header_widget_root);
        titleTextView = (TextView) findViewById(R.id.header_widget_title);
        centerTitleText = (TextView) findViewById(R.id.header_widget_center_title);
        centerTitleHintText = (TextView) findViewById(R.id.header_widget_center_title_hint);
        menuButton = (Button) findViewById(R.id.header_widget_menu_button);
        menuImageView = (ImageView) findViewById(R.id.header_widget_menu_image);
        headerLine = findViewById(R.id.headerLine);

        if (menuButton != null) {
            menuButton.setOnClickListener(this);
            menuImageView.setOnClickListener(this);
        }
        if (menuButton != null) {
            menuButton.setVisibility(View.GONE);
        }
    }

    protected void accessTitleBar() {
        if (viewGroup != null) {
            // When the immersive flag is set on a supported platform, the header gets the fixed
            // height title2_top_height_v19, and header_widget_root1 switches to WRAP_CONTENT so
            // that it sizes around it.
            if (PermissionSettingsUtil.isPermissionSupported() && mUseImmerse) {
                viewGroup.getLayoutParams().height = (int) getResources().getDimension(R.dimen.title2_top_height_v19);
                viewGroup.requestLayout();
                ViewGroup rootView1 = (ViewGroup) findViewById(R.id.header_widget_root1);
                rootView1.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rootView1.requestLayout();
            }
        }
    }

    /**
     * Only the six listed combinations have cases. Any other value, for example BUTTONMENU |
     * IMAGEMENU (6), leaves visibility unchanged but is still stored in toolBarType.
     */
    public void showToolBar(int toolBarType) {
        if (menuButton == null) {
            return;
        }
        this.toolBarType = toolBarType;
        switch (toolBarType) {
            case NONE:
                menuButton.setVisibility(View.GONE);
                menuImageView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                centerTitleText.setVisibility(View.VISIBLE);
                break;
            case BACK:
                menuButton.setVisibility(View.GONE);
                menuImageView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                // The left title doubles as the back control; onClick sends clicks on it to
                // backOnClick.
                titleTextView.setOnClickListener(this);
                centerTitleText.setVisibility(View.GONE);
                break;
            // Without back, the centered title is shown in place of the left title.
            case BUTTONMENU:
                menuButton.setVisibility(View.VISIBLE);
                menuImageView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                centerTitleText.setVisibility(View.VISIBLE);
                break;
            case BACK | BUTTONMENU:
                menuButton.setVisibility(View.VISIBLE);
                menuImageView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setOnClickListener(this);
                centerTitleText.setVisibility(View.GONE);
                break;
            case IMAGEMENU:
                menuButton.setVisibility(View.GONE);
                menuImageView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                centerTitleText.setVisibility(View.VISIBLE);
                break;
            case BACK | IMAGEMENU:
                menuButton.setVisibility(View.GONE);
                menuImageView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setOnClickListener(this);
                centerTitleText.setVisibility(View.GONE);
                break;
        }
    }

    protected void setHeaderTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        if (centerTitleText != null) {
            centerTitleText.setText(title);
        }
    }

    protected void setHeaderTitle(int id) {
        if (titleTextView != null) {
            titleTextView.setText(getString(id));
        }
        if (centerTitleText != null) {
            // setText(int) resolves the resource itself, so both views end up with the same text.
            centerTitleText.setText(id);
        }
    }

    protected void setHeaderMenu(int drawableId) {
        if (menuImageView != null) {
            menuImageView.setImageResource(drawableId);
        }
    }

    protected void setHeaderButtonMenu(int drawableId, int strId) {
        // A color of 0 keeps the button's current text color.
        setHeaderButtonMenu(drawableId, strId, 0);
    }

    protected void setHeaderButtonMenu(int drawableId, int strId, int color) {
        if (menuButton != null) {
            menuButton.setBackgroundResource(drawableId);
            menuButton.setText(strId);
            if (color != 0) {
                menuButton.setTextColor(color);
            }
        }
    }

    protected void setHeaderButtonMenu(int drawableId, String str, int color) {
        if (menuButton != null) {
            menuButton.setBackgroundResource(drawableId);
            menuButton.setText(str);
            if (color != 0) {
                menuButton.setTextColor(color);
            }
        }
    }

    protected void setHeaderMenuEnable(boolean isEnable) {
        if (menuButton != null) {
            menuButton.setEnabled(isEnable);
        }
    }

    /**
     * 隐藏 ／ 显示顶部栏.
     */
    public void hideOrShowHeader(final boolean show, boolean animate, final Runnable runnable) {
        if (viewGroup == null) {
            return;
        }
        if (animate) {
            // The shown height is a fixed 48dp, not the view's measured height. Steps are one
            // twentieth of it: for example, 48dp at density 2 is 96px, giving 4px steps.
            final int oldHeaderHeight = AppUtils.dipToPx(mInstance, 48.0F);
            final int speed = oldHeaderHeight / 20;
            final int height = viewGroup.getHeight();
            // Steps run on a worker thread that sleeps 5 ms between them. Each height change is
            // posted to the view, because view changes must happen on the UI thread.
            new Thread() {

                @Override
                public void run() {
                    if (show) {
                        // Looping up to full height plus one step and clamping with min makes the
                        // last frame land exactly on the full height, even when that height is not
                        // a multiple of speed.
                        for (int i = 0; i <= oldHeaderHeight + speed; i += speed) {
                            // A final local per step, so each posted Runnable applies its own
                            // height.
                            final int newHeight = Math.min(i, oldHeaderHeight);
                            viewGroup.post(new Runnable() {

                                @Override
                                public void run() {
                                    viewGroup.getLayoutParams().height = newHeight;
                                    viewGroup.requestLayout();
                                }
                            });
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Collapse starts from the current height and runs to -speed, so the
                        // clamped last frame is exactly 0.
                        for (int i = height; i >= -speed; i -= speed) {
                            final int newHeight = Math.max(i, 0);
                            viewGroup.post(new Runnable() {

                                @Override
                                public void run() {
                                    viewGroup.getLayoutParams().height = newHeight;
                                    viewGroup.requestLayout();
                                }
                            });
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (runnable != null) {
                        // Posted after all frames, so it runs on the view's queue after the last
                        // height change.
                        viewGroup.post(runnable);
                    }
                }
            }.start();
        } else {
            // Without animation the header is hidden with GONE instead of being resized, while the
            // animated path leaves it visible at height 0.
            viewGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every header click before the click is dispatched.
        AppUtils.hideKeyboard(this, v);

        if (titleTextView == v) {
            backOnClick();
        } else if (menuButton == v || menuImageView == v) {
            menuOnClick(v);
        }
    }

    /**
     * 标题栏返回按钮点击后执行
     */
    protected void backOnClick() {
        // By default back simply closes the screen; subclasses override it to intercept.
        finish();
    }

    /**
     * 标题栏菜单按钮点击后执行
     */
    protected void menuOnClick(View v) {
    }
}
