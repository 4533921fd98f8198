/*
 * Detail screen for one gold record passed as a serialized UserBillGoldRsp.Info in intent_data0.
 * It shows a signed, coloured amount with title, order id and time. The balance and shop rows are
 * revealed only when their fields are non-empty. viewOnClick turns the shop field into an id and
 * opens the shop item detail.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.httpitf.UserBillGoldRsp;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.IdParser;

import java.io.Serializable;

/**
 * 金币账单详情
 */
public class UserBillGoldDetailActivity extends ChildBaseActivity {

    /**
     * 收入账单信息
     */
    private UserBillGoldRsp.Info goldBillInfo;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_userbillgold_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeaderTitle(R.string.gold_income_expend_detail);
        showToolBar(1);

        Intent intent = getIntent();

        //传进来的账单Info
        Serializable serializable = intent.getSerializableExtra("intent_data0");

        //类型判断
        if(!(serializable != null && serializable instanceof UserBillGoldRsp.Info)){
            // Shown when the extra is missing or not a gold bill; the screen then keeps its empty
            // layout.
            showToast("无效参数");
        }else{
            // Type "1" is shown as a spend: "-" and orange, so gold "30" appears as "-30". Every
            // other type is shown as income: "+" and green.
            goldBillInfo = (UserBillGoldRsp.Info)serializable;

            //确保正负号和颜色正确
            if(goldBillInfo.type.equals("1")){
                ((TextView)findViewById(R.id.activity_userbillgold_detail_amount)).setText("-" + goldBillInfo.gold);
                ((TextView)findViewById(R.id.activity_userbillgold_detail_amount)).setTextColor(0xffff6b00);
            }else {
                ((TextView)findViewById(R.id.activity_userbillgold_detail_amount)).setText("+" + goldBillInfo.gold);
                ((TextView)findViewById(R.id.activity_userbillgold_detail_amount)).setTextColor(0xff01c676);
            }

            ((TextView)findViewById(R.id.activity_userbillgold_detail_typename)).setText(goldBillInfo.title);
            ((TextView)findViewById(R.id.activity_userbillgold_detail_id)).setText(goldBillInfo.orderid);
            ((TextView)findViewById(R.id.activity_userbillgold_detail_time)).setText(goldBillInfo.createtime);

            //有该字段时才显示对应view
            if(!TextUtils.isEmpty(goldBillInfo.ecaftergold)){
                // The balance row is revealed only when the after-gold balance is present.
                findViewById(R.id.activity_userbill_detail_banlance_relative).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.activity_userbill_detail_banlance)).setText(goldBillInfo.ecaftergold);
            }

            // The shop entry is revealed only when there is a shop reference, which viewOnClick
            // also requires.
            if(!TextUtils.isEmpty(goldBillInfo.shop)){
                findViewById(R.id.activity_userbillgold_shop).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 点击商城查看详情
     */
    public void viewOnClick(View view){
        // Clicks do nothing without a shop reference.
        if(!TextUtils.isEmpty(goldBillInfo.shop)){
            try {
                // The shop field is parsed by IdParser, and the resulting id is passed to the shop
                // detail screen.
                AppUtils.startActivityWithData(mInstance, TaskGoldShopDetailActivity.class, IdParser.parseId(goldBillInfo.shop));
            }catch(Exception e){
                // A parse or start failure is reported as a toast with the exception message.
                showToast(e != null ? e.getMessage() : "异常");
            }
        }
    }
}
