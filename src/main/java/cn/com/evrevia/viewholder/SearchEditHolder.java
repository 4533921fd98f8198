/*
 * Finds a search field, its container and a clear icon, either in an activity or in a given view,
 * and wires the icon to the text. The icon shows while the field has text, fades out and is set
 * gone once the text is empty, and tapping it empties the field. Both constructors end in the same
 * listener setup, so all three ids must exist in the source.
 */
package cn.com.evrevia.viewholder;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.AnimationHelper.AnimatorEndListener;
import cn.com.evrevia.util.EmptyUtils;

import com.nineoldandroids.animation.Animator;

/**
 * 搜索输入框相关
 */
public class SearchEditHolder implements View.OnClickListener {

    /**
     * Container of the input row, held for callers; this class does not use it.
     */
    public View searchEditLayout;
    /**
     * # 输入框
     */
    public EditText searchEditText;
    /**
     * # 删除按钮
     */
    public ImageView clearImage;

    public SearchEditHolder(Activity activity) {
        searchEditLayout = activity.findViewById(R.id.searchEditLinear);
        searchEditText = (EditText) activity.findViewById(R.id.searchEditText);
        clearImage = (ImageView) activity.findViewById(R.id.searchImageDelete);

        initListeners();
    }

    public SearchEditHolder(View view) {
        searchEditLayout = view.findViewById(R.id.searchEditLinear);
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        clearImage = (ImageView) view.findViewById(R.id.searchImageDelete);

        initListeners();
    }

    private void initListeners() {
        clearImage.setOnClickListener(this);

        // The initial state follows any text already in the field; INVISIBLE here, while later
        // emptiness ends in GONE after the fade.
        clearImage.setVisibility(EmptyUtils.isEmpty(searchEditText.getText().toString()) ? View.INVISIBLE
                : View.VISIBLE);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each edit that leaves text sets the icon VISIBLE and
                // calls the 100ms fadeIn again.
                String title = s.toString();
                if (EmptyUtils.isEmpty(title)) {
                    AnimationHelper.fadeOut(clearImage, 100, new AnimatorEndListener() {

                        @Override
                        public void onAnimEnd(Animator animator) {
                            clearImage.setVisibility(View.GONE);
                        }
                    });
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                    AnimationHelper.fadeIn(clearImage, 100);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == clearImage) {
            // Clearing the text also triggers afterTextChanged, which starts its own fade-out, so
            // two fades run together with the same end state, GONE.
            searchEditText.setText("");
            AnimationHelper.fadeOut(clearImage, 100, new AnimatorEndListener() {

                @Override
                public void onAnimEnd(Animator animator) {
                    clearImage.setVisibility(View.GONE);
                }
            });
        }
    }

}
