/*
 * Shows a paged list of the user's gold bill entries fetched from a server, and opens a detail
 * screen for tapped entries that name a shop. Each loadData call posts a request with the session
 * user key and the inherited pageNo and pageSize, appends the returned entries to the adapter,
 * stores the server count in recordCount and advances pageNo. isFinish is cleared while a request
 * is in flight and set again on success or failure, and the footer view is removed in both cases.
 */
package cn.com.evrevia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.com.evrevia.UserBillGoldDetailActivity;
import cn.com.evrevia.adapter.UserBillGoldAdapter;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserBillGoldMsg;
import cn.com.evrevia.httpitf.UserBillGoldReq;
import cn.com.evrevia.httpitf.UserBillGoldRsp;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;

public class ActivityUserBillGoldFragment extends LoaderListViewBaseFragment<UserBillGoldAdapter> implements AdapterView.OnItemClickListener{
    /**
     * Key under which newInstance stores the url in the arguments Bundle and onCreate reads it
     * back.
     */
    private static final String ARG_URL = "url";
    private String url;

    /**
     * The url goes into the arguments Bundle rather than a constructor parameter, so it is still
     * there when the system recreates the fragment.
     */
    public static ActivityUserBillGoldFragment newInstance(String url) {
        ActivityUserBillGoldFragment fragment = new ActivityUserBillGoldFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so values must arrive
     * through newInstance instead.
     */
    public ActivityUserBillGoldFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance; url then stays null.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    protected void onCreateAdapter(LayoutInflater inflater) {
        // The inherited adapter field set here is the one that onSuccess fills and onItemClick
        // reads.
        adapter = new UserBillGoldAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested only once the host activity exists, because the request
        // message is built with getActivity().
        loadData();
    }

    @Override
    protected void loadData() {
        // false marks a request in flight; both callbacks below set it back to true.
        isFinish = false;
        retryView.setVisibility(View.GONE);
        // pageNo advances only in onSuccess, so after a failure the next loadData asks for the
        // same page again.
        UserBillGoldReq req = new UserBillGoldReq(UserSession.getInstance().getUserKey(), pageNo, pageSize);
        UserBillGoldMsg msg = new UserBillGoldMsg(getActivity(), HttpRequest.HttpMethod.POST, "http://api.example/client/Handle", req);
        msg.commitAsync(new ItfMsg.OnItfListener<UserBillGoldRsp>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UserBillGoldRsp respone, String rawString, boolean useCache) {
                // Rows are appended, never replaced, so each page extends the list already shown.
                if (!EmptyUtils.isEmpty(respone.info)) {
                    adapter.addAll(respone.info);
                    adapter.notifyDataSetChanged();
                    nodataTextView.setVisibility(View.GONE);
                } else {
                    // The no-data label appears only while recordCount is still -1; once a count
                    // has been stored, an empty page leaves the existing rows and the label as
                    // they are.
                    if (recordCount == -1) {
                        nodataTextView.setVisibility(View.VISIBLE);
                    }
                }
                // pageNo is incremented even when the page came back empty.
                recordCount = respone.count;
                pageNo++;
                // The footer is removed only if one is attached, so a response with no footer
                // showing does not touch it.
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(footerView);
                }
                isFinish = true;
            }

            @Override
            public void onFailure(int error, String msg) {
                // On failure only the message is shown; the adapter, recordCount and pageNo keep
                // their values.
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
        // Positions at or past the adapter count belong to no data row and are ignored.
        if(position<adapter.getCount()){
            UserBillGoldRsp.Info item = (UserBillGoldRsp.Info) adapter.getItem(position);
            // A detail screen opens only when shop is non-empty and is neither "-1" nor "-2"; the
            // item itself is handed over as a Serializable.
            if(!TextUtils.isEmpty(item.shop) && !item.shop.equals("-1") && !item.shop.equals("-2")){
                AppUtils.startActivityWithData(getActivity(), UserBillGoldDetailActivity.class, new Serializable[]{item});
            }
        }
    }

}
