/*
 * Detail screen for one bill passed as a serialized UserBillRsp.Info in intent_data0; intent_data1
 * picks the header title. Type "1" shows recharge fields and type "2" shows call fields; time,
 * serial number and note are filled for every valid bill. An absent or wrong-typed extra shows a
 * toast and leaves the layout unfilled.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.httpitf.UserBillRsp;

import java.io.Serializable;

/**
 * 账单详情
 */
public class UserBillDetailActivity extends ChildBaseActivity {

    /**
     * 传进来的账单信息
     */
    private UserBillRsp.Info billInfo;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_userbill_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The general title is set first, so any flag other than the recharge one keeps it.
        setHeaderTitle(R.string.bill_detail);
        showToolBar(1);

        Intent intent = getIntent();

        //接收传进来的账单
        Serializable serializable = intent.getSerializableExtra("intent_data0");
        //用来标记不同的账单类型
        String flag = intent.getStringExtra("intent_data1");

        //接受参数的判断
        if (serializable == null || !(serializable instanceof UserBillRsp.Info)) {
            // The instanceof check also rejects null, so the cast below is only reached for the
            // right type.
            showToast("无效参数");
        } else {
            //展示不同的标题
            if (flag.equals("GET_USERBILL")) {
                setHeaderTitle(R.string.bill_detail);
            } else if (flag.equals("GET_USERBILL_RECHARGE")) {
                setHeaderTitle(R.string.recharge_record_detail);
            }

            //赋值
            billInfo = (UserBillRsp.Info) serializable;

            // Type "1" (recharge) shows the amount and the balance in the phone row's slots. Type
            // "2" (call) shows the duration and reveals the phone row. Any other type fills only
            // the common fields below.
            if(billInfo.type.equals("1")){
                ((TextView)findViewById(R.id.activity_userbill_detail_type)).setText("充值金额");
                ((TextView)findViewById(R.id.activity_userbill_detail_amount)).setText(billInfo.amount);
                ((TextView)findViewById(R.id.activity_userbill_detail_typename)).setText("充值");
                ((TextView)findViewById(R.id.activity_userbill_detail_phoneType)).setText("总金额");
                ((TextView)findViewById(R.id.activity_userbill_detail_phone)).setText(billInfo.balance);
            }else if(billInfo.type.equals("2")){
                ((TextView)findViewById(R.id.activity_userbill_detail_amount)).setText(billInfo.timeleng);
                ((TextView)findViewById(R.id.activity_userbill_detail_typename)).setText("通话");
                // The phone row is made visible only for call bills.
                findViewById(R.id.activity_userbill_detail_phone_relative).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.activity_userbill_detail_phone)).setText(billInfo.phone);
            }

            ((TextView)findViewById(R.id.activity_userbill_detail_time)).setText(billInfo.time);

            ((TextView)findViewById(R.id.activity_userbill_detail_id)).setText(billInfo.serialnumber);
            ((TextView)findViewById(R.id.activity_userbill_detail_note)).setText(billInfo.note);

        }
    }
}
