/*
 * Shows the user's bound phone number inside a formatted message, with a button that opens
 * ChangePhoneActivity and closes this screen.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.util.AppUtils;

public class BindingPhoneActivity extends ChildBaseActivity {

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_binding_phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeaderTitle(R.string.binding_phone);
        showToolBar(1);
        showBoundPhone();
    }


    private void showBoundPhone() {
        TextView allPhone = (TextView) findViewById(R.id.activity_binding_phone_phoneinfo);
        // The phone number from the user manager fills the format argument of the alert string.
        allPhone.setText(getString(R.string.binding_phone_alert_your_phone, mUserManager.getInfo().phone));
    }


    public void mainMenuOnClick(View view) {
        int RESID = view.getId();

        switch (RESID) {
        case R.id.activity_binding_phone_change_btn:
            AppUtils.startActivityWithData(this, ChangePhoneActivity.class);
            // Because this screen finishes here, going back from the change screen skips it.
            finish();
            break;

        default:
            break;
        }

    }
}
