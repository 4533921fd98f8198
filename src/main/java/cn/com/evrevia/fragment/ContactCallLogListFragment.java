/*
 * Lists the call log for the contact shown by the host, querying every number in the contact's
 * phone list, or only the host's number, through a loader built by CallLogManager. A content
 * observer on CallContentProvider.aggregationUri asks the host to recheck whether a call log
 * exists and restarts the loader, so new calls show up without reopening the page. For an unknown
 * person, a header row for the number is placed above the list, which shifts list positions by
 * one. Tapping a call row or the header row dials through showSimPickerWithCountDown, and the
 * header row's image starts an SMS.
 */
package cn.com.evrevia.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.evrevia.R;
import cn.com.evrevia.adapter.CallLogAdapter;
import cn.com.evrevia.adapter.SimpleListAdapter;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.model.SimpleListItem;
import cn.com.evrevia.provider.CallContentProvider;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件说明：联系人详情中通话记录列表
 */
public class ContactCallLogListFragment extends ContactBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created with a null cursor; the loader callbacks swap cursors in and out.
     */
    private CallLogAdapter mAdapter;
    private ContentObserver mContentObserver;
    private HeaderViewHolder mHeaderViewHolder;

    public ContactCallLogListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first, since it sets the mActicity that the observer setup uses.
        initContentObserver();
    }

    private void initContentObserver(){
        // new Handler() binds to the looper of the thread running onCreate, so onChange is
        // delivered on that thread.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                mActicity.runOnUiThread(new Runnable() {
                    public void run() {
                        mActicity.checkHasCallog();
                    }
                });
                // getLoaderManager needs the fragment to be attached, so changes that arrive while
                // detached only trigger the host recheck.
                if (isAdded()) {
                    getLoaderManager().restartLoader(0, null, ContactCallLogListFragment.this);
                }
            }
        };
        // notifyForDescendants is true, so changes to any URI below aggregationUri also fire
        // onChange.
        mActicity.getContentResolver().registerContentObserver(CallContentProvider.aggregationUri, true, mContentObserver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added before setListAdapter, because older Android releases accept
        // ListView header views only before an adapter is set.
        if(isUnknownPerson()) {
            initHeaderViewHolder();
        }
        mAdapter = new CallLogAdapter(mActicity,null);
        setListAdapter(mAdapter);
        // Loader id 0 is the same id the observer restarts and onDestroy destroys.
        getLoaderManager().initLoader(0, null, this);
    }

    private void initHeaderViewHolder(){
        List<SimpleListItem> mList = new ArrayList<SimpleListItem>();
        // The header holds exactly one item, built from the host's number, so it is the only row,
        // at index 0.
        mList.add(new SimpleListItem(R.drawable.send_sms_btn,getNumber(),"电话",false));
        mHeaderViewHolder = new HeaderViewHolder(mList);
        getListView().addHeaderView(mHeaderViewHolder.getRootView());
        mHeaderViewHolder.setOnHeaderItemClickListener(new OnHeaderItemClickListener() {

            @Override
            public void onHeaderItem(int index,SimpleListItem item) {
                Logger2.getInstance().log("onHeaderItem :"+index);
                // Index 0 is the only header row; a tap dials the host's number.
                if(index == 0) {
                    CallLogManager.getInstance().showSimPickerWithCountDown(0,mActicity,getNumber(),-1);
                }
            }

            @Override
            public void onHeaderItemChild(int child,int index,SimpleListItem item) {
                 if(index ==0){
                     // A SENDTO intent with an smsto: URI opens an SMS composer addressed to the
                     // item's largeVaule.
                     Intent sendIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"+item.largeVaule));
                     ContactCallLogListFragment.this.startActivity(sendIntent);
                 }
            }
        });
    }


    @Override
    public void onDestroy() {
        // The observer keeps a reference to this fragment, so it is unregistered here to stop
        // callbacks after destruction; the loader is also torn down before super.onDestroy.
        getLoaderManager().destroyLoader(0);
        if (mContentObserver != null) {
            mActicity.getContentResolver().unregisterContentObserver(mContentObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Logger2.getInstance().log("onListItemClick :"+position);
        // For an unknown person the header takes list position 0, so position - 1 maps a tap to
        // its cursor row; a null result is skipped.
        CallsInfo mCallsInfo = mAdapter.getCallsInfo(isUnknownPerson()?position-1:position);
        if(mCallsInfo != null) {
            CallLogManager.getInstance().showSimPickerWithCountDown(0,mActicity,mCallsInfo.number,-1);
        }
    }

    @Override
    protected boolean isCurrentItem() {
        // This page is the host's item 0, and the base-class event handlers check it to decide
        // whether to act.
        return mActicity.getCurrentItem()==0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

        String numberList[];
        // Example: a phone list [A, B] queries {A, B}; missing details or an empty list query only
        // {host number}.
        if(getContactDetailInfo() != null && !EmptyUtils.isEmpty(getContactDetailInfo().phoneList)){
            numberList = new String[getContactDetailInfo().phoneList.size()];
            for(int i=0;i<numberList.length;i++){
                numberList[i] = getContactDetailInfo().phoneList.get(i).number;
            }
        }else {
            numberList = new String[]{getNumber()};
        }
    	 return mCallManager.createCallLogLoader(numberList);
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
   	 mAdapter.swapCursor(arg1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
   	 // The adapter drops its cursor here, so it keeps no reference to data the loader is
   	 // releasing.
   	 mAdapter.swapCursor(null);
    }
    
    /**
     * onHeaderItem reports a tap on a whole row with its index; onHeaderItemChild reports a tap on
     * a view inside a row, where child 0 is the right image.
     */
    public interface OnHeaderItemClickListener {
        void onHeaderItem(int index,SimpleListItem item);
        void onHeaderItemChild(int child,int index,SimpleListItem item);
    }

    /**
     * A non-static inner class because it builds its views with the outer fragment's mActicity.
     */
    public class HeaderViewHolder implements View.OnClickListener{

        private List<SimpleListItem> dataList;
        private LinearLayout rootView;
        private OnHeaderItemClickListener mItemClickListener;
        private List<SimpleListAdapter.ItemViewHolder> itemList;

        public HeaderViewHolder(List<SimpleListItem> list){
            this.dataList = list;
            itemList = new ArrayList<>();
            init();
        }

        /**
         * rootView is created before the empty check, so getRootView returns a layout even when
         * dataList is empty.
         */
        private void init(){
            rootView = new LinearLayout(mActicity);
            rootView.setOrientation(LinearLayout.VERTICAL);
            if(EmptyUtils.isEmpty(dataList)){
                return;
            }
            for(SimpleListItem item : dataList){
                SimpleListAdapter.ItemViewHolder itemViewHolder = new SimpleListAdapter.ItemViewHolder(View.inflate(mActicity, R.layout.adapter_simple_list_item1, null));
                // Each text view is hidden when its value is empty, and the image is hidden when
                // imageRes <= 0.
                itemViewHolder.largeText.setVisibility(EmptyUtils.isEmpty(item.largeVaule)?View.GONE : View.VISIBLE);
                itemViewHolder.largeText.setText(item.largeVaule);
                itemViewHolder.smallText.setVisibility(EmptyUtils.isEmpty(item.smallValue)?View.GONE : View.VISIBLE);
                itemViewHolder.smallText.setText(item.smallValue);
                itemViewHolder.rightText.setVisibility(EmptyUtils.isEmpty(item.rightValue)?View.GONE : View.VISIBLE);
                itemViewHolder.rightText.setText(item.rightValue);
                itemViewHolder.rightImage.setVisibility(item.imageRes<=0?View.GONE:View.VISIBLE);
                itemViewHolder.rightImage.setImageResource(item.imageRes);
                // When childNotClick is true the image gets no listener and is not clickable, so
                // it does not take the tap. indexOf returns the first equal entry, so equal items
                // would share an index.
                itemViewHolder.rightImage.setOnClickListener(item.childNotClick?null:new MyClickListener(0,dataList.indexOf(item),item));
                itemViewHolder.rightImage.setClickable(!item.childNotClick);
                itemViewHolder.rootView.setBackgroundResource(R.drawable.item_selector);
                // Row taps come to onClick below, which works out the row's index from its place
                // in rootView.
                itemViewHolder.rootView.setOnClickListener(this);
                itemList.add(itemViewHolder);
                rootView.addView(itemViewHolder.rootView);
            }
        }

        public View getRootView(){
            return rootView;
        }

        public void setOnHeaderItemClickListener(OnHeaderItemClickListener listener){
            mItemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Rows are added to rootView in dataList order and nothing else is added, so a row's
            // child index equals its position in dataList.
            int index = rootView.indexOfChild(v);
            if(mItemClickListener != null){
                mItemClickListener.onHeaderItem(index,dataList.get(index));
            }
        }

        /**
         * Holds the child id and row position fixed at creation and forwards them with the item on
         * each tap.
         */
        protected class MyClickListener implements View.OnClickListener{

            private int child;
            private int position;
            private SimpleListItem item;

            public MyClickListener(int child,int position,SimpleListItem item){
                this.child = child;
                this.position = position;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                if(mItemClickListener != null){
                    mItemClickListener.onHeaderItemChild(child,position,item);
                }
            }
        }
    }


}
