/*
 * Static helpers that run one-call animations on a View using two Android animation systems.
 * Property animators from the nineoldandroids library (rotate, fades, background color, y, bounce)
 * change the view's real properties. Legacy view Animations (translations, alpha fades and sets)
 * only change how the view is drawn. Most helpers build the animation, set its duration, offset or
 * delay and interpolator, and hook the caller's end callback through a private attach method. Each
 * helper returns the animation so callers can cancel or chain it. Legacy helpers first clear any
 * animation already on the view, and the ones given isStartNow=false only attach the new one.
 */
package cn.com.evrevia.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimationHelper {
    /**
     * Single-method end callback for property animators, so callers need not implement all four
     * AnimatorListener methods.
     */
    public interface AnimatorEndListener {
        void onAnimEnd(Animator animator);
    }

    /**
     * Single-method end callback for legacy view Animations, called from the AnimationListener
     * that attachAnimationListener installs.
     */
    public interface AnimationEndListener {
        void onAnimEnd(Animation animation);
    }

    /**
     * Animates the view's "rotation" property in degrees from startRotation to endRotation with
     * the default interpolator, then starts it at once; listener may be null.
     */
    public static ObjectAnimator rotate(final View view, float startRotation, float endRotation, int duration,
            AnimatorEndListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", startRotation, endRotation);
        anim.setDuration(duration);
        attachEndListener(anim, listener);
        anim.start();
        return anim;
    }

    public static ObjectAnimator rotate(final View view, float startRotation, float endRotation, int duration) {
        return rotate(view, startRotation, endRotation, duration, null);
    }

    public static ObjectAnimator fadeIn(final View view, int duration) {
        return fadeIn(view, duration, (AnimatorEndListener) null);
    }

    /**
     * Fades alpha from 0 to 1 with a decelerating curve, so most of the change happens early; the
     * view is left fully opaque.
     */
    public static ObjectAnimator fadeIn(final View view, int duration, AnimatorEndListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        attachEndListener(anim, listener);
        anim.start();
        return anim;
    }

    /**
     * Like fadeIn, but between caller-chosen alpha values, e.g. start 0.3f and end 0.8f for a
     * partial fade.
     */
    public static ObjectAnimator fadeBetween(final View view, int duration, float start, float end,
            AnimatorEndListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", start, end);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        attachEndListener(anim, listener);
        anim.start();
        return anim;
    }

    /**
     * Fades alpha from 1 to 0 with an accelerating curve, so the view lingers and then drops out;
     * it stays at alpha 0 afterwards.
     */
    public static ObjectAnimator fadeOut(final View view, int duration, AnimatorEndListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateInterpolator());
        attachEndListener(anim, listener);
        anim.start();
        return anim;
    }

    public static ObjectAnimator animateBackgroundColor(View view, int duration, Object startColor,
            Object endColor) {
        return animateBackgroundColor(view, duration, startColor, endColor, null);
    }

    /**
     * Animates the "backgroundColor" property. ArgbEvaluator blends each ARGB channel separately,
     * so startColor and endColor must be boxed int colors, not resource ids.
     */
    public static ObjectAnimator animateBackgroundColor(View view, int duration, Object startColor,
            Object endColor, AnimationHelper.AnimatorEndListener listener) {

        ObjectAnimator anim = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), startColor,
                endColor);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateInterpolator());
        attachEndListener(anim, listener);
        anim.start();
        return anim;
    }

    /**
     * Moves the view's absolute "y" position from startY to endY with the caller's interpolator;
     * the start parameter is the delay in milliseconds before motion begins.
     */
    public static ObjectAnimator animateY(View v, float startY, float endY, int duration,int start, Interpolator interpolator,
            final AnimatorEndListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "y",startY, endY);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        anim.setStartDelay(start);
        attachEndListener(anim, listener);
        anim.start();
        return anim;
    }

    
    /**
     * Hooks only the end callback, passing no view, so the start step does not change visibility.
     */
    private static void attachEndListener(ObjectAnimator anim, AnimatorEndListener listener) {
        attachEndListener(null, anim, listener);
    }

    /**
     * Installs an AnimatorListener: on start it makes a non-null view VISIBLE, and on end it
     * forwards to the caller's listener if one was given.
     */
    private static void attachEndListener(final View view, ObjectAnimator anim, final AnimatorEndListener listener) {
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator anim) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator anim) {

            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                if (listener != null) {
                    listener.onAnimEnd(anim);
                }
            }
        });
    }

    /**
     * Convenience overload that starts the shake at once and reports no end callback.
     */
    public static Animation shakeHorizontal(final View view, long duraion, long startOffset) {
        return shakeHorizontal(view, duraion, startOffset, true, null);
    }

    public static Animation shakeHorizontal(final View view, long duraion, long startOffset, boolean isStartNow,
            final AnimationEndListener listener) {

        // Shifts the view sideways from -5% to +5% of its own width, with no vertical movement.
        Animation shake = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.05f,
                Animation.RELATIVE_TO_SELF, 0.05f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        shake.setDuration(duraion);
        shake.setStartOffset(startOffset);
        // Three repeats in REVERSE mode make four passes in total (left-right, right-left, and so
        // on), so a 100 ms duration takes 400 ms plus startOffset.
        shake.setRepeatCount(3);//重复动画
        shake.setRepeatMode(Animation.REVERSE);
        shake.setInterpolator(new AccelerateInterpolator());
        attachAnimationListener(shake, listener);
        // Removes any animation still on the view so the new one replaces it instead of competing
        // with it.
        view.clearAnimation();

        // startAnimation starts right away; setAnimation only attaches the animation, so it begins
        // later by its own start time.
        if (isStartNow) {
            view.startAnimation(shake);
        } else {
            view.setAnimation(shake);
        }

        return shake;
    }

    public static Animation slideInFromBottom(final View view, long duraion, long startOffset) {
        return slideInFromBottom(view, duraion, startOffset, true);
    }

    public static Animation slideInFromBottom(final View view, long duraion, long startOffset, boolean isStartNow) {
        return slideInFromBottom(view, duraion, startOffset, isStartNow, null);
    }

    /**
     * Slides the view up into place from one full own-height below, i.e. the Y offset goes from
     * 1.0 to 0 of its height.
     */
    public static Animation slideInFromBottom(final View view, long duraion, long startOffset, boolean isStartNow,
            final AnimationEndListener listener) {

        Animation inFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        inFromBottom.setDuration(duraion);
        inFromBottom.setStartOffset(startOffset);
        inFromBottom.setInterpolator(new DecelerateInterpolator());
        // Passes the view so the end callback clears the finished animation from it before
        // notifying the caller.
        attachAnimationListener(view, inFromBottom, listener);
        view.clearAnimation();

        if (isStartNow) {
            view.startAnimation(inFromBottom);
        } else {
            view.setAnimation(inFromBottom);
        }

        return inFromBottom;
    }

    public static Animation slideOutToBottom(final View view, long duraion, long startOffset,
            final AnimationEndListener listener) {
        return slideOutToBottom(view, duraion, startOffset, true, listener);
    }

    /**
     * Slides the view down by its own height and reports the end, with a decelerating curve.
     */
    public static Animation slideOutToBottom(final View view, long duraion, long startOffset,
            boolean isStartNow, final AnimationEndListener listener) {

        Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        outToBottom.setDuration(duraion);
        outToBottom.setStartOffset(startOffset);
        outToBottom.setInterpolator(new DecelerateInterpolator());
        attachAnimationListener(view, outToBottom, listener);
        view.clearAnimation();

        if (isStartNow) {
            view.startAnimation(outToBottom);
        } else {
            view.setAnimation(outToBottom);
        }

        return outToBottom;
    }

    public static Animation slideInFromTop(final View view, long duraion) {
        return slideInFromTop(view, duraion, 0L, true, null);
    }

    /**
     * Slides the view down into place from one own-height above its final position.
     */
    public static Animation slideInFromTop(final View view, long duraion, long startOffset, boolean isStartNow,
            final AnimationEndListener listener) {

        Animation inFromTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        inFromTop.setDuration(duraion);
        inFromTop.setStartOffset(startOffset);
        inFromTop.setInterpolator(new DecelerateInterpolator());
        attachAnimationListener(view, inFromTop, listener);
        view.clearAnimation();

        if (isStartNow) {
            view.startAnimation(inFromTop);
        } else {
            view.setAnimation(inFromTop);
        }

        return inFromTop;
    }

    public static Animation slideOutToTop(final View view, long duraion, final AnimationEndListener listener) {
        return slideOutToTop(view, duraion, 0, true, listener);
    }

    /**
     * Moves the view up by its own height (Y offset 0 to -1.0 of its height).
     */
    public static Animation slideOutToTop(final View view, long duraion, long startOffset, boolean isStartNow,
            final AnimationEndListener listener) {

        Animation outToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        outToTop.setDuration(duraion);
        outToTop.setStartOffset(startOffset);
        outToTop.setInterpolator(new DecelerateInterpolator());
        attachAnimationListener(view, outToTop, listener);
        view.clearAnimation();

        if (isStartNow) {
            view.startAnimation(outToTop);
        } else {
            view.setAnimation(outToTop);
        }

        return outToTop;
    }

    public static Animation slideInFromRightWithFade(final View view, long duraion, long startOffset) {
        return slideInFromRightWithFade(view, duraion, startOffset, true);
    }

    public static Animation slideInFromRightWithFade(final View view, long duraion, long startOffset,
            boolean isStartNow) {

        return slideInFromRightWithFade(view, duraion, startOffset, isStartNow, null);
    }

    /**
     * Scales the view on both axes through 0.7 → 1.15 → 0.95 → 1.0, an overshoot and settle. The
     * four values sit at fractions 0, 1/3, 2/3 and 1 of the run, bent by the decelerating
     * interpolator. It has no end callback.
     */
    public static Animator bounce(final View view, int duration) {

        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.7f, 1.15f, 0.95f, 1.0f);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the same factor to scaleX and scaleY through ViewHelper, so
                // the view grows evenly around its pivot.
                float value = (Float) animation.getAnimatedValue();
                com.nineoldandroids.view.ViewHelper.setScaleX(view, value);
                com.nineoldandroids.view.ViewHelper.setScaleY(view, value);
            }
        });
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        scaleAnim.setDuration(duration);
        scaleAnim.start();
        return scaleAnim;
    }

    public static Animation fadeInView(View view, long duraion) {
        return fadeInView(view, duraion, 0, null);
    }

    /**
     * Legacy alpha fade from fully transparent to opaque. It always starts at once and, unlike the
     * slide helpers, does not clear the animation from the view at the end.
     */
    public static Animation fadeInView(View view, long duraion,long startOffset,
            final AnimationEndListener listener) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duraion);
        fadeIn.setStartOffset(startOffset);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        attachAnimationListener(fadeIn, listener);
        view.clearAnimation();

        view.startAnimation(fadeIn);
        return fadeIn;

    }

    /**
     * Runs a slide in from one own-width to the right together with a fade from 0 to 1 as one
     * AnimationSet.
     */
    public static Animation slideInFromRightWithFade(View view, long duraion, long startOffset, boolean isStartNow,
            final AnimationEndListener listener) {

        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
                Animation fadeIn = new AlphaAnimation(0, 1);

        // The true argument makes the children share the set's interpolator, and the set's
        // duration and offset are then applied to both children.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translate);
        set.addAnimation(fadeIn);
        set.setDuration(duraion);
        set.setStartOffset(startOffset);
        set.setInterpolator(new DecelerateInterpolator());
        // Because set is typed as AnimationSet, this call picks the AnimationSet overload of
        // attachAnimationListener; it behaves the same as the Animation one.
        attachAnimationListener(set, listener);
        view.clearAnimation();

        if (isStartNow) {
            view.startAnimation(set);
        } else {
            view.setAnimation(set);
        }

        return set;

    }
    public static AnimationSet slideInFromLeftWithFadeSet(final View view, long duraion, long startOffset, boolean isStartNow) {
         return slideInFromLeftWithFadeSet(view, duraion, startOffset, isStartNow, null);
    }
    
    /**
     * Slides in from one own-width to the left while alpha rises from 0.25, so the view is partly
     * visible from the first frame.
     */
    public static AnimationSet slideInFromLeftWithFadeSet(final View view, long duraion, long startOffset,
            boolean isStartNow, final AnimationEndListener listener) {

        Animation inLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        Animation fadeIn = new AlphaAnimation(0.25f, 1.0f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(inLeft);
        set.addAnimation(fadeIn);
        set.setDuration(duraion);
        set.setStartOffset(startOffset);
        set.setInterpolator(new DecelerateInterpolator());
        attachAnimationListener(set, listener);
        view.clearAnimation();

        if (isStartNow) {
            view.startAnimation(set);
        } else {
            view.setAnimation(set);
        }

        return set;
    }
    
    /**
     * Slides left by the full width of the parent (RELATIVE_TO_PARENT on the end X) while fading
     * to 0.25 alpha.
     */
    public static AnimationSet slideOutToLeftWithFadeSet(final View view, long duraion, long startOffset,
            boolean isStartNow, final AnimationEndListener listener) {

        Animation outLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        Animation fadeOut = new AlphaAnimation(1.0f, 0.25f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(outLeft);
        set.addAnimation(fadeOut);
        set.setDuration(duraion);
        set.setStartOffset(startOffset);
        set.setInterpolator(new DecelerateInterpolator());
        attachAnimationListener(set, listener);
        view.clearAnimation();

        if (isStartNow) {
            view.startAnimation(set);
        } else {
            view.setAnimation(set);
        }

        return set;
    }

    /**
     * Legacy alpha fade from opaque to transparent with an accelerating curve. It always starts at
     * once and does not clear the animation from the view at the end.
     */
    public static Animation fadeOutView(View view, long duraion, long startOffset,
            final AnimationEndListener listener) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duraion);
        fadeOut.setStartOffset(startOffset);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        attachAnimationListener(fadeOut, listener);
        view.clearAnimation();

        view.startAnimation(fadeOut);
        return fadeOut;
    }

    /**
     * Forwards only the end callback; with no view, the finished animation stays attached to the
     * view.
     */
    private static void attachAnimationListener(Animation anim, AnimationEndListener listener) {
        attachAnimationListener(null, anim, listener);
    }

    /**
     * Sets the animation's single listener, replacing any listener set earlier. On end it clears a
     * non-null view's animation first and then calls the caller's listener.
     */
    private static void attachAnimationListener(final View view, final Animation anim,
            final AnimationEndListener listener) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.clearAnimation();
                }
                if (listener != null) {
                    listener.onAnimEnd(animation);
                }
            }
        });
    }

    private static void attachAnimationListener(AnimationSet anim, AnimationEndListener listener) {
        attachAnimationListener(null, anim, listener);
    }

    /**
     * Same behaviour as the Animation overload, chosen by the compiler when the static argument
     * type is AnimationSet.
     */
    private static void attachAnimationListener(final View view, final AnimationSet anim,
            final AnimationEndListener listener) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.clearAnimation();
                }
                if (listener != null) {
                    listener.onAnimEnd(animation);
                }
            }
        });
    }

}
