/*
 * Shows a help screen under a toolbar and title; its return button only finishes the activity.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BindContactQuestionActivity extends ChildBaseActivity {
    @Override
    protected void setConView() {
        setContentView(R.layout.activity_bind_contact_question);
        // Injection needs the layout set first so the annotated click handler binds to its button.
        ViewUtils.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolBar(1);
        setHeaderTitle(R.string.title_bind_contact_question);
    }

    @OnClick(R.id.activity_contact_sync_return_btn)
    public void onViewClick(View v) {
        finish();
    }
}
