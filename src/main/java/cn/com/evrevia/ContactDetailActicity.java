/*
 * Shows one contact's details for the name and number passed in the launching intent.
 * initDetailInfo asks ContactManager whether the person is unknown and loads a ContactDetailInfo,
 * then fills the header, sets up a two-page pager (call log at 0, details at 1) and builds an
 * ActionPopupMenu whose items depend on that unknown flag and on whether any call log exists for
 * the contact's numbers. Menu callbacks dispatch by index to share, star, edit, delete-contact and
 * delete-call-log flows. The activity is registered on the EventHub bus between onCreate and
 * onDestroy: it posts sticky-layout touches there and reloads details when an IntentResultEvent
 * arrives. mName, mNumber, mDetailInfo and mIsUnknownPerson are filled by onCreate and
 * initDetailInfo and read by the public getters and menu builders, so those must not be used
 * before initDetailInfo has run.
 */
package cn.com.evrevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.adapter.ContactPagerAdapter;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.contact.ContactDetailInfo;
import cn.com.evrevia.contact.EmailInfo;
import cn.com.evrevia.contact.PhoneInfo2;
import cn.com.evrevia.dao.SimContactDao;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.popmenu.EGListPopMenu;
import cn.com.evrevia.popmenu.EGListPopMenu.SimpleItem;
import cn.com.evrevia.popmenu.EGMultiListPopMenu;
import cn.com.evrevia.popmenu.EGMultiListPopMenu.SimpleMultiItem;
import cn.com.evrevia.sim.SimCardManager;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.view.StickyLayout;
import cn.com.evrevia.view.XYViewPager;
import cn.com.evrevia.viewholder.ActionPopupMenu;

import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明 联系人详情界面
 */
public class ContactDetailActicity extends Base1Activity implements ViewPager.OnPageChangeListener, ActionPopupMenu.ActionMenuListener {

    /**
     * Pager page indexes used by switchTab, onClick and checkHasCallog; onMenuClick compares
     * getCurrentItem with the literals 0 and 1, so those must stay in step with these values.
     */
    private static final int TAB_CALL = 0;
    private static final int TAB_DETAIL = 1;

    // View
    @ViewInject(R.id.backImage)
    private ImageView mBackImage;
    @ViewInject(R.id.stickyLayout)
    private StickyLayout mStickyLayout;
    @ViewInject(R.id.photoImage)
    private ImageView mPhotoImage;
    @ViewInject(R.id.nameWordText)
    private TextView mNameWordText;
    @ViewInject(R.id.nameText)
    private TextView mNameText;
    @ViewInject(R.id.companyText)
    private TextView mCompanyText;
    @ViewInject(R.id.viewPager)
    private XYViewPager mViewPager;

    /**
     * Not injected: it is created in initDetailInfo and stays null until then, which is why
     * onBackPressed and onEventMainThread test it for null.
     */
    private ActionPopupMenu mActionMenuHolder;

    @ViewInject(R.id.tabRootLayout)
    private View mTabRootLayout;
    @ViewInject(R.id.tabCallLogItemText)
    private TextView mTabCallLogItemText;
    @ViewInject(R.id.tabDetailItemText)
    private TextView mTabDetailItemText;

    // Data
    private ContactManager mContactManager; // 联系人管理器
    private CallLogManager mCallManager; // 通话记录管理器

    private String mName; // 联系人姓名
    private String mNumber; // 联系人号码
    /**
     * Never null once initDetailInfo has run, because a fallback built from the name and number
     * replaces a missing lookup result.
     */
    private ContactDetailInfo mDetailInfo; // 联系人详情

    /**
     * Returned by the sticky layout's give-up callback; only changed through the public
     * canStickyGiveUp.
     */
    private boolean mCanStickyGiveUp = false; // 粘性布局是否不处理touch事件
    private boolean mIsUnknownPerson = false; // 是否是未知联系人
    /**
     * Tag of the launching flow; onBackPressed uses it to decide whether back returns to
     * HomeTabActivity instead of the previous screen.
     */
    private String mIntentTag;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mIntentTag = getIntent().getStringExtra("INTENT_TAG_KEY");
        setContentView(R.layout.activity_contact_detail1);
        // Fills the @ViewInject fields and binds the @OnClick handler, so it must come after
        // setContentView and before accessTitleBar or any other view access.
        ViewUtils.inject(this);
        accessTitleBar();
        // Lets onEventMainThread receive results; paired with the unregister in onDestroy so the
        // bus drops this activity when it is destroyed.
        EventHub.getInstance().getEventBus().register(this);

        mName = getIntent().getStringExtra("NAME_KEY");
        mNumber = getIntent().getStringExtra("NUMBER_KEY");
        mCallManager = CallLogManager.getInstance();
        mContactManager = ContactManager.getInstance();

        // Does not depend on contact data, so it is attached before initDetailInfo, which may be
        // deferred below.
        initStickyLayout();

        // On the first run, when CONTACT_REGISTER_STATE is not yet stored, the flag is saved and
        // loading is put off by 200 ms; later runs load at once. Until the load runs, mDetailInfo
        // and mActionMenuHolder are still null.
        if(!PrefsUtil2.getBoolean3("CONTACT_REGISTER_STATE")){
            PrefsUtil2.putBoolean("CONTACT_REGISTER_STATE",true);
            // A Handler created in onCreate is bound to the main looper, so the deferred
            // initDetailInfo also runs on the main thread and may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDetailInfo();
                }
            },200);
        }else{
            initDetailInfo();
        }

    }

    private void accessTitleBar(){
        // Only when the permission-settings check passes and mUseImmerse is on do the back image,
        // name and initial-letter views get the v19 top margins; each requestLayout makes the
        // changed margin take effect.
        if (PermissionSettingsUtil.isPermissionSupported()&&mUseImmerse) {

            ((RelativeLayout.LayoutParams)mBackImage.getLayoutParams()).topMargin  = (int) getResources().getDimension(
                    R.dimen.cd_backimage_margin_top_v19);
            mBackImage.requestLayout();//也可以刷新当前的布局来达到效果

            ((RelativeLayout.LayoutParams)mNameText.getLayoutParams()).topMargin  = (int) getResources().getDimension(
                    R.dimen.cd_nametext_margin_top_v19);
            mNameText.requestLayout();//也可以刷新当前的布局来达到效果

            ((RelativeLayout.LayoutParams)mNameWordText.getLayoutParams()).topMargin  = (int) getResources().getDimension(
                    R.dimen.cd_namewordtext_margin_top_v19);
            mNameWordText.requestLayout();//也可以刷新当前的布局来达到效果

        }
    }

    @Override
    protected void onDestroy() {
        EventHub.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * 获取所有的号码
     * @param detailInfo
     * @return 如果没有，则返回当前号码
     */
    private String[] getAllNumbers(ContactDetailInfo detailInfo) {
        // Every caller passes mDetailInfo. With no phone list the result is the single number from
        // the intent, e.g. {mNumber} for an unknown caller; otherwise it holds each phoneList
        // number in order, so a contact with two phones gives a two-element array.
        String[] numbers;
        if(detailInfo == null|| EmptyUtils.isEmpty(mDetailInfo.phoneList)){
            numbers = new String[] { mNumber };
        }else{
            numbers = new String[mDetailInfo.phoneList.size()];
            for(int i=0;i<numbers.length;i++){
                numbers[i] = mDetailInfo.phoneList.get(i).number;
            }

        }
        return numbers;
    }

    private void initDetailInfo() {
        // 设置未知联系人属性
        mIsUnknownPerson = mContactManager.isUnknownContact(mName, mNumber);
        Logger2.getInstance().log("initDetailInfo mIsUnknownPerson:" + mIsUnknownPerson);

        // 设置联系人详情属性
        mDetailInfo = mContactManager.getContactDetail(mName,
                mNumber);
        Logger2.getInstance().log("ContactDetailInfo name:" + mName + " number:" + mNumber
                + "  info:" + mDetailInfo);
        // When the screen was opened with only a number, the stored display name is adopted, so
        // later name-based calls (photo, starring, deletion) use it.
        if (EmptyUtils.isEmpty(mName) && mDetailInfo != null
                && mDetailInfo.structuredName != null) {
            mName = mDetailInfo.structuredName.displayName;
        }
        // From here on mDetailInfo is non-null, so the later null tests in this method always
        // pass.
        if (mDetailInfo == null) {
            mDetailInfo = new ContactDetailInfo(this, mName, mNumber);
        }

        // 设置布局
        if (mIsUnknownPerson) {
            // Unknown person: fixed label, no initial letter or company, tab bar hidden, and no
            // page-change listener, so switchTab never runs for this case.
            mNameText.setText("陌生联系人");
            mNameWordText.setVisibility(View.GONE);
            mCompanyText.setVisibility(View.GONE);

            mTabRootLayout.setVisibility(View.INVISIBLE);
            mViewPager.setAdapter(new ContactPagerAdapter(
                    getSupportFragmentManager(), true));
            mActionMenuHolder = new ActionPopupMenu(this,
                    getUnknownMenuList(), getCallMenuList(),
                    getUnknownMoreMenuList());
        } else {
            // Falls back to the number when there is no name; the same text feeds the
            // initial-letter avatar below.
            String name = !EmptyUtils.isEmpty(mName) ? mName : mNumber;
            mNameText.setText(name);
            // Without photo bytes the last character of the shown text becomes the avatar letter,
            // e.g. "Alice" shows "e"; an empty text shows nothing.
            if (mDetailInfo == null || mDetailInfo.photo == null||mDetailInfo.photo.photo == null) {
                mNameWordText.setVisibility(View.VISIBLE);
                mNameWordText
                        .setText(EmptyUtils.isEmpty(name) ? "" : name.substring(name
                                .length() - 1));
            } else {
                mNameWordText.setVisibility(View.GONE);
            }
            if (mDetailInfo != null && mDetailInfo.photo != null&&mDetailInfo.photo.photo != null) {
                // The photo cached by ContactManager under the name is tried first; the stored
                // photo bytes are decoded only when that returns null.
                Bitmap bitmap = mContactManager.getContactPhoto(mName);
                if(bitmap==null){
                    bitmap = BitmapDecoder.decodeByteArray(mDetailInfo.photo.photo);
                }
                mPhotoImage.setImageBitmap(bitmap);
                Logger2.getInstance().log(
                        "onPhotoReady detail bitmap:" + bitmap.getWidth() + "."
                                + bitmap.getHeight());
            }
            if (mDetailInfo != null && mDetailInfo.organization != null
                    && !EmptyUtils.isEmpty(mDetailInfo.organization.company)) {
                mCompanyText.setVisibility(View.VISIBLE);
                mCompanyText.setText(mDetailInfo.organization.company);
            } else {
                mCompanyText.setVisibility(View.GONE);
            }

            mTabRootLayout.setVisibility(View.VISIBLE);
            // Known contact: the page-change listener keeps the tab highlight in step, and the
            // pager opens on the detail page without animation.
            mViewPager.setAdapter(new ContactPagerAdapter(
                    getSupportFragmentManager(), false));
            mViewPager.setOnPageChangeListener(this);
            mViewPager.setCurrentItem(1, false);
            mActionMenuHolder = new ActionPopupMenu(this,
                    getNormalMenuList(), getCallMenuList(),
                    getNormalMoreMenuList());
        }
        // Set for both branches, so onMenuClick and onMoreMenuClick receive every menu tap.
        mActionMenuHolder.setListener(this);

        // May hide the tab bar, lock the pager on the detail page and rebuild the more list, so it
        // must follow creation of mActionMenuHolder.
        checkHasCallog();

        mStickyLayout.setOnStickyScrollListener(new StickyLayout.OnStickyScrollListener() {

            @Override
            public void onStickyScroll(float alpha) {
                // Photo opacity is half of the sticky alpha plus 0.5: alpha 0 gives 0.5, alpha 1
                // gives full opacity.
                com.nineoldandroids.view.ViewHelper.setAlpha(mPhotoImage, 0.5f + alpha / 2);
            }
        });
    }

    /**
     * 检查是否有通话记录，如果没有，默认选中详情页
     */
    public void checkHasCallog() {
        // No call log for any of the numbers: the tab bar is hidden, swiping is turned off and the
        // pager moves to the detail page. Otherwise the tab bar is shown only for known contacts
        // (unknown ones keep it INVISIBLE) and swiping is turned on. The more list is rebuilt in
        // both cases because its delete-call-log entry depends on this same check.
        if (!mCallManager.hasCallLogByNumbers(getAllNumbers(mDetailInfo))) {
            mTabRootLayout.setVisibility(View.INVISIBLE);
            mViewPager.setTouchEnable(false);
            mViewPager.setCurrentItem(TAB_DETAIL, true);
            Logger2.getInstance().log("checkHashasCallog false");
        } else {
            if (!mIsUnknownPerson) {
                mTabRootLayout.setVisibility(View.VISIBLE);
            }
            mViewPager.setTouchEnable(true);
            Logger2.getInstance().log("checkHashasCallog true");
        }
        mActionMenuHolder
                .setMoreList(mIsUnknownPerson ? getUnknownMoreMenuList()
                        : getNormalMoreMenuList());
    }

    /**
     * 初始化 粘性布局
     */
    private void initStickyLayout() {
        mStickyLayout
                .setOnGiveUpTouchEventListener(new StickyLayout.OnGiveUpTouchEventListener() {

                    @Override
                    public boolean giveUpTouchEvent(MotionEvent event) {
                        // Every touch the sticky layout sees is posted to EventHub together with
                        // the current page index, whatever the return value; the return only tells
                        // the layout whether to give the touch up.
                        EventHub.getInstance()
                                .getEventBus()
                                .post( new EventHub.TouchEvent(mViewPager
                                        .getCurrentItem(), event));
                        return mCanStickyGiveUp;
                    }
                });
    }

    /**
     * 是否可以粘性布局放弃
     *
     * @param isCan
     */
    public void canStickyGiveUp(boolean isCan) {
        mCanStickyGiveUp = isCan;
    }

    /**
     * 获取当前item
     *
     * @return
     */
    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * 获取联系人名字
     *
     * @return
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取联系人号码
     *
     * @return
     */
    public String getNumber() {
        return mNumber;
    }

    /**
     * 是否是未知联系人
     *
     * @return
     */
    public boolean isUnknownPerson() {
        return mIsUnknownPerson;
    }

    /**
     * 获取联系人详情
     *
     * @return
     */
    public ContactDetailInfo getContactDetailInfo() {
        return mDetailInfo;
    }

    /**
     * 获取未知联系人悬浮菜单项
     *
     * @return
     */
    private List<SimpleItem> getUnknownMenuList() {
        // For unknown contacts onMenuClick acts only on index 0, which opens the add-contact
        // choice.
        List<SimpleItem> list = new ArrayList<SimpleItem>();
        list.add(new SimpleItem(0, "新建联系人", false));
        list.add(new SimpleItem(0, "更多", false));
        return list;
    }

    /**
     * 获取未知联系人更多菜单项
     *
     * @return
     */
    private List<SimpleItem> getUnknownMoreMenuList() {
        // Position 0 shares the number; position 1, deleting call logs, exists only when a call
        // log is found, matching case 1 of onMoreMenuClick.
        List<SimpleItem> list = new ArrayList<SimpleItem>();
        list.add(new SimpleItem(0, "发送", false));
        if (mCallManager.hasCallLogByNumbers(getAllNumbers(mDetailInfo))) {
            list.add(new SimpleItem(0, "删除通话记录", false));
        }
        return list;
    }

    /**
     * 获取普通联系人悬浮菜单项
     *
     * @return
     */
    private List<SimpleItem> getNormalMenuList() {
        // Indexes match onMenuClick: 0 send (or delete call logs while the call page shows), 1
        // star, 2 edit. The star item's flag carries the current starred state.
        List<SimpleItem> list = new ArrayList<SimpleItem>();
        list.add(new SimpleItem(R.drawable.cd_action_send_selector,
                "发送", false));
        list.add(new SimpleItem(0, "收藏",
                mContactManager.isStarredContact(mName)));
        list.add(new SimpleItem(0,"编辑",false));
        list.add(new SimpleItem(0, "更多", false));
        return list;
    }

    /**
     * 获取普通联系人更多菜单项
     *
     * @return
     */
    private List<SimpleItem> getNormalMoreMenuList() {
        List<SimpleItem> list = new ArrayList<SimpleItem>();
        // Position 0 deletes the contact; position 1, deleting call logs, is added only when a
        // call log exists, matching onMoreMenuClick.
        list.add(new SimpleItem(0, "删除联系人", false));
        if (mCallManager.hasCallLogByNumbers(getAllNumbers(mDetailInfo))) {
            list.add(new SimpleItem(0, "删除通话记录", false));
        }
        return list;
    }

    /**
     * 获取通话记录菜单项
     *
     * @return
     */
    private List<SimpleItem> getCallMenuList() {
        List<SimpleItem> list = new ArrayList<SimpleItem>();
        list.add(new SimpleItem(R.drawable.cd_action_delete_selector, "删除通话记录", false));
        return list;
    }

    /**
     * 显示未知联系人添加对话框
     */
    private void showAddContactDialog() {
        // Position 0 opens ContactAddActivity to create a contact, position 1 opens
        // ContactSelectActivity to attach the number to an existing one; both pass name, number
        // and a tag naming the flow.
        List<SimpleItem> list = new ArrayList<SimpleItem>();
        list.add(new SimpleItem(0, "新建联系人", false));
        list.add(new SimpleItem(0, "添加到联系人", false));
        new EGListPopMenu(this).setTitle("陌生联系人").setItems(list)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position == 0) {
                            Intent intent = new Intent(ContactDetailActicity.this, ContactAddActivity.class);
                            intent.putExtra("NAME_KEY",mName);
                            intent.putExtra("NUMBER_KEY",mNumber);
                            intent.putExtra("INTENT_TAG_KEY", "UNKNOWN_PERSON_TAG");
                            startActivity(intent);
                        } else if (position == 1) {
                            Intent intent = new Intent(ContactDetailActicity.this, ContactSelectActivity.class);
                            intent.putExtra("NAME_KEY",mName);
                            intent.putExtra("NUMBER_KEY",mNumber);
                            intent.putExtra("INTENT_TAG_KEY", "ADDTO_PERSON_TAG");
                            startActivity(intent);
                        }

                    }
                }).show();
    }

    private void switchTab(int index) {
        // Only changes which tab text is selected; the pager position is moved elsewhere.
        switch (index) {
            case TAB_CALL:
                mTabCallLogItemText.setSelected(true);
                mTabDetailItemText.setSelected(false);
                break;
            case TAB_DETAIL:
                mTabCallLogItemText.setSelected(false);
                mTabDetailItemText.setSelected(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onMenuClick(int index, View view) {
        Logger2.getInstance().log("onMenuClick:" + index + "  mIsUnknownPerson:" + mIsUnknownPerson);
        if (mIsUnknownPerson) {
        	switch (index) {
            case 0:
                showAddContactDialog();
                break;
            default:
                break;
            }
        } else {
            switch (index) {
                case 0:
                    // Index 0 depends on the visible page: on the call-log page it asks to delete
                    // call logs, on the detail page it opens the card editor for sending.
                    if (mViewPager.getCurrentItem() == 0) {
                        showDeleteCallogDialog();
                    } else if(mViewPager.getCurrentItem() == 1) {
                        showEditInfoDialog();
                    }
                    break;
                case 1:
                    // Stores CONTACT_EDIT_STATE once; the delete-contact confirmation sets the
                    // same flag.
                    if(!PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE")){
                        PrefsUtil2.putBoolean("CONTACT_EDIT_STATE",true);
                    }
                    //无权限收藏到sim的联系人
                    if(!mContactManager.hasContactsSafely()){
                        if(SimCardManager.getInstance().isSimReady()){
                            ToastUtil.show(this, "无法收藏SIM卡联系人");
                            break;
                        }
                    }
                    // isNotCollected is used as the new starred value, so an unstarred contact
                    // becomes starred and a starred one is unstarred.
                    mContactManager.setStarred(mName, mActionMenuHolder.isNotCollected());
                    break;
                case 2:
                    Intent intent = new Intent(this, ContactAddActivity.class);
                    // Editing opens ContactSimAddActivity instead when hasContactsSafely is false;
                    // the extras are the same either way.
                    if(!mContactManager.hasContactsSafely()){
                        intent = new Intent(this, ContactSimAddActivity.class);
                    }
                    intent.putExtra("NAME_KEY",mName);
                    intent.putExtra("NUMBER_KEY",mNumber);
                    intent.putExtra("INTENT_TAG_KEY", "NORMAL_PERSON_TAG");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
    private void showEditInfoDialog() {
    	// Builds checkable rows: display name, each phone with its label and each email with the
    	// label for its type start checked; company and title are added unchecked, and only when
    	// non-empty.
    	List<cn.com.evrevia.popmenu.EGMultiListPopMenu.SimpleMultiItem> itemList = new ArrayList<cn.com.evrevia.popmenu.EGMultiListPopMenu.SimpleMultiItem>();
    	if(mDetailInfo != null){
    		if(mDetailInfo.structuredName != null){
	    		itemList.add(new EGMultiListPopMenu.SimpleMultiItem(
	    				R.drawable.btn_checkbox_off_normal_light, R.drawable.btn_checkbox_on_normal_light, mDetailInfo.structuredName.displayName, "姓名", true));
	    	}
	    	if(!EmptyUtils.isEmpty(mDetailInfo.phoneList)){
	    		for(PhoneInfo2 phoneInfo:mDetailInfo.phoneList){
	    			itemList.add(new EGMultiListPopMenu.SimpleMultiItem(
		    				R.drawable.btn_checkbox_off_normal_light, R.drawable.btn_checkbox_on_normal_light, phoneInfo.number, phoneInfo.label, true));
	    		}
	    		
	    	}
	    	if(!EmptyUtils.isEmpty(mDetailInfo.emailList)){
	    		for(EmailInfo emailInfo:mDetailInfo.emailList){
	    			itemList.add(new EGMultiListPopMenu.SimpleMultiItem(
		    				R.drawable.btn_checkbox_off_normal_light, R.drawable.btn_checkbox_on_normal_light, emailInfo.address, EmailInfo.labelForType(emailInfo.type), true));
	    		}
	    	}
	    	if(mDetailInfo.organization != null){
				if(!EmptyUtils.isEmpty(mDetailInfo.organization.company)){
					itemList.add(new EGMultiListPopMenu.SimpleMultiItem(
		    				R.drawable.btn_checkbox_off_normal_light, R.drawable.btn_checkbox_on_normal_light, mDetailInfo.organization.company, "公司", false));
				}
				if(!EmptyUtils.isEmpty(mDetailInfo.organization.title)){
					itemList.add(new EGMultiListPopMenu.SimpleMultiItem(
		    				R.drawable.btn_checkbox_off_normal_light, R.drawable.btn_checkbox_on_normal_light, mDetailInfo.organization.title, "职位", false));
				}
	    	}
    	}
    	new EGMultiListPopMenu(this).setTitle("发送前编辑联系人名片").setItems(
    			itemList).setRightListener(new EGMultiListPopMenu.ButtonClickListener() {
					
					@Override
					public void onButtonClick(int index, View v, List<SimpleMultiItem> list) {
						Logger2.getInstance().log("onClick:" + list);
						// Each item handed back becomes "[smallText]largeText;" followed by a
						// newline, and the joined text is shared; an empty list shares nothing.
						if(!EmptyUtils.isEmpty(list)){
							String text = "";
							for(SimpleMultiItem item:list){
								text += String.format("[%s]%s;", item.smallText,item.largeText)+"\n";
							}
							Logger2.getInstance().log("onClick text:" + text);
							AppUtils.shareText(ContactDetailActicity.this, "发送", "分享", text);
						}
					}
				}
		).show();
    }

    @Override
    public void onMoreMenuClick(int position, SimpleItem item) {
        // Positions line up with the more lists: unknown contacts share the number as text (0) or
        // delete call logs (1); known contacts confirm deletion (0) or delete call logs (1).
        if (mIsUnknownPerson) {
            switch (position) {
                case 0: {
                    AppUtils.shareText(this, "选择要使用的应用", "", mNumber);
                    break;
                }
                case 1: {
                    showDeleteCallogDialog();
                    break;
                }
                default:
                    break;
            }
        } else {
            switch (position) {
                case 0: {
                    showDeleteComfirmDialog();
                    break;
                }
                case 1: {
                    showDeleteCallogDialog();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 显示删除联系人确认对话框
     */
    private void showDeleteComfirmDialog() {
        // The prompt names the contact, or the number when there is no name.
        new EGConfirmPopMenu(this).setTitle("删除").setContent(
                String.format("确定要删除 “%s” 吗？",
                        !EmptyUtils.isEmpty(mName) ? mName : mNumber))
                .setRightButtonText("删除").setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE")){
                    PrefsUtil2.putBoolean("CONTACT_EDIT_STATE",true);
                }
                //采取异步方式删除
                new Thread(){
                    @Override
                    public void run() {
                        mContactManager.deleteContact(mName,mNumber);
                        HhsContactManager.getInstance().deleteRawContact(mName,mNumber);
                        mCallManager.deleteCallLogByNumbers(getAllNumbers(mDetailInfo));
                        if(!mContactManager.hasContactsSafely()) {
                            SimContactDao.deleteSimContact(mName,mNumber);
                        }
                    }
                }.start();
                ToastUtil.show(getApplicationContext(), "联系人删除成功");
                finish();
            }
        }).show();
    }

    /**
     * 显示删除通话记录对话框
     */
    private void showDeleteCallogDialog() {
        new EGConfirmPopMenu(this).setTitle("确定要删除该联系人的全部通话记录吗？")
                .setLeftButtonText("取消").setRightButtonText("删除")
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!PrefsUtil2.getBoolean3("CALL_DELETE_STATE")){
                            PrefsUtil2.putBoolean("CALL_DELETE_STATE",true);
                        }
                        // Deletion runs asynchronously; an unknown person's screen then closes,
                        // while a known contact's screen stays open.
                        mCallManager.deleteCallLogByNumbersAsync(getAllNumbers(mDetailInfo));
                        ToastUtil.show(getApplicationContext(), "通话记录已删除");
                        
                        if (mIsUnknownPerson) {
                            finish();
                        }
                    }
                }).show();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Scroll position and offset go to the action menu so it can follow the swipe between
        // pages.
        mActionMenuHolder.onMenuScrolled(arg0, arg1, arg2);
    }

    @Override
    public void onPageSelected(int arg0) {
        switchTab(arg0);
    }

    @Override
    public void onBackPressed() {
        // An open action menu is closed first. Otherwise, for the three listed launch tags back
        // starts HomeTabActivity with source "call" and finishes every other activity through
        // MyApplication; any other or missing tag gets the default back behaviour.
        if(mActionMenuHolder!=null&&mActionMenuHolder.isPopped()){
            mActionMenuHolder.popOut();
        }else{
            if(!EmptyUtils.isEmpty(mIntentTag)) {
                if(mIntentTag.equals("EXT_CONTACT_DETAIL_CALL_TAG")||
                        mIntentTag.equals("EXIST_APP_INSERT_TAG")||
                        mIntentTag.equals("EXIST_APP_ADDTO_TAG")) {
                    //启动主activity
                    Intent intent = new Intent(this,HomeTabActivity.class);
                    intent.putExtra("source","call");
                    startActivity(intent);
                    MyApplication.getInstance().finishActivitiesExcept(HomeTabActivity.class);
                }else{
                    super.onBackPressed();
                }
            }else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Tab texts move the pager with the default animated setCurrentItem; the back image and the
     * name both act like the back key, including menu closing and tag routing.
     */
    @OnClick({ R.id.tabCallLogItemText, R.id.tabDetailItemText, R.id.backImage, R.id.nameText })
    public void onClick(View view) {
        if (view == mTabCallLogItemText) {
            mViewPager.setCurrentItem(TAB_CALL);
        } else if (view == mTabDetailItemText) {
            mViewPager.setCurrentItem(TAB_DETAIL);
        } else if (view == mBackImage || view == mNameText) {
            onBackPressed();
        }
    }

    public void onEventMainThread(EventHub.IntentResultEvent result) {
        Logger2.getInstance().log("onEventMainThread result:" + result);
        // Reloads on request code 10004 whatever the result, or on 10005 only with RESULT_OK: the
        // returned NAME_KEY replaces mName, any open menu is closed, and initDetailInfo rebuilds
        // the views, pager and menus for that name.
        if (result.requestCode == 10004 || (result.requestCode == 10005 && result.resultCode == Activity.RESULT_OK)) {
            mName = result.data.getStringExtra("NAME_KEY");
            if(mActionMenuHolder!=null&&mActionMenuHolder.isPopped()){
                mActionMenuHolder.popOut();
            }
            initDetailInfo();
        }
    }
}
