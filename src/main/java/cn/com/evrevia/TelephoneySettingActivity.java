/*
 * Edits two call preferences stored through `PrefsUtil2`: the monthly free call minutes, kept as a
 * string, and a call type of 0, 1 or 2 derived from two checkboxes. `refreshCallInfo()` reads both
 * values back into the form and builds a usage summary from `LocalCallLogDao`. `saveSettings()`
 * writes the form, then refreshes it. Edits to the text field or checkboxes set `modified`, and
 * `finish()` checks that flag to ask whether to save before leaving.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.evrevia.dao.LocalCallLogDao;
import cn.com.evrevia.callback.DialogConfirmListener;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.widget.CustomAlertDialog;

/**
 * 通话设置
 */
public class TelephoneySettingActivity extends ChildBaseActivity {
    private TextView phoneCallTimeText;
    private EditText minuteEdit;
    private CheckBox phoneCheckBox;
    private CheckBox talkerCtCheckBox;
    /**
     * Set by the text watcher and the checkbox listener, and cleared only at the end of
     * `saveSettings()`.
     */
    private boolean modified;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_telephony_setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeaderTitle(R.string.telephoney_call_setting);
        showToolBar(3);
        setHeaderButtonMenu(R.drawable.actionbar_icon_btn, R.string.save);

        TextView alertText = (TextView) findViewById(R.id.activity_telephony_setting_minute_alert);
        alertText.setText(Html.fromHtml(getString(R.string.telephoney_setting_minute_alert)));

        TextView alertText1 = (TextView) findViewById(R.id.activity_telephony_setting_phone_alert);
        alertText1.setText(Html.fromHtml(getString(R.string.telephoney_setting_phone_alert)));

        TextView alertText2 = (TextView) findViewById(R.id.activity_telephony_setting_talker_info);
        String minutesHomeAlert = getResources().getString(R.string.call_minutes_home_alert);
        minutesHomeAlert = String.format(minutesHomeAlert, AppUtils.formatDurationInMinutes(mUserManager.getInfo().callMinutes * 60, true));

        String text = minutesHomeAlert + "<br>" + getString(R.string.telephoney_setting_talker_info);
        alertText2.setText(Html.fromHtml(text));
        TextView alertText3 = (TextView) findViewById(R.id.activity_telephony_setting_talker_ct_alert);
        alertText3.setText(getString(R.string.telephoney_setting_talker_ct_alert));

        phoneCallTimeText = (TextView) findViewById(R.id.activity_telephony_setting_phonecalltime);
        minuteEdit = (EditText) findViewById(R.id.activity_telephony_setting_minute_edit);
        phoneCheckBox = (CheckBox) findViewById(R.id.activity_telephony_setting_phone_checkbox);
        talkerCtCheckBox = (CheckBox) findViewById(R.id.activity_telephony_setting_talker_ct_checkbox);

        // This initial fill runs before the listeners below are attached, so loading saved values
        // does not count as an edit.
        refreshCallInfo();

        minuteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                modified = true;
            }
        });

        phoneCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        talkerCtCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void refreshCallInfo() {
        String freeTimeStr = PrefsUtil2.getString2("telephoney_free_time");
        int callType = PrefsUtil2.getInt2("telephoney_call_type");

        if (!TextUtils.isEmpty(freeTimeStr)) {
            // With a plan set, the remaining time is the plan minus used minutes, floored at zero.
            // For example, "300" with 120 used shows 180, and with 350 used it shows 0. Text that
            // is not a number counts as 0 minutes, so it always shows 0.
            int duration = LocalCallLogDao.getInstance().sumOutgoingMinutes(true);
            int minutes = 0;
            try {
                minutes = Integer.parseInt(freeTimeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            phoneCallTimeText.setText("本月通话约剩余" + Math.max(minutes - duration, 0) + "分钟");
        } else {
            // Without a plan, used minutes are shown only when `hasDataInFirstDays()` is true, and
            // a prompt to set a plan is shown otherwise.
            boolean havaData = LocalCallLogDao.getInstance().hasDataInFirstDays();
            if (havaData) {
                int duration = LocalCallLogDao.getInstance().sumOutgoingMinutes(true);
                phoneCallTimeText.setText("本月已通话约" + duration + "分钟");
            } else {
                phoneCallTimeText.setText("设置手机套餐通话时长，省钱有保障");
            }
        }

        // An empty saved string is still written back, which clears the field, and only null
        // leaves it untouched.
        if (freeTimeStr != null) {
            minuteEdit.setText(freeTimeStr);
        }

        // Type 1 maps to the talker checkbox and type 2 to the phone checkbox, while 0 or any
        // unknown value leaves both unchecked.
        switch (callType) {
            case 0:
                talkerCtCheckBox.setChecked(false);
                phoneCheckBox.setChecked(false);
                break;
            case 1:
                talkerCtCheckBox.setChecked(true);
                phoneCheckBox.setChecked(false);
                break;
            case 2:
                talkerCtCheckBox.setChecked(false);
                phoneCheckBox.setChecked(true);
                break;
            default:
                talkerCtCheckBox.setChecked(false);
                phoneCheckBox.setChecked(false);
                break;
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            modified = true;
            // Checking one box unchecks the other, so at most one is ever on. Unchecking does
            // nothing more, which leaves type 0 possible, and the nested `setChecked(false)` call
            // re-enters this listener with `isChecked` false, where it only sets `modified`.
            if (buttonView == phoneCheckBox && isChecked) {
                talkerCtCheckBox.setChecked(false);
            } else if (buttonView == talkerCtCheckBox && isChecked) {
                phoneCheckBox.setChecked(false);
            }
        }
    };


    private void saveSettings() {
        String freeTimeStr = minuteEdit.getText().toString();

        int type = 0;
        // The talker box is tested first, so it decides the type if both were ever checked.
        if (talkerCtCheckBox.isChecked()) {
            type = 1;
        } else if (phoneCheckBox.isChecked()) {
            type = 2;
        }

        PrefsUtil2.putStrings(new String[]{"telephoney_free_time", freeTimeStr});
        PrefsUtil2.putInt("telephoney_call_type", type);

        // Refreshing writes back into the edit text and checkboxes, which fires the listeners and
        // sets `modified`. It must run before the flag is cleared, or every save would leave the
        // screen looking unsaved.
        refreshCallInfo();

        modified = false;

        showToast(R.string.telephoney_setting_save_success);
        setResult(RESULT_OK);
    }

    @Override
    protected void menuOnClick(View v) {
        // The header save button saves and stays on the screen; only leaving goes through the
        // confirmation in `finish()`.
        saveSettings();
    }

    @Override
    public void finish() {
        // With unsaved edits, closing is deferred to a dialog: "no" leaves without saving, and
        // "yes" saves and then leaves.
        if (modified) {
            CustomAlertDialog.showWithButtons(this, null, getString(R.string.telephoney_setting_save_alert),
                    getString(R.string.no), new DialogConfirmListener() {
                        @Override
                        public void onConfirm(CustomAlertDialog dialog, Object tag) {
                            finishWithoutConfirm();
                        }
                    },

                    getString(R.string.yes), new DialogConfirmListener() {
                        @Override
                        public void onConfirm(CustomAlertDialog dialog, Object tag) {
                            dialog.dismiss();
                            saveSettings();
                            finishWithoutConfirm();
                        }
                    });
        } else {
            super.finish();
        }
    }

    public void finishWithoutConfirm() {
        // Calls the base `finish()` directly to skip the check above. Going through `finish()`
        // would show the dialog again, because the "no" branch leaves `modified` set.
        super.finish();
    }
}
