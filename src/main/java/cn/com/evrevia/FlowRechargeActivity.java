/*
 * Shows mobile-data packages for a phone number and buys the chosen one through Alipay or WeChat
 * Pay. When a valid mobile number is typed, confirmed with the query button, or found in the
 * stored user info, a POST query runs for that number. showPackages then refills the grid and
 * preselects the first package. The confirm button posts an order for the selected package and the
 * current phone, and hands the server reply to the matching payer. The state shared across these
 * steps is phone, the package list (the adapter reads the same list) and payType.
 */
package cn.com.evrevia;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.evrevia.adapter.FlowPackageAdapter;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.FlowAlipayOrderReq;
import cn.com.evrevia.httpitf.FlowPackageMsg;
import cn.com.evrevia.httpitf.FlowPackageReq;
import cn.com.evrevia.httpitf.FlowPackageRsp;
import cn.com.evrevia.httpitf.FlowWxpayOrderReq;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.VipAlipayMsg;
import cn.com.evrevia.httpitf.VipAlipayRsp;
import cn.com.evrevia.httpitf.VipWxMsg;
import cn.com.evrevia.httpitf.VipWxRsp;
import cn.com.evrevia.pay.alipay.AlipayPayer;
import cn.com.evrevia.pay.wechat.WxPayer;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.IdParser;
import cn.com.evrevia.util.PhoneUtils;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FlowRechargeActivity extends ChildBaseActivity {

    @ViewInject(R.id.mFlowQueryButton)
    private Button queryButton;
    @ViewInject(R.id.mFlowGridView)
    private GridView flowGridView;
    @ViewInject(R.id.mAlipayText)
    private TextView alipayText;
    @ViewInject(R.id.mWxText)
    private TextView wxText;
    @ViewInject(R.id.mConfirmButton)
    private Button confirmButton;
    @ViewInject(R.id.mContentLayout)
    private View contentLayout;
    @ViewInject(R.id.mRechargeHintText)
    private TextView rechargeHintText;
    @ViewInject(R.id.mSrcPriceHintText)
    private TextView srcPriceHintText;
    @ViewInject(R.id.mDisPriceHintText)
    private TextView disPriceHintText;
    @ViewInject(R.id.mPackNoHintText)
    private TextView packNoHintText;
    private ContactAddActivity.ClearableEditField phoneInput;
    /**
     * Number used by the package query and by both order requests; the typed paths set it only
     * after PhoneUtils.isMobileNumber accepts the text, while onCreate copies it from user info
     * with only an emptiness check.
     */
    private String phone;
    /**
     * The adapter holds this same list instance, so showPackages refills it in place and then
     * notifies the adapter; assigning a new list here would leave the grid showing the old one.
     */
    private List<FlowPackageRsp.FlowPackageEntity> packages;
    private FlowPackageAdapter packageAdapter;
    // 1 = Alipay, 2 = WeChat Pay
    private int payType = 1;

    @Override
    protected void setConView() {
        setContentView(R.layout.flow_recharge_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("流量充值");
        showToolBar(1);
        // Must run before the init methods below, because they use the @ViewInject fields, which
        // stay null until injection.
        ViewUtils.inject(this);
        initPhoneInput();
        initGridView();
        bindClickListeners();
        // Starts with Alipay both in payType and in the selected state of the two labels.
        selectPayType(true);
        phone = mUserManager.getInfo().phone;
        // Queries right away only when the stored profile already has a number; otherwise the
        // screen waits for input.
        if (!EmptyUtils.isEmpty(phone)) {
            phoneInput.editText.setText(phone);
            queryPackages();
        }
    }

    private void initPhoneInput() {
        phoneInput = new ContactAddActivity.ClearableEditField(
                findViewById(R.id.mEdit), findViewById(R.id.mEditLine),
                findViewById(R.id.mEditDelete));
        phoneInput.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every valid number typed starts a new query; an invalid one hides the package
                // area so packages for an earlier number are not left on screen.
                String number = s.toString();
                if (PhoneUtils.isMobileNumber(number)) {
                    phone = number;
                    queryPackages();
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initGridView() {
        packages = new ArrayList<>();
        packageAdapter = new FlowPackageAdapter(mInstance, packages);
        flowGridView.setAdapter(packageAdapter);
        flowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the selection; refreshPriceHint and submitOrder both read it
                // back through getSelectedEntity.
                packageAdapter.setSelectedPosition(position);
                refreshPriceHint();
            }
        });
    }

    private void queryPackages() {
        // Built from the current phone field, so callers must set phone before calling.
        FlowPackageReq req = new FlowPackageReq(mUserManager.getUserKey(), phone);
        FlowPackageMsg msg = new FlowPackageMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.voicecall.example/client/Handle", req);
        msg.commitAsync(new ItfMsg.OnItfListener<FlowPackageRsp>() {
            @Override
            public void onStart() {
                showProgressBar("正在查询...");
            }

            @Override
            public void onSuccess(FlowPackageRsp respone, String rawString, boolean useCache) {
                dismissProgressBar();
                showPackages(respone);
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgressBar();
                ToastUtil.showToast(mInstance, msg);
            }
        });
    }

    private void showPackages(FlowPackageRsp result) {
        contentLayout.setVisibility(View.VISIBLE);
        // The hint is the province followed directly by the operator, with no separator, then the
        // fixed validity text.
        rechargeHintText.setText(String.format("%s 立即生效 月底失效", buildHintText(result)));
        packages.clear();
        // A null or empty data list leaves the grid empty rather than failing.
        if (!EmptyUtils.isEmptyList(result.data)) {
            packages.addAll(result.data);
        }
        // Position 0 is selected even when the list is empty; refreshPriceHint then hides the
        // price line if no entity comes back.
        packageAdapter.setSelectedPosition(0);
        packageAdapter.notifyDataSetChanged();
        refreshPriceHint();
        // The "no packages" hint appears only when the response carried no data.
        packNoHintText.setVisibility(EmptyUtils.isEmptyList(result.data) ? View.VISIBLE : View.GONE);
    }

    private void refreshPriceHint() {
        FlowPackageRsp.FlowPackageEntity entity = packageAdapter.getSelectedEntity();
        // The discount line is hidden when nothing is selected, when either discount field is
        // empty, or when the discount price parses to zero or less. For example, discountsPrice
        // "8.5" with discounts "9.5" shows "8.5元 （9.5折）" next to the original money value.
        if (entity == null || EmptyUtils.isEmpty(entity.discounts) || EmptyUtils.isEmpty(entity.discountsPrice) || IdParser.parseFloat(entity.discountsPrice) <= 0) {
            findViewById(R.id.mPriceHintLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mPriceHintLayout).setVisibility(View.VISIBLE);
            srcPriceHintText.setText("" + entity.money);
            // ORs the strike-through flag into the existing paint flags, so the original price is
            // crossed out and the other paint settings are kept.
            srcPriceHintText.getPaint().setFlags(srcPriceHintText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            disPriceHintText.setText(String.format("%s元 （%s折）", entity.discountsPrice, entity.discounts));
        }
    }

    private String buildHintText(FlowPackageRsp result) {
        return result.province + result.operator;
    }

    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all four controls and dispatches by view identity.
                if (v == queryButton) {
                    String number = phoneInput.getText();
                    if (!PhoneUtils.isMobileNumber(number)) {
                        ToastUtil.showToast(mInstance, "无效的手机号");
                    } else {
                        phone = number;
                        // Hides the old packages before the new query so they can't be picked
                        // while it is in flight.
                        contentLayout.setVisibility(View.GONE);
                        queryPackages();
                    }
                } else if (v == alipayText) {
                    selectPayType(true);
                } else if (v == wxText) {
                    selectPayType(false);
                } else if (v == confirmButton) {
                    submitOrder();
                }
            }
        };
        queryButton.setOnClickListener(listener);
        alipayText.setOnClickListener(listener);
        wxText.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
    }

    private void submitOrder() {
        FlowPackageRsp.FlowPackageEntity selectItem = packageAdapter.getSelectedEntity();
        if (selectItem == null) {
            ToastUtil.showToast(mInstance, "请选择流量");
        } else if (payType == 1) {
            // The order carries the user key, the current phone, and the selected package's code
            // and province code; the WeChat branch builds the same fields.
            FlowAlipayOrderReq req = new FlowAlipayOrderReq(mUserManager.getUserKey(), phone, selectItem.code, selectItem.provinceCode);
            VipAlipayMsg msg = new VipAlipayMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.voicecall.example/client/Handle", req);
            msg.commitAsync(new ItfMsg.OnItfListener<VipAlipayRsp>() {
                @Override
                public void onStart() {
                    showProgressBar("正在请求...");
                }

                @Override
                public void onSuccess(VipAlipayRsp respone, String rawString, boolean useCache) {
                    // The progress bar from onStart stays up here; the Alipay listener's onResult
                    // or onError dismisses it.
                    payWithAlipay(respone.info);
                }

                @Override
                public void onFailure(int error, String msg) {
                    dismissProgressBar();
                    ToastUtil.showToast(mInstance, msg);
                }
            });
        } else {
            FlowWxpayOrderReq req = new FlowWxpayOrderReq(mUserManager.getUserKey(), phone, selectItem.code, selectItem.provinceCode);
            VipWxMsg msg = new VipWxMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.voicecall.example/client/Handle", req);
            msg.commitAsync(new ItfMsg.OnItfListener<VipWxRsp>() {
                @Override
                public void onStart() {
                    showProgressBar("正在请求...");
                }

                @Override
                public void onSuccess(VipWxRsp vipWxRsp, String rawString, boolean useCache) {
                    dismissProgressBar();
                    // Unlike the Alipay path, the progress bar is closed before the reply is
                    // passed to WxPayer.
                    payWithWechat(vipWxRsp);
                }

                @Override
                public void onFailure(int error, String msg) {
                    dismissProgressBar();
                    ToastUtil.showToast(mInstance, msg);
                }
            });
        }
    }

    private void payWithWechat(VipWxRsp vipWxRsp) {
        WxPayer wxpayUtil = new WxPayer(mInstance);
        wxpayUtil.checkAndPay(vipWxRsp);
    }

    private void payWithAlipay(String info) {
        AlipayPayer mAlipayUtil = new cn.com.evrevia.pay.alipay.AlipayPayer(this);
        mAlipayUtil.pay(info, new AlipayPayer.AlipayListener() {
            @Override
            public void onStart() {
                showProgressBar("正在支付...");
            }

            @Override
            public void onResult(int code) {
                dismissProgressBar();
                ToastUtil.showToast(mInstance, "支付成功");
            }

            @Override
            public void onError(int error, String msg) {
                dismissProgressBar();
                ToastUtil.showToast(mInstance, "支付失败");
            }
        });
    }

    private void selectPayType(boolean isAlipay) {
        // Keeps payType (1 or 2) and the selected state of the two labels in step; exactly one
        // label is selected after each call.
        payType = isAlipay ? 1 : 2;
        if (isAlipay) {
            alipayText.setSelected(true);
            wxText.setSelected(false);
        } else {
            alipayText.setSelected(false);
            wxText.setSelected(true);
        }
    }
}
