/*
 * Switches a home screen between a browsing layout and a search layout. Showing search slides the
 * header and search bar up, moves the bottom bar down by its own height and grows the pager into
 * the freed space, while the search bar fades in and the back button widens. The constructor only
 * looks views up. The first global layout of the content view measures the root, picks one of
 * three layouts and stores the heights and offsets that showSearch and hideSearch then animate
 * between. Three flags reject a call while either animation runs or when search is already in the
 * requested state.
 */
package cn.com.evrevia.viewholder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AnimationHelper.AnimatorEndListener;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PermissionSettingsUtil;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 动画处理，在固定高度的viewpager上方显示/隐藏搜索栏条目
 */
public class HomeSearchAnimator {

    /**
     * A new animator is built on every show or hide call and stored here.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    /**
     * 搜索栏条目当前是否展示
     */
    private boolean searchShown = false;

    /**
     * 搜索栏条目正在自动展示中
     */
    private boolean showing = false;

    /**
     * 搜索栏条目正在自动隐藏中
     */
    private boolean hiding = false;

    /**
     * Set to 40 in every layout branch and converted to px wherever it is used.
     */
    private int offsetDp = 0; // viewPager覆盖搜索栏的高度
    /**
     * Root height minus the fixed heights reserved around the pager; this is the pager height
     * while search is hidden.
     */
    private int centerViewHeight = 0; // 中间视图（viewPager）高度
    /**
     * centerViewHeight plus the 40dp offset plus the bottom bar height: the pager height once
     * search is shown, and the height the hide animation starts from.
     */
    private int expandedHeight = 0; // 完整布局高度

    /**
     * Bottom bar's resting translation, captured after layout; bottomViewEndY adds the bar's
     * height, which is where the show animation leaves it.
     */
    private float bottomViewStartY = 0;
    private float bottomViewEndY = 0;

    /**
     * Set only in the pre-API-11 branch, where the pager is placed by a top margin instead of a
     * translation.
     */
    private float topMarginDp = 0;

    private Context context;

    private View rootView;
    private ViewGroup contentView;
    private ViewGroup viewPager;
    private ViewGroup bottomView;
    private ViewGroup searchLayout;
    private View backButton;
    private View searchEditText;

    private ViewGroup menuLinear;
    private ViewGroup searchLayout1 ;

    /**
     * Heights are zero before measurement, so all size-dependent setup waits for the first layout
     * callback below.
     */
    public HomeSearchAnimator(Activity activity) {
        context = activity;

        rootView = activity.findViewById(R.id.activity_hometab_rootRl);

        contentView = (ViewGroup) activity.findViewById(R.id.activity_home_tab_content_root);
        viewPager = (ViewGroup) activity.findViewById(R.id.activity_home_tab_viewpager);
        bottomView = (ViewGroup) activity.findViewById(R.id.activity_home_tab_bottom_root);
        searchLayout = (ViewGroup) activity.findViewById(R.id.activity_search_layout);
        backButton = activity.findViewById(R.id.activity_country_backbtn);
        searchEditText = activity.findViewById(R.id.searchEditText);
        menuLinear = (ViewGroup) activity.findViewById(R.id.activity_home_tab_menu_linear);
        searchLayout1 = (ViewGroup) activity.findViewById(R.id.activity_search_layout1);

        // 通过ViewTreeObserver，判断ui是否绘制完成，并且获取ui的高度
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the sizing runs once; otherwise later layout
                // passes, including those caused by the setLayoutParams calls below, would run it
                // again.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Three layouts: with permission settings supported, the pager is reduced by 130dp
                // and sits 65dp down. Otherwise the header is forced to 45dp, and the pager is
                // placed by translation on API 11+ or by margin below that.
                if (PermissionSettingsUtil.isPermissionSupported()) {
                    menuLinear.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    menuLinear.requestLayout();
                    // The cast requires searchLayout1 to sit in a RelativeLayout; the added rule
                    // pins it to its parent's bottom.
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) searchLayout1.getLayoutParams();
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    offsetDp = 40;

                    // E.g. if dipToPx scales by density 3, a 1920px root gives 1920 − 390 =
                    // 1530px; with a 150px bottom bar, expandedHeight = 1530 + 120 + 150 = 1800.
                    centerViewHeight = rootView.getHeight() - AppUtils.dipToPx(context, 85f + 45f);
                    expandedHeight = centerViewHeight + AppUtils.dipToPx(context, offsetDp) + bottomView.getHeight();
                    // The show animation lifts the pager by the 40dp offset from this 65dp start.
                    ViewHelper.setTranslationY(viewPager, AppUtils.dipToPx(context, 65f));

                    // The search bar starts 40dp down; the show animation subtracts exactly this
                    // amount, returning it to translation 0.
                    ViewHelper.setTranslationY(searchLayout, AppUtils.dipToPx(context, offsetDp));

                    // 设置布局的大小
                    viewPager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, centerViewHeight));
                } else if (Build.VERSION.SDK_INT >= 11) { // API 11及以上
                    // Header and search bar are both fixed to 45dp high, and the search bar's
                    // padding is removed.
                    contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dipToPx(context, 45f)));
                    searchLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dipToPx(context, 45f)));
                    searchLayout.setPadding(0, 0, 0, 0);

                    offsetDp = 40;

                    // Reserves 45dp plus 65dp; the pager is then translated 45dp, directly below
                    // the 45dp header.
                    centerViewHeight = rootView.getHeight() - AppUtils.dipToPx(context, 45f + 65f);
                    expandedHeight = centerViewHeight + AppUtils.dipToPx(context, offsetDp) + bottomView.getHeight();
                    ViewHelper.setTranslationY(viewPager, AppUtils.dipToPx(context, 45f));

                    ViewHelper.setTranslationY(searchLayout, AppUtils.dipToPx(context, offsetDp));

                    // 设置布局的大小
                    viewPager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, centerViewHeight));
                } else {// API 11以下时通过margin调整viewPager的位置

                    contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dipToPx(context, 45f)));
                    searchLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dipToPx(context, 45f)));
                    searchLayout.setPadding(0, 0, 0, 0);
                    // 65 − 20 = 45dp, the same distance the API 11+ branch uses as a translation.
                    topMarginDp = 65f - 20;
                    offsetDp = 40;
                    centerViewHeight = rootView.getHeight() - AppUtils.dipToPx(context, 65f + 45f);
                    expandedHeight = centerViewHeight + AppUtils.dipToPx(context, offsetDp) + bottomView.getHeight();

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, centerViewHeight);
                    lp.setMargins(0, (int) AppUtils.dipToPx(context, topMarginDp), 0, 0);
                    viewPager.setLayoutParams(lp);
                    ViewHelper.setTranslationY(searchLayout, AppUtils.dipToPx(context, offsetDp));
                }

                // Nothing above moves the bottom bar, so this is whatever translation it already
                // has (0 by default).
                bottomViewStartY = ViewHelper.getTranslationY(bottomView);
                bottomViewEndY = bottomViewStartY + bottomView.getHeight();

                // The back button starts collapsed to zero width; the show animation scales it
                // back to 1.
                ViewHelper.setScaleX(backButton, 0);

                // Kept gone until showSearch makes it visible; the hide animation sets it gone
                // again when it ends.
                searchLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示转换到搜索界面动画
     */
    public void showSearch(AnimatorEndListener listener) {
        // Ignored while an animation runs or when search is already shown, and in that case the
        // listener is never called.
        startShowAnimation(listener);
    }

    /**
     * 隐藏搜索界面动画
     */
    public void hideSearch(AnimatorEndListener listener) {
        // Ignored while an animation runs or when search is not shown, and in that case the
        // listener is never called.
        startHideAnimation(listener);
    }

    /**
     * Becomes true when the show animation starts and false only when the hide animation ends, so
     * it reads true during both animations.
     */
    public boolean isSearchShown() {
        return searchShown;
    }

    private void startShowAnimation(AnimatorEndListener listener) {
        if (hiding || showing || searchShown) {
            // hide或show过程中，立即返回
            return;
        }

        // Both flags are set before the animator starts, so a second call arriving mid-animation
        // fails the guard above.
        showing = true;
        searchShown = true;

        // Start values are captured once; each frame sets absolute positions from these plus the
        // animated delta, so changes do not pile up across frames.
        float currTopViewY = ViewHelper.getTranslationY(contentView);
        float currCenterViewY = ViewHelper.getTranslationY(viewPager);
        // Uses the stored resting value rather than reading the view, so the bottom bar always
        // moves from its laid-out spot.
        float currBottomViewY = bottomViewStartY;
        float currSearchViewY = ViewHelper.getTranslationY(searchLayout);
        int currCenterViewH = centerViewHeight;
        int currSearchEditTextW = searchEditText.getWidth();

        Logger2.getInstance().debug("startShowSearchViewAnimation currContentViewY:" + currCenterViewY + "  currBottomViewY:" + currBottomViewY + "  currContentViewH:" + currCenterViewH);

        // Header, pager and search bar move up by 40dp in px, and the bottom bar moves down by its
        // own height; at density 3 with a 150px bar that is 120px up and 150px down.
        float topViewTranslation = AppUtils.dipToPx(context, offsetDp);
        float bottomViewTranslation = bottomView.getHeight();

        Logger2.getInstance().debug("mBackView :" + backButton.getWidth());
        // The names are only keys read back with getAnimatedValue in the update listener; the
        // animator sets no property on any object by them.
        PropertyValuesHolder pvhContent = PropertyValuesHolder.ofFloat("pvhContent", 0, topViewTranslation);
        PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofFloat("pvhBottom", 0, bottomViewTranslation);
        // Over the same 200ms, the search layout's alpha and the back button's scaleX both run
        // from 0 to 1.
        PropertyValuesHolder pvhASearch = PropertyValuesHolder.ofFloat("pvhTSearch", 0, 1);
        PropertyValuesHolder pvhBack = PropertyValuesHolder.ofFloat("pvhWBack", 0, 1);
        showAnimator = ValueAnimator.ofPropertyValuesHolder(pvhContent, pvhBottom, pvhASearch, pvhBack);
        showAnimator.setDuration(200);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float contentValue = (Float) animation.getAnimatedValue("pvhContent");
                float bottomValue = (Float) animation.getAnimatedValue("pvhBottom");
                float backValue = (Float) animation.getAnimatedValue("pvhWBack");
                float searchAValue = (Float) animation.getAnimatedValue("pvhTSearch");

                ViewHelper.setTranslationY(contentView, currTopViewY - contentValue);
                ViewHelper.setTranslationY(bottomView, currBottomViewY + bottomValue);
                if (Build.VERSION.SDK_INT >= 11) {
                    ViewHelper.setTranslationY(viewPager, currCenterViewY - contentValue);
                    // The pager grows by both deltas, so at the end its height is centerViewHeight
                    // + 40dp + bottom height, which is expandedHeight (1800 in the example above).
                    viewPager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (currCenterViewH + (int) contentValue + (int) bottomValue)));
                } else {
                    // Below API 11 the same height change is applied, with the upward move
                    // expressed as a top margin instead of a translation.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (currCenterViewH + (int) contentValue + (int) bottomValue));
                    lp.setMargins(0, (int) (currCenterViewY - contentValue), 0, 0);
                    viewPager.setLayoutParams(lp);
                }
                // The search bar rises from its 40dp start to 0 as contentValue reaches 40dp.
                ViewHelper.setTranslationY(searchLayout, currSearchViewY - contentValue);
                ViewHelper.setAlpha(searchLayout, searchAValue);
                ViewHelper.setScaleX(backButton, backValue);

            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // searchShown stays true; clearing only the in-progress flag is what lets
                // hideSearch run next.
                showing = false;

                // Focus and keyboard are requested only once the views have settled.
                searchEditText.requestFocus();
                AppUtils.showKeyboard(context, searchEditText);
                // listener may be null; when present it runs after the flags are updated.
                if (listener != null) {
                    listener.onAnimEnd(animator);
                }
            }

        });
        // Made visible just before start, so the fade is drawn from its first frame at alpha 0.
        searchLayout.setVisibility(View.VISIBLE);
        showAnimator.start();
    }

    private void startHideAnimation(AnimatorEndListener listener) {
        if (hiding || showing || !searchShown) {
            // hide或者show过程中，立即返回
            return;
        }

        // searchShown stays true until the animation ends, so isSearchShown still reports true
        // while hiding.
        hiding = true;

        AppUtils.hideKeyboard(context, searchEditText);

        float currTopViewY = ViewHelper.getTranslationY(contentView);
        float currCenterViewY = ViewHelper.getTranslationY(viewPager);
        // Starts from the stored pushed-down position and the expanded height, which are the
        // values the show animation ends at.
        float currBottomViewY = bottomViewEndY;
        int currCenterViewH = expandedHeight;
        float currSearchViewY = ViewHelper.getTranslationY(searchLayout);
        int currSearchEditTextW = searchEditText.getWidth();

        ViewHelper.getAlpha(searchEditText);

        Logger2.getInstance().debug("startHideSearchViewAnimation currContentViewY:" + currCenterViewY + "  currBottomViewY:" + currBottomViewY + "  currContentViewH:" + currCenterViewH);

        float topViewTranslation = AppUtils.dipToPx(context, offsetDp);
        float bottomViewTranslation = bottomView.getHeight();

        // The deltas run from 0 up by the same amounts as when showing but are applied in the
        // opposite direction in the update listener; alpha and scale run from 1 to 0.
        PropertyValuesHolder pvhContent = PropertyValuesHolder.ofFloat("pvhContent", 0, topViewTranslation);
        PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofFloat("pvhBottom", 0, bottomViewTranslation);
        PropertyValuesHolder pvhASearch = PropertyValuesHolder.ofFloat("pvhTSearch", 1, 0);
        PropertyValuesHolder pvhBack = PropertyValuesHolder.ofFloat("pvhWBack", 1, 0);
        hideAnimator = ValueAnimator.ofPropertyValuesHolder(pvhContent, pvhBottom, pvhASearch, pvhBack);
        hideAnimator.setDuration(200);
        // Eases in and out here, whereas the show animation only decelerates.
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float contentValue = (Float) animation.getAnimatedValue("pvhContent");
                float bottomValue = (Float) animation.getAnimatedValue("pvhBottom");
                float backValue = (Float) animation.getAnimatedValue("pvhWBack");
                float searchAValue = (Float) animation.getAnimatedValue("pvhTSearch");

                ViewHelper.setTranslationY(contentView, currTopViewY + contentValue);
                ViewHelper.setTranslationY(bottomView, currBottomViewY - bottomValue);

                if (Build.VERSION.SDK_INT >= 11) {
                    ViewHelper.setTranslationY(viewPager, currCenterViewY + contentValue);
                    // The height shrinks from expandedHeight back to centerViewHeight, e.g. 1800 −
                    // 120 − 150 = 1530.
                    viewPager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (currCenterViewH - (int) contentValue - (int) bottomValue)));
                } else {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (currCenterViewH - (int) contentValue - (int) bottomValue));
                    lp.setMargins(0, (int) (currCenterViewY + contentValue), 0, 0);
                    viewPager.setLayoutParams(lp);
                }
                // The search bar moves back down to its 40dp offset while fading out.
                ViewHelper.setTranslationY(searchLayout, currSearchViewY + contentValue);
                ViewHelper.setAlpha(searchLayout, searchAValue);
                ViewHelper.setScaleX(backButton, backValue);
            }
        });
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Flags and visibility are reset before the listener runs, so the listener can
                // call showSearch again and pass the guard.
                hiding = false;
                searchShown = false;
                searchLayout.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onAnimEnd(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        hideAnimator.start();
    }

}
