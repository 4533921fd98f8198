/*
 * Keyboard view that turns a long press on the '0' key into a '+' key event with a vibration, and
 * leaves other long presses to KeyboardView.
 */
package cn.com.evrevia.key;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import cn.com.evrevia.util.AppUtils;

/**
 * 长按0键输入+
 */
public class XYKeyboardView extends KeyboardView {

    public XYKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XYKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        boolean ret;
        // Only the key's first code is checked, and a listener must be set. Returning true marks
        // the long press as consumed.
        if (key.codes[0] == '0' && getOnKeyboardActionListener() != null) {
            AppUtils.vibrate(getContext());
            getOnKeyboardActionListener().onKey('+', null);
            ret = true;
        } else {
            ret = super.onLongPress(key);
        }
        return ret;
    }
}
