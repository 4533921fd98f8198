/*
 * Shows a single-choice list of call problems for one call and posts the chosen problem's key to
 * the server; when launched with the committed flag it shows only the result panel instead.
 * onCreate reads the call id and the committed flag from the intent, and initViews then picks
 * which of the two panels is visible. In selection mode it also builds the list and a submit
 * button. Pressing that button reaches submitFeedback through ChildBaseActivity's menuOnClick
 * hook. A successful post switches to the result panel and sets isCommitted, which finish reports
 * to the caller as RESULT_OK.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.evrevia.adapter.SingleChoiceListAdapter;
import cn.com.evrevia.contact.LabelPair;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.CallFeedbackReq;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.popmenu.EGMultiListPopMenu;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CallFeedbackActivity extends ChildBaseActivity {

    /**
     * Array positions must match list positions: initViews adds items in this order, and
     * submitFeedback indexes this array with the adapter's selected position and sends that
     * entry's key. Only the first entry carries a third, non-null text.
     */
    private static final LabelPair[] feedbackOptions = new LabelPair[] {
            new LabelPair(1 ,"始终打不通", "请先确认是打通了对方未接还是打不通"),
            new LabelPair(2 ,"对方听不见", null),
            new LabelPair(3 ,"我听不见", null),
            new LabelPair(4 ,"去电不显号", null),
            new LabelPair(5 ,"突然断线了", null),
            new LabelPair(6 ,"通话有杂音，断断续续", null),
            new LabelPair(7 ,"串线，打给陌生人了", null),
            new LabelPair(8 ,"对方听到回音", null),
            new LabelPair(9 ,"我听见回音", null),
    };

    @ViewInject(R.id.mSelectLayout)
    private View selectLayout;
    @ViewInject(R.id.mResultLayout)
    private View resultLayout;
    @ViewInject(R.id.mListView)
    private ListView listView;

    private SingleChoiceListAdapter adapter;

    /**
     * Identifies the call being reported; it is passed unchanged into the request.
     */
    private String callId;
    private int callType;
    /**
     * True once feedback is sent, either as given by the intent or after a successful post. It
     * decides which panel shows and which result code finish returns.
     */
    private boolean isCommitted = false;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_call_feedback);
        // Injection runs after setContentView so that the annotated ids can be found in the
        // inflated layout.
        ViewUtils.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("反馈");
        // Extras are read before initViews, because initViews branches on isCommitted.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        callId = getIntent().getStringExtra("CALL_ID_KEY");
        callType = getIntent().getIntExtra("CALL_TYPE_KEY", 0);
        isCommitted = getIntent().getBooleanExtra("IS_COMMIT_KEY", false);
    }

    private void initViews() {
        if (isCommitted) {
            resultLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
            showToolBar(BACK);
        } else {
            resultLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
            // The combined flags show both the back title and the submit button.
            showToolBar(BACK | BUTTONMENU);
            setHeaderButtonMenu(R.drawable.headerbar_right_button_selector, "提交", -1);
            // Items are built in array order, so list position i stands for feedbackOptions[i].
            List<EGMultiListPopMenu.SimpleMultiItem> itemList = new ArrayList<>();
            for (LabelPair value : feedbackOptions) {
                itemList.add(new EGMultiListPopMenu.SimpleMultiItem(
                        R.drawable.btn_checkbox_off_normal_light,
                        R.drawable.btn_checkbox_on_normal_light,
                        value.label,
                        value.value,
                        false
                ));
            }
            adapter = new SingleChoiceListAdapter(mInstance, R.layout.call_feedback_list_multi_item, itemList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap only records the choice in the adapter; nothing is sent until the
                    // header button is pressed.
                    adapter.setSelectedPosition(position);
                }
            });
        }
    }

    @Override
    protected void menuOnClick(View v) {
        submitFeedback();
    }

    @Override
    public void finish() {
        // Tells the caller whether feedback was committed, so it can tell a finished report from
        // one the user backed out of.
        setResult(isCommitted ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    private void submitFeedback() {
        // A negative position means no row is picked yet. The user gets a prompt and no request is
        // made.
        int select = adapter.getSelectedPosition();
        if (select < 0) {
            ToastUtil.show(this, "请选择问题");
        } else {
            // Example: picking the third row (position 2) sends key 3.
            int content = feedbackOptions[select].key;
            CallFeedbackReq req = new CallFeedbackReq(callId, content);
            ItfBaseMsg msg = new ItfBaseMsg(mInstance, HttpRequest.HttpMethod.POST,
                    "http://api.app.example/client/Handle", req);

            // The progress bar opens in onStart and is dismissed in both outcomes.
            msg.commitAsync(new ItfMsg.OnItfListener<BaseRsp>() {

                @Override
                public void onStart() {
                    showProgressBar("正在提交...");
                }

                @Override
                public void onSuccess(BaseRsp respone, String rawString, boolean useCache) {
                    dismissProgressBar();
                    resultLayout.setVisibility(View.VISIBLE);
                    selectLayout.setVisibility(View.GONE);
                    // Setting the flag here makes a later finish return RESULT_OK. The toolbar
                    // then drops the submit button, so it can no longer be pressed.
                    isCommitted = true;
                    showToolBar(BACK);
                    AnimationHelper.fadeIn(resultLayout, 300);
                }

                @Override
                public void onFailure(int error, String msg) {
                    dismissProgressBar();
                    // On failure the selection panel and isCommitted stay as they were, so the
                    // user can pick again and resubmit.
                    ToastUtil.show(mInstance, msg);
                }
            });
        }
    }
}
