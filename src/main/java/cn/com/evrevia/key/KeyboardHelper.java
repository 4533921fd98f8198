/*
 * Attaches an on-screen symbol keyboard to one EditText. The constructor loads the key layout into
 * the given view and registers a listener whose onKey inserts each pressed key's character at the
 * field's selection start. The view passed in must be an XYKeyboardView, since it is cast to that
 * type. show() only makes the view visible.
 */
package cn.com.evrevia.key;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.com.evrevia.R;

/**
 * 将符号键盘绑定到输入框，按键字符插入到输入框光标处。
 */
public class KeyboardHelper {
    private Activity activity;
    private Keyboard keyboard;
    private KeyboardView keyboardView;
    private EditText editText;

    public KeyboardHelper(Activity mActivity, View keyboardView, EditText editText) {
        this.activity = mActivity;

        this.editText = editText;

        // The key layout comes from the symbols XML resource and is loaded with the application
        // context, not the activity.
        keyboard = new Keyboard(mActivity.getApplicationContext(), R.xml.symbols);

        this.keyboardView = (XYKeyboardView) keyboardView;
        this.keyboardView.setKeyboard(keyboard);
        this.keyboardView.setEnabled(true);
        // Key-press popups are turned off, so pressed keys show no enlarged preview.
        this.keyboardView.setPreviewEnabled(false);
        this.keyboardView.setOnKeyboardActionListener(actionListener);
    }

    public void show() {
        int visibility = keyboardView.getVisibility();
        // Both GONE and INVISIBLE count as hidden; a view that is already visible is left
        // unchanged.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    private String keyboardClassName = Keyboard.class.getName();


    private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        // The key code is cast to a single char, so code 43 inserts '+'. keyCodes is ignored,
        // which lets XYKeyboardView pass null. Text after the insertion point shifts right rather
        // than being replaced. The cursor is hidden on every key press, and nothing here shows it
        // again.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();

            // 设置输入框光标为不可见状态
            editText.setCursorVisible(false);

            editable.insert(start, Character.toString((char) primaryCode));

        }
    };
}
