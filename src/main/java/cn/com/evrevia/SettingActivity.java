/*
 * Settings screen that routes its rows to the FAQ web page, the about screen and dialing-prepare
 * settings, keeps the call-hint sound preference, and logs the user out. Row clicks arrive through
 * onClick, registered in onCreate, while the exit button is handled by tableRowClick keyed on the
 * view id. Logout closes the open activities and reopens the login screen.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.PrefsUtil2;

/**
 * 设置界面
 */
public class SettingActivity extends ChildBaseActivity {

    private View questionRow, aboutRow, dialingRow;
    private Button exitButton;
    /** 拨号提示音 */
    private CheckBox callHintSoundBox;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolBar(1);
        setHeaderTitle(R.string.setting);
        exitButton = (Button)findViewById(R.id.activity_personal_info_exit);
        questionRow = findViewById(R.id.activity_setting_question_relative);
        aboutRow = findViewById(R.id.activity_setting_about_relative);
        dialingRow = findViewById(R.id.dialingPrepareSettingLayout);
        callHintSoundBox = (CheckBox)findViewById(R.id.mCallHintSoundCheckBox);

        questionRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        dialingRow.setOnClickListener(this);

        initCallHintSound();
    }

    private void initCallHintSound(){
        // Defaults to true when nothing is stored; the listener is attached after setChecked, so
        // the initial value is not written back.
        callHintSoundBox.setChecked(PrefsUtil2.getBoolean2("CALL_HINT_SOUND", true));
        callHintSoundBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                PrefsUtil2.putBoolean("CALL_HINT_SOUND", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then only the three rows registered in onCreate
        // are matched by identity.
        super.onClick(v);
        if (v == questionRow) {
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("title", getString(R.string.common_question));
            intent.putExtra("url", "http://api.callapp.example/interface/faq.html");
            // The web view screen receives the feedback label's resource id and click mode 1 for
            // its extra button.
            intent.putExtra("button_text", R.string.feedback);
            intent.putExtra("button_click", 1);
            startActivity(intent);
        } else if (v == aboutRow) {
            AppUtils.startActivityWithData(this, AboutWeActivity.class);
        } else if (v == dialingRow) {
            AppUtils.startActivityWithData(this, DialingPrepareSettingActivity.class);
        }
    }

    public void tableRowClick(View index) {
        int id = index.getId();
        switch (id) {
            case R.id.activity_personal_info_exit: {
                EGConfirmPopMenu confirmDialog = new EGConfirmPopMenu(mInstance);
                confirmDialog.setTitle(R.string.alert).setContent(R.string.exit_account)
                        .setRightButtonText("退出")
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showToast(R.string.exit_success);
                                // Logout runs on its own thread and is not awaited, so it may
                                // still be running when the login screen opens.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        UserSession.getInstance().logout();
                                    }
                                }.start();
                                MyApplication.getInstance().finishActivitiesExcept();//关闭所有
                                // Extra 1 is passed to the login screen after the other activities
                                // are closed.
                                AppUtils.startActivityWithData(mInstance, ThirdLoginActivity.class, 1);
                            }
                        }).show();
            }
                break;

        }
    }
}
