/*
 * Base for list pages hosted by ContactDetailActicity; it reads the contact's name, number and
 * details from the host and chooses which number to dial. It registers with the event bus in
 * onCreate and unregisters in onDestroy, so its onEventMainThread handlers receive touch and
 * activity-result events for its whole lifetime. Both handlers act only when isCurrentItem is
 * true, and the base returns false, so a subclass must override it before it does anything.
 */
package cn.com.evrevia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.evrevia.ContactDetailActicity;
import cn.com.evrevia.R;
import cn.com.evrevia.contact.ContactDetailInfo;
import cn.com.evrevia.contact.PhoneInfo2;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;

import java.io.Serializable;

/**
 * 文件说明：ContactDetailActicity 下的子Fragmnt的基类
 */
public class ContactBaseListFragment extends ListFragment {

    protected UserSession mUserManager;
    protected String mHhsCallNumber;
    protected ContactDetailActicity mActicity;
    protected CallLogManager mCallManager;

    public ContactBaseListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventHub.getInstance().getEventBus().register(this);
        // The cast throws ClassCastException if the fragment is hosted by any other activity, so
        // it must only be used inside ContactDetailActicity.
        mActicity = (ContactDetailActicity) getActivity();
        mCallManager = CallLogManager.getInstance();
        mUserManager = UserSession.getInstance();
        // Computed once at creation; later changes to the host's number or contact details are not
        // reflected here.
        mHhsCallNumber = getFirstNumber();
    }

    public String getName() {
        return mActicity.getName();
    }

    public String getNumber() {
        return mActicity.getNumber();
    }

    public ContactDetailInfo getContactDetailInfo() {
        return mActicity.getContactDetailInfo();
    }

    public boolean isUnknownPerson() {
        return mActicity.isUnknownPerson();
    }

    /**
     * Prefers the host's number when it appears in the phone list, otherwise the first entry of
     * the list. Example: list [A, B] with host number B gives B; host number C gives A. Without
     * details or with an empty list, the host number is returned as is.
     */
    private String getFirstNumber(){
        if(getContactDetailInfo() == null || EmptyUtils.isEmpty(getContactDetailInfo().phoneList)){
            return getNumber();
        }
        for(PhoneInfo2 item : getContactDetailInfo().phoneList){
            if(!EmptyUtils.isEmpty(item.number) && item.number.equals(getNumber())){
                return item.number;
            }
        }
        return getContactDetailInfo().phoneList.get(0).number;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setAddStatesFromChildren(true);
    }

    @Override
    public void onDestroy() {
        EventHub.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    protected boolean isCurrentItem() {
        return false;
    }

    public void onEventMainThread(EventHub.TouchEvent event) {
        // Before the view exists, getView is null and the event is ignored.
        ListView mListView = getView() == null ? null : getListView();
        if (mListView == null || !isCurrentItem()) {
            return;
        }
        int count = mListView.getCount();
        float touchY = event.event.getRawY();
        int offsetY[] = new int[2];
        mListView.getLocationOnScreen(offsetY);
        // A touch above the list's top edge on screen, or an empty list, reports true to the host.
        if (touchY < offsetY[1] || count == 0) {
            mActicity.canStickyGiveUp(true);
        } else {
            int index = mListView.getFirstVisiblePosition();
            // The list counts as at its top only when row 0 is the first visible row and its top
            // is at or below the list's top edge (top >= 0); in every other case, including a
            // missing child view, false is reported.
            if (index == 0) {
                View view = mListView.getChildAt(0);
                if(view==null) {
                    mActicity.canStickyGiveUp(false);
                    return;
                }
                int top = view.getTop();
                if (top >= 0) {
                    mActicity.canStickyGiveUp(true);
                } else {
                    mActicity.canStickyGiveUp(false);
                }
            } else {
                mActicity.canStickyGiveUp(false);
            }
        }
    }
//简单处理，回发拨号
    public void onEventMainThread(EventHub.IntentResultEvent resultEvent){
        // Only the current page reacts, so a single page places the call when request 10003
        // returns RESULT_OK and a number is known.
        if(resultEvent.requestCode == 10003
                && resultEvent.resultCode == Activity.RESULT_OK && isCurrentItem() && !EmptyUtils.isEmpty(mHhsCallNumber))
        {
            AppUtils.makeCall(mActicity, new Serializable[]{mHhsCallNumber,"CONTACT_DETAIL_CALL_KEY"});
        }
    }

}
