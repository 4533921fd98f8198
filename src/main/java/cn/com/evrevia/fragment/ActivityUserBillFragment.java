/*
 * Shows the user's bill records one page at a time and opens a detail screen for a tapped row.
 * newInstance puts the tag into the arguments, onCreate reads it back, and onActivityCreated asks
 * for the first page. loadData posts a bill request for page pageNo + 1. On success the rows are
 * appended to the adapter, pageNo moves on and recordCount takes the answer's count; on failure
 * only a toast is shown. Both paths remove the loading footer and set isFinish back to true.
 */
package cn.com.evrevia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.com.evrevia.UserBillDetailActivity;
import cn.com.evrevia.adapter.UserBillAdapter;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserBillMsg;
import cn.com.evrevia.httpitf.UserBillReq;
import cn.com.evrevia.httpitf.UserBillRsp;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Paged list of money bill records (recharges and calls). The tag ("GET_USERBILL" or
 * "GET_USERBILL_RECHARGE") is passed on to the detail screen.
 */
public class ActivityUserBillFragment extends LoaderListViewBaseFragment<UserBillAdapter> implements AdapterView.OnItemClickListener {
    private static final String ARG_TAG = "tag";
    private String tag;

    /**
     * The tag goes into the arguments rather than a field, so it comes back when the system
     * recreates the fragment.
     */
    public static ActivityUserBillFragment newInstance(String tag) {
        ActivityUserBillFragment fragment = new ActivityUserBillFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    public ActivityUserBillFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(ARG_TAG);
        }
    }

    @Override
    protected void onCreateAdapter(LayoutInflater inflater) {
        adapter = new UserBillAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected void loadData() {
        // isFinish stays false while this request is out; both callbacks set it to true again.
        isFinish = false;
        retryView.setVisibility(View.GONE);
        // The server counts pages from 1, pageNo from 0.
        UserBillReq req = new UserBillReq(UserSession.getInstance().getUserKey(), pageNo + 1, pageSize);
        UserBillMsg msg = new UserBillMsg(getActivity(), HttpRequest.HttpMethod.POST, "http://api.example/client/Handle", req);
        msg.commitAsync(new ItfMsg.OnItfListener<UserBillRsp>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UserBillRsp respone, String rawString, boolean useCache) {
                if (!EmptyUtils.isEmpty(respone.info)) {
                    adapter.addAll(respone.info);
                    adapter.notifyDataSetChanged();
                    nodataTextView.setVisibility(View.GONE);
                } else {
                    // The no-data text is shown only while recordCount is still -1; an empty later
                    // page keeps the rows already shown.
                    if (recordCount == -1) {
                        nodataTextView.setVisibility(View.VISIBLE);
                    }
                }
                recordCount = respone.count;
                // pageNo moves only on success: the first call asks for page 1 and the next for
                // page 2, while a failed page is asked for again on the next load.
                pageNo++;
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(footerView);
                }
                isFinish = true;
            }

            @Override
            public void onFailure(int error, String msg) {
                showToast(msg);
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(footerView);
                }
                isFinish = true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the adapter count, such as a footer row, are ignored.
        if (position < adapter.getCount()) {
            UserBillRsp.Info item = (UserBillRsp.Info) adapter.getItem(position);
            // The tapped record and the tag go to the detail screen together.
            AppUtils.startActivityWithData(getActivity(), UserBillDetailActivity.class, item, tag);
        }
    }

}
