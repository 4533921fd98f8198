/*
 * Bill list screen that picks a fragment from the tag in intent_data0. It sets a matching header
 * title and places the fragment in R.id.fragment1. A missing tag only shows a toast and adds no
 * fragment.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.evrevia.fragment.ActivityUserBillFragment;
import cn.com.evrevia.fragment.ActivityUserBillGoldFragment;

/**
 * 账单列表
 */
public class UserBillActivity extends ChildBaseActivity {

    /**
     * fragment
     */
    private Fragment contentFragment;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_userbill);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showToolBar(1);

        Intent intent = getIntent();

        // Three tags are recognised; the tag is also passed to the fragment's newInstance.
        String tag = intent.getStringExtra("intent_data0");
        if (tag == null) {
            showToast("缺少参数");
        } else {
            //对于充值记录的查询 我们只是更改一下文字描述
            if (tag.equals("GET_USERBILL")) {

                //查询Fragment
                setHeaderTitle(R.string.bill);
                // The general bill and recharge-record tags share one fragment class and differ
                // only in the tag they pass and the title.
                contentFragment = ActivityUserBillFragment.newInstance(tag);
            } else if (tag.equals("GET_USERBILL_RECHARGE")) {
                setHeaderTitle(R.string.recharge_record);
                contentFragment = ActivityUserBillFragment.newInstance(tag);
            } else if (tag.equals("GET_USERBILL_GOLD")) {

                //查询Fragment
                setHeaderTitle(R.string.gold_income_expend_record);
                // Gold income and expense records use their own fragment class.
                contentFragment = ActivityUserBillGoldFragment.newInstance(tag);
            }

            //加入布局里面
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment replaces any that a recreated screen restored into R.id.fragment1.
            ft.replace(R.id.fragment1, contentFragment).commit();
        }
    }
}
