/*
 * Runs the call tab: a call-log list, a dial field that turns the same list into search results,
 * SIM-aware call buttons, and a batch-delete mode for log entries. Text typed into the dial field
 * reaches searchData through EditTextWatcher. The search first reads the local contact table
 * directly, then falls back to the PHONE_CALLOG_SEARCH loader and then to SIM-card contacts, and
 * each stage replaces mSearchContactCursor on searchContactCursorAdapter. The call log itself
 * comes from loader PHONE_CALLOG, which is restarted whenever the registered content observer sees
 * CallContentProvider.mainUri change. Shared fields tie these callbacks together: query_id records
 * the kind of search behind the visible results, and clickType and phone keep a pending call
 * across a login screen. Event-bus callbacks start the first load when the pager reaches page 0
 * and resume a dial after login.
 */
package cn.com.evrevia.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrevia.AuthorityConfirmActivity;
import cn.com.evrevia.CommonWebViewActivity;
import cn.com.evrevia.ContactAddActivity;
import cn.com.evrevia.ContactSelectActivity;
import cn.com.evrevia.HomeTabActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.ThirdLoginActivity;
import cn.com.evrevia.adapter.ClickableArrayAdapter;
import cn.com.evrevia.adapter.CallLogAdapter2;
import cn.com.evrevia.adapter.ContactSearchAdapter;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.callback.KeyUpListener;
import cn.com.evrevia.callback.contacts.PhoneColumns;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.dao.ComonHelper;
import cn.com.evrevia.image.BitmapUtil;
import cn.com.evrevia.key.KeyboardHelper;
import cn.com.evrevia.task.BaseAsyncTask;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.sim.SimCardInfo;
import cn.com.evrevia.sim.SimCardManager;
import cn.com.evrevia.model.SimContactInfo;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.popmenu.EGListPopMenu;
import cn.com.evrevia.popmenu.EGListPopMenu.SimpleItem;
import cn.com.evrevia.provider.CallContentProvider;
import cn.com.evrevia.toast.CharacterParser;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.CursorUtil;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.IdParser;
import cn.com.evrevia.util.ListViewUtil;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.RomUtil;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.util.VersionUtil;
import cn.com.evrevia.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that is its own loader callback, click and item-click listener for the list and
 * buttons, child-click listener for adapter rows, and key-up listener so the back key can leave
 * batch-delete mode.
 */
public class HomeTabCallFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ClickableArrayAdapter.OnChildClickListener,
        KeyUpListener
{
    private static final String TAG = "HomeTabCallFragment";

    /**
     * Loader ids, which are also stored in query_id and handed to the search adapter as its query
     * type; onCreateLoader builds no loader for PHONE_CONTACT_SEARCH, which only marks results
     * read straight from the contact table by queryContact.
     */
    public static final int PHONE_CALLOG = 0;

    public static final int PHONE_CONTACT_SEARCH = 1;

    public static final int PHONE_CALLOG_SEARCH = 2;

    public static final int PHONE_SIM_SEARCH = 3;

    private CallLogManager mCallManager;

    private CallLogAdapter2 mHomeCalllogCursorAdapter;

    private ViewPager mViewPager;

    private ViewGroup mCallLoadingLayout;

    private View noneCalllogLinear;

    private View noneCallLogTV;

    private HomeTabActivity mActivity;

    private LinearLayout homeCallEditLayout;

    private ClearEditText dialDisplayCopyTextView;

    private LinearLayout dialToolbarLinear;

    private ImageButton dialCloseButton;

    private ImageButton dialDelButton;

    private View keyBoardView;

    private ContactSearchAdapter searchContactCursorAdapter;

    private ViewGroup superRootView;

    private String mSearchTerm;

    private Cursor mSearchContactCursor;

    /**
     * Mirrors the visibility of homeCallEditLayout so showHomeCallEditLayout can ignore calls that
     * would not change anything.
     */
    private boolean isCallEditShow = false;

    /**
     * Set true by openDial and false by closeDial; in this class it is only written to the debug
     * log.
     */
    private boolean dialIsShow = true;

    private KeyboardHelper mKeyboardUtil;

    /**
     * Always rebuilt by updateSearchAdapter to hold exactly one element, the current mSearchTerm,
     * which the adapter uses to highlight matches.
     */
    private List<String> matchSearchList = new ArrayList<String>();

    private ListView outgoingListView;

    private CharacterParser mCharacterParser;

    private ContentObserver mCallLogContentObserver;

    /**
     * Starts at -1 and is then set by onCreateLoader to the id of the loader it builds, or by
     * queryContact to PHONE_CONTACT_SEARCH. The scroll listener reads it to decide whether closing
     * the keypad should also clear the field.
     */
    private int query_id = -1;

    /**
     * Ensures the observer and loader setup in the registered branch of the page-change handler
     * runs only once per fragment instance.
     */
    private boolean mIsInitRegister = false;

    /**
     * Set when the user taps the empty-log hint to open permission settings. onResume consumes it
     * to resync data if the list is still empty on return.
     */
    private boolean mIsGotoPermissonSetting = false;

    /**
     * Call type of the pending call, written by accessCallPhone and read back by the login-result
     * event handler together with phone.
     */
    private int clickType;

    private String phone;

    /**
     * True while the log list is in multi-select delete mode. It changes how row clicks, child
     * clicks, the bottom bar and the back key behave.
     */
    private boolean isBatchDelete = false;

    /**
     * Together with mCallSettingNumber and mCallSettingIndex, holds a SIM call that was postponed
     * while the user visited system settings; onResume places it once.
     */
    private boolean mIsCallSetting = false;

    private String mCallSettingNumber = "";

    private int mCallSettingIndex;

	private View bottomLinear;

	private TextView bottomText;
	
	private ImageView bottomImage;

	private String dialNumber;

	/**
	 * Exactly one of these three layouts is shown, chosen by initSimCallView from the count of
	 * valid SIM cards.
	 */
	private View mSimCallOneLayout;
	private View mSimCallTwoLayout;
	private View mSimCallThreeLayou;
	
	private Button mSimCallOne0Button;
	
	private Button mSimCallTwo0Button;
	private Button mSimCallTwo1Button;
	
	private Button mSimCallThree0Button;
	private Button mSimCallThree1Button;
	private Button mSimCallThree2Button;
	/**
	 * Wall-clock start of the current visible stay on the call tab, in milliseconds; 0 means no
	 * stay is being timed.
	 */
	private long mMainGroupStart = 0;

	/**
	 * The SIM-contact filtering task currently running; starting a new one cancels the previous
	 * one.
	 */
	private BaseAsyncTask<Cursor, Integer, Cursor> mMockTask;
    
    /**
     * The adapters are created with null cursors so onCreateView can attach them before any data
     * arrives. registerSticky also delivers an already-posted sticky event, so a page change
     * posted before this fragment existed still reaches onEventMainThread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host must be a HomeTabActivity; any other activity makes this cast throw.
        mActivity = (HomeTabActivity) getActivity();
        Logger2.getInstance().debug("onCreate");
        mCallManager = CallLogManager.getInstance();
        mCharacterParser = CharacterParser.getInstance();
        mHomeCalllogCursorAdapter = new CallLogAdapter2(getActivity(), null);
        searchContactCursorAdapter = new ContactSearchAdapter(this, null);
        EventHub.getInstance().getEventBus().registerSticky(this);
    }

    /**
     * Registers one observer for the call provider URI, including its descendant URIs. The early
     * return keeps repeated calls from registering a second observer.
     */
    private void initContentResolver()
    {
        Logger2.getInstance().debug("initContentResolver start");
        if (mCallLogContentObserver != null)
        {
            return;
        }
        mCallLogContentObserver = new ContentObserver(new Handler())
        {
            @Override
            public void onChange(boolean selfChange)
            {
                Logger2.getInstance().debug("onChange selfChange:" + selfChange);
                try
				{
					// Loader and adapter work is posted to the main thread. isAdded stops it from
					// touching the LoaderManager after the fragment has been detached.
					HomeTabCallFragment.this.mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (isAdded())
							{
								// Restarting rather than initialising forces a fresh query, so
								// rows inserted or deleted in the provider appear in the list.
								HomeTabCallFragment.this.getLoaderManager().restartLoader(PHONE_CALLOG, getArguments(), HomeTabCallFragment.this);
								// An active search is re-run so its results also reflect the
								// change, for example a number whose log entries were just
								// deleted.
								if (!EmptyUtils.isEmpty(mSearchTerm))
								{
									queryContact();
								}
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
            }
        };
        ContentResolver resolver = getActivity().getContentResolver();
        resolver.registerContentObserver(CallContentProvider.mainUri, true, mCallLogContentObserver);
    }

    /**
     * The dial field, keypad, toolbar, edit layout and bottom delete bar are looked up in the
     * activity's root layout, not in this fragment's view. If getRootLayout returns null, all of
     * those fields stay null; openDial, closeDial and showHomeCallEditLayout are the methods that
     * check for that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {

        // Inflated without a parent, so the root's layout params are not taken from the container.
        View view = inflater.inflate(R.layout.activity_hometab_call, null);
        mCallLoadingLayout = (ViewGroup) view.findViewById(R.id.mCallLoadingLayout);
        noneCalllogLinear = view.findViewById(R.id.activity_home_where_none_calllog_linear);
        outgoingListView = (ListView) view.findViewById(R.id.activity_home_middle_listview);
        outgoingListView.setAdapter(mHomeCalllogCursorAdapter);
        mHomeCalllogCursorAdapter.setItemClickListener(this);
        noneCallLogTV = view.findViewById(R.id.activity_home_where_none_calllog_tv);

        outgoingListView.setOnItemClickListener(this);
        outgoingListView.setOnItemLongClickListener(this);
        noneCallLogTV.setOnClickListener(this);
        superRootView = mActivity.getRootLayout();
        if (superRootView != null)
        {
            mViewPager = (ViewPager) superRootView.findViewById(R.id.activity_home_tab_viewpager);
            homeCallEditLayout = (LinearLayout) superRootView.findViewById(R.id.homeCallLogEditLayout);

            dialDisplayCopyTextView = (ClearEditText) superRootView.findViewById(R.id.dial_layout_display_copytextview);
            dialDisplayCopyTextView.setClearDrawableResource(R.drawable.dialer_digits_clear_btn);
            // This watcher is what switches the list between the call log and search results as
            // digits are typed or cleared.
            dialDisplayCopyTextView.addTextChangedListener(new EditTextWatcher(dialDisplayCopyTextView));
            
            
            bottomLinear = superRootView.findViewById(R.id.mBottomDeleteLayout);
            
            bottomText = (TextView) superRootView.findViewById(R.id.activity_hometab_bottom_delete_text);
            
            bottomImage = (ImageView)superRootView.findViewById(R.id.activity_hometab_bottom_delete_icon);
            
            
     
            
            bottomLinear.setOnClickListener(this);

            dialToolbarLinear = (LinearLayout) superRootView.findViewById(R.id.dial_layout_toolbar);

            dialCloseButton = (ImageButton) superRootView.findViewById(R.id.dial_layout_close);

            mSimCallOne0Button = (Button) superRootView.findViewById(R.id.mSimCallOne0Button);
            
            dialDelButton = (ImageButton) superRootView.findViewById(R.id.dial_layout_del);
            keyBoardView = superRootView.findViewById(R.id.dial_layout_keyboard_view);
            
            mSimCallOneLayout = (View) superRootView.findViewById(R.id.mSimCallOneLayout);
            mSimCallTwoLayout = (View) superRootView.findViewById(R.id.mSimCallTwoLayout);
            mSimCallThreeLayou = (View) superRootView.findViewById(R.id.mSimCallThreeLayout);
            
            mSimCallTwo0Button = (Button) superRootView.findViewById(R.id.mSimCallTwo0Button);
            mSimCallTwo1Button = (Button) superRootView.findViewById(R.id.mSimCallTwo1Button);
            
            mSimCallThree0Button = (Button) superRootView.findViewById(R.id.mSimCallThree0Button);
            mSimCallThree1Button = (Button) superRootView.findViewById(R.id.mSimCallThree1Button);
            mSimCallThree2Button = (Button) superRootView.findViewById(R.id.mSimCallThree2Button);
            

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Keep the system soft keyboard away from the dial field; the app shows its own keypad
            if (android.os.Build.VERSION.SDK_INT <= 10)
            {
                // On API level 10 and below, a null input type stops the field from raising the
                // system keyboard.
                dialDisplayCopyTextView.setInputType(android.text.InputType.TYPE_NULL);
            }
            else
            {
                try
                {

                    // The method is looked up and invoked by reflection. If the lookup or
                    // invocation fails, the exception is only printed and the field keeps its
                    // default focus behaviour.
                    Method setShowSoftInputOnFocus = dialDisplayCopyTextView.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
                    setShowSoftInputOnFocus.setAccessible(true);
                    setShowSoftInputOnFocus.invoke(dialDisplayCopyTextView, false);
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            mKeyboardUtil = new KeyboardHelper(getActivity(), keyBoardView, dialDisplayCopyTextView);

            // Any touch shows the in-app keypad, opens the toolbar with its slide-in animation and
            // shows the caret. Returning false lets the EditText still handle the touch itself,
            // for example to place the cursor.
            dialDisplayCopyTextView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    mKeyboardUtil.show();
                    openDial(null, true);
                    dialDisplayCopyTextView.setCursorVisible(true);
                    return false;
                }
            });

            dialCloseButton.setOnClickListener(this);
            dialDelButton.setOnClickListener(this);

            outgoingListView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Starting a scroll or fling hides the keypad. The field is cleared only while
                    // the call log is showing (query_id is PHONE_CALLOG), so scrolling through
                    // search results keeps the typed term.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    {
                        closeDial(true, (query_id == PHONE_CALLOG));
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                }
            });
            // The loading overlay is shown here and faded out by onLoadFinished once the first
            // call-log load arrives.
            initSimCallView();
            showCallLoadingLayout(true);
            initHeadSelectView();
        }
        return view;
    }

    /**
     * Showing is immediate. Hiding runs a 250 ms fade and sets GONE only when it ends, and it is
     * skipped when the overlay is already GONE, so later reloads do not flash it again.
     */
    private void showCallLoadingLayout(boolean isShow)
    {
        if (isShow)
        {
            mCallLoadingLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            if (mCallLoadingLayout.getVisibility() != View.GONE)
            {
                // Forced to VISIBLE so the fade always starts from a shown view, even if the
                // overlay had been left INVISIBLE.
                mCallLoadingLayout.setVisibility(View.VISIBLE);
                AnimationHelper.fadeOut(mCallLoadingLayout, 250, new AnimationHelper.AnimatorEndListener()
                {

                    @Override
                    public void onAnimEnd(com.nineoldandroids.animation.Animator animator)
                    {
                        mCallLoadingLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    private void initSimCallView()
    {
        // Valid SIM cards are read on a worker thread, and only the view changes are posted back
        // to the main thread.
        new Thread()
        {
        	@Override
			public void run() 
        	{
        	   SimCardManager simManager = SimCardManager.getInstance();
        	   final List<SimCardInfo> simCardList = simManager.getValidSimCards();
        	   
        	   
        	   mActivity.runOnUiThread(new Runnable()
		        {
					@Override
					public void run() 
					{
						  // The layout follows the card count. With 0 cards only the app-call
						  // button shows. With 1 card there are two buttons, the second labelled
						  // with that card's operator. With 2 cards there are three buttons,
						  // labelled with the operators of cards 0 and 1. Any other count falls
						  // back to the single-button layout.
						  switch (simCardList.size()) 
			              {
					         case 0:
					          	mSimCallOneLayout.setVisibility(View.VISIBLE);
					            mSimCallTwoLayout.setVisibility(View.GONE);
					            mSimCallThreeLayou.setVisibility(View.GONE);
					              
					        	 break;
					            
					         case 1:
					        	 mSimCallOneLayout.setVisibility(View.GONE);
					            mSimCallTwoLayout.setVisibility(View.VISIBLE);
					            mSimCallThreeLayou.setVisibility(View.GONE);
					            
					            mSimCallTwo1Button.setText(simCardList.get(0).operatorName);
					            
					            // On screens 480 pixels wide or narrower, both labels of the
					            // two-button layout get a smaller size computed from 10 dip.
					            if( DeviceInfo.getScreenWidth() <= 480 )
					            {
					            	 mSimCallTwo0Button.setTextSize(AppUtils.dipToPx(mActivity, 10f));
					            	 mSimCallTwo1Button.setTextSize(AppUtils.dipToPx(mActivity, 10f));
					            }
					        	 break;
					         case 2:
					        	 mSimCallOneLayout.setVisibility(View.GONE);
					            mSimCallTwoLayout.setVisibility(View.GONE);
					            mSimCallThreeLayou.setVisibility(View.VISIBLE);
					            
					            mSimCallThree1Button.setText(simCardList.get(0).operatorName);
					            mSimCallThree2Button.setText(simCardList.get(1).operatorName);
					            break;
					            
					         default:
					        	 mSimCallOneLayout.setVisibility(View.VISIBLE);
					            mSimCallTwoLayout.setVisibility(View.GONE);
					            mSimCallThreeLayou.setVisibility(View.GONE);
					         break;
			              }
					}
		        }); 
        	   
				
			}
        }.start();
        
        // One listener serves all six call buttons. With an empty field it only copies the number
        // of the first call-log row (position 0) into the field and puts the cursor at its end.
        // With text present it places the call for the button pressed and then hides the edit
        // layout, which clears the field.
        OnClickListener listener = new OnClickListener()
        {
            @Override
            public void onClick(View v1)
            {
            	String number = dialDisplayCopyTextView.getText().toString();
            	if( EmptyUtils.isEmpty(number ))
            	{
            		 CallsInfo info = mHomeCalllogCursorAdapter.getCallsInfo(0);
            		 if( info != null )
            		 {
            			 number = info.number;
		                dialDisplayCopyTextView.setText( number );
		                
		                ListViewUtil.moveSelectionToEnd(dialDisplayCopyTextView);
            		 }
            	}
            	else 
            	{
	               // Every first button places an app-type call through accessCallPhone and saves
	               // 0 as the default index. The other buttons call through the SIM with index 1
	               // or 2 and save that index. For example, "123" on mSimCallThree2Button calls
	               // SIM index 2 unless checkShowSettingCall shows its prompt first.
	               if( v1 == mSimCallOne0Button )
	               {
	                  accessCallPhone(CallLogManager.hhsCallType, number);
	                  
	                  CallLogManager.getInstance().saveDefaultSimIndex(0);
	                  EventTracker.trackCallKeyboard(mActivity, "CallHhs");
	               }
	               else if( v1 == mSimCallTwo0Button )
	               {
	                  accessCallPhone(CallLogManager.hhsCallType, number);
	                  CallLogManager.getInstance().saveDefaultSimIndex(0);
	                  EventTracker.trackCallKeyboard(mActivity, "CallHhs");
	               }
	               else if( v1 == mSimCallTwo1Button )
	               {
	            	   if( !checkShowSettingCall(number,1) )
	            	   {
		            	   SimCardManager.getInstance().callWithSim(mActivity, number, 1);
		            	   CallLogManager.getInstance().saveDefaultSimIndex(1);
		            	   EventTracker.trackCallKeyboard(mActivity, "CallLocal");
	            	   }
	               }
	               else if( v1 == mSimCallThree0Button )
	               {
	                  accessCallPhone(CallLogManager.hhsCallType, number);
	                  CallLogManager.getInstance().saveDefaultSimIndex(0);
	                  EventTracker.trackCallKeyboard(mActivity, "CallHhs");
	               }
	               else if( v1 == mSimCallThree1Button )
	               {
	            	   if( !checkShowSettingCall(number,1) )
	            	   {
		            	   SimCardManager.getInstance().callWithSim(mActivity, number, 1);
		            	   CallLogManager.getInstance().saveDefaultSimIndex(1);
		            	   EventTracker.trackCallKeyboard(mActivity, "CallLocal");
	            	   }
	
	               }
	               else if( v1 == mSimCallThree2Button )
	               {
	            	   if( !checkShowSettingCall(number,2) )
	            	   {
		            	   SimCardManager.getInstance().callWithSim(mActivity, number, 2);
		            	   CallLogManager.getInstance().saveDefaultSimIndex(2);
		            	   EventTracker.trackCallKeyboard(mActivity, "CallLocal");
	            	   }
	               }

	               // Runs even when checkShowSettingCall showed its prompt. In that case the
	               // number survives in mCallSettingNumber for onResume.
	               showHomeCallEditLayout(false);
            	}
            }
        };

        mSimCallOne0Button.setOnClickListener(listener);
        mSimCallTwo0Button.setOnClickListener(listener);
        mSimCallTwo1Button.setOnClickListener(listener);
        
        mSimCallThree0Button.setOnClickListener(listener);
        mSimCallThree1Button.setOnClickListener(listener);
        mSimCallThree2Button.setOnClickListener(listener);
    }
    
    /**
     * Returns true when it showed the one-time settings prompt in place of the call, and false
     * when the caller may dial at once. The prompt appears only while the SHOW_SETTING_CALL_KEY
     * preference is still true (its default) and RomUtil reports a compatible ROM. The picture
     * shown depends on which RomUtil check matches.
     */
    private boolean checkShowSettingCall( final String number, final int index )
    {
    	if(  PrefsUtil2.getBoolean2("SHOW_SETTING_CALL_KEY",true) && RomUtil.isMiuiCompatible() )
    	{
    		   EGConfirmPopMenu popMenu = new EGConfirmPopMenu(mActivity);
			   popMenu.setTitle("初始设置");
			   popMenu.setContent("打开直拨打电话开关");
			   popMenu.setContentGravity(Gravity.CENTER);

			   if( RomUtil.isMiuiV6Plus() )
			   {
				   popMenu.setImage(R.drawable.miui_setting_call);
			   }
			   else if( RomUtil.isOppo() )
			   {
				   popMenu.setImage(R.drawable.oppo_phone_authority);
			   }
			   else if( RomUtil.isCoolpad() )
			   {
				   popMenu.setImage(R.drawable.coolpad_phone_authority);
			   }
			   popMenu.setSingleButton();
			   // Tapping the button clears the preference so the prompt never returns, and stores
			   // the number and SIM index with mIsCallSetting so onResume dials when the user
			   // comes back.
			   popMenu.setLeftButtonText("去系统设置").setLeftListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						PrefsUtil2.putBoolean( "SHOW_SETTING_CALL_KEY" , false );
						
						mCallSettingNumber = number;
						mCallSettingIndex = index;
						mIsCallSetting = true;
						if (RomUtil.isMiuiCompatible()) 
						{
							// Each nested check passes when the ROM is not of that kind or its
							// settings screen was launched. Only when all pass is the confirmation
							// screen opened over the settings. If a launch fails, no confirmation
							// screen opens, but the pending call is still kept.
							if (!RomUtil.isMiuiV6Plus()||PermissionSettingsUtil.startPermissionEditor(mActivity))
							{
								if (!RomUtil.isOppo()||PermissionSettingsUtil.startOppoPermissionSettings(mActivity))
								{
									if (!RomUtil.isCoolpad()||PermissionSettingsUtil.startYulongPermissionSettings(mActivity)) 
									{
										Intent intent = new Intent( mActivity, AuthorityConfirmActivity.class);
										intent.putExtra("INTENT_TAG_KEY","TAG_SETTING_FIRST");
										startActivity(intent);
									}
								}
							}
						}
					}
				}).show();
			   
			   return true;
    	}
    	
    	return false;
    }

    /**
     * Three independent steps run on return: a resync when the user came back from permission
     * settings and the log is still empty, the postponed SIM call from checkShowSettingCall, and
     * analytics timing, which starts only when this tab (index 0) is current.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Logger2.getInstance().info("onResume.............");
        if (mIsGotoPermissonSetting && mHomeCalllogCursorAdapter != null && mHomeCalllogCursorAdapter.getCount() <= 0)
        {
            // 从权限设置页返回后，重新同步通话记录和联系人
            mIsGotoPermissonSetting = false;
            CallLogManager.getInstance().triggerSync();
            if (PrefsUtil2.getBoolean3("CONTACT_REGISTER_STATE"))
            {

                // Contacts are refreshed only if the CONTACT_REGISTER_STATE preference is set, and
                // the contacts tab is then told to reload.
                ContactManager.getInstance().forceRefresh();
                mActivity.getContactFragment().notifyContactChange();
            }
        }
        
        if( mIsCallSetting )
        {
        	// Cleared before dialling, so the postponed call is placed once, even if the fragment
        	// resumes again later.
        	mIsCallSetting = false;
        	SimCardManager.getInstance().callWithSim(mActivity, mCallSettingNumber, mCallSettingIndex);
        	CallLogManager.getInstance().saveDefaultSimIndex(mCallSettingIndex);
        	EventTracker.trackCallKeyboard(mActivity, "CallLocal");
        }
        
        if( mActivity.getCurrentTabIndex() == 0 )
        {
        	mMainGroupStart = DateUtil.currentTimeMillis();
			MobclickAgent.onPageStart(TAG);
        }
    }
    
    
    @Override
	public void onPause() {
		super.onPause();
		Logger2.getInstance().info("onPause.............");
		reportMainGroupEvent();
	}
    
    /**
     * Reports the stay on the call tab in whole seconds, truncated. For example, 95,400 ms gives
     * 95. Resetting the start to 0 keeps a pause followed by a page change from reporting the same
     * stay twice.
     */
    private void reportMainGroupEvent( )
	{
		if( mMainGroupStart > 0 )
		{
			int stayTime = (int)((DateUtil.currentTimeMillis() - mMainGroupStart)/1000);
			EventTracker.trackMainGroup( getActivity(), "MainCallPage",stayTime);
			EventTracker.trackMainPage(getActivity(), "MainCallPage",stayTime);
			mMainGroupStart = 0;
			MobclickAgent.onPageEnd(TAG);
		}
	}

    /**
     * Does nothing when the layout is absent or already in the requested state.
     */
    private void showHomeCallEditLayout(boolean isShow)
    {
        if (homeCallEditLayout == null || (isShow && isCallEditShow) || (!isShow && !isCallEditShow))
        {
            return;
        }

        // The flag is set before setText below. The empty text fires EditTextWatcher, which calls
        // back into this method, and that nested call then returns at the guard.
        isCallEditShow = isShow;
        homeCallEditLayout.setVisibility((isShow ? View.VISIBLE : View.GONE));
        if (!isShow)
        {
            dialDisplayCopyTextView.setText("");
            mSearchTerm = "";
        }
    }

    /**
     * On the first pager page, the dial opens empty when the activity's source is "call", or
     * pre-filled with its callNumber. Both are posted so they run after the list view is attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (mViewPager != null && mViewPager.getCurrentItem() == 0)
        {
            if ("call".equals(mActivity.source))
            {
                outgoingListView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openDial(null, false);
                    }
                });
            }
            else if (!TextUtils.isEmpty(mActivity.callNumber))
            {
                outgoingListView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openDial(mActivity.callNumber, false);
                    }
                });
            }
        }
        LoaderManager manager = getLoaderManager();
        // Id 0 is PHONE_CALLOG, so this starts the first call-log load.
        manager.initLoader(0, null, this);
    }

    /**
     * Opens the confirmation screen over the system permission screen that was just launched.
     */
    private void openPermissonTopActivity()
    {
        Intent intent = new Intent(getActivity(), AuthorityConfirmActivity.class);
        intent.putExtra("INTENT_TAG_KEY", "TAG_SETTING_CALLOG");
        startActivity(intent);
    }

    /**
     * Fallback when no ROM-specific permission screen could be opened: a guide page in the in-app
     * web view.
     */
    private void openPermissionDefaultActivity()
    {
        Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
        intent.putExtra("title", getString(R.string.common_wanzhuan));
        intent.putExtra("url", "http://api.dialer.example/interface/guide/guide.html");
        startActivity(intent);
    }

    /**
     * Routes the empty-log hint, the keypad close and delete buttons, and the bottom batch-delete
     * bar.
     */
    @Override
    public void onClick(View v)
    {
        if (v == noneCallLogTV)
        {
            // Set before trying any screen, so onResume resyncs whichever path the user takes.
            mIsGotoPermissonSetting = true;
            if (RomUtil.isMiui())
            {
                if (PermissionSettingsUtil.startPermissionEditor(getActivity()))
                {
                    openPermissonTopActivity();
                    return;
                }
            }
            else if (RomUtil.isOppo())
            {
                if (PermissionSettingsUtil.startOppoPermissionSettings(getActivity()))
                {
                    openPermissonTopActivity();
                    return;
                }
            }
            else if (RomUtil.isCoolpad())
            {
                if (PermissionSettingsUtil.startYulongPermissionSettings(getActivity()))
                {
                    openPermissonTopActivity();
                    return;
                }
            }
            else if (RomUtil.isVivo())
            {
                // The confirmation screen opens 500 ms later in this branch, giving the guide
                // screen time to start first.
                if (PermissionSettingsUtil.startIqooGuide(getActivity()))
                {
                    getView().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            openPermissonTopActivity();
                        }
                    }, 500);
                    return;
                }
            }
            openPermissionDefaultActivity();
        }
        else if (v == dialCloseButton)
        {
            closeDial(true, false);
        }
        else if (v == dialDelButton)
        {
            // Deletes the single character before the cursor; only the selection start is used.
            // For example, "12345" with the cursor at 3 becomes "1245" with the cursor at 2.
            // Nothing happens at position 0 or on an empty field.
            String dialDisplayStr = dialDisplayCopyTextView.getText().toString();
            int len = dialDisplayStr.length();
            int selectionIndex = dialDisplayCopyTextView.getSelectionStart();
            if (selectionIndex > 0 && len > 0)
            {
                StringBuilder builder = new StringBuilder(dialDisplayStr);
                dialDisplayStr = builder.delete(selectionIndex - 1, selectionIndex).toString();
                dialDisplayCopyTextView.setText(dialDisplayStr);
                dialDisplayCopyTextView.setSelection(selectionIndex - 1);
            }
        }
        else if( v == bottomLinear )
        {
        	// The bottom bar only acts in batch mode. It asks for confirmation before deleting
        	// every selected number.
        	if( isBatchDelete )
        	{
            	List<String> deleteList = mHomeCalllogCursorAdapter.getSelectedNumbers();
            	showDeleteCallogDialog(deleteList);
        	}
        }
    }

    /**
     * Acts only when the toolbar is not already visible, so repeated touches do not restart the
     * fade or the keypad slide-up. The field is refilled from dialNumber when that field is
     * non-empty.
     */
    public void openDial(String number, boolean animation)
    {
        if (dialToolbarLinear != null)
        {
            Logger2.getInstance().debug("dialIsShow:" + dialIsShow + " dialToolbarLinear.getVisibility():" + dialToolbarLinear.getVisibility());
        }

        if (dialToolbarLinear != null && dialToolbarLinear.getVisibility() != View.VISIBLE)
        {
            dialIsShow = true;
            dialToolbarLinear.setVisibility(View.VISIBLE);
            AnimationHelper.fadeIn(dialToolbarLinear, 100);
            if (!TextUtils.isEmpty(dialNumber))
            {
                dialDisplayCopyTextView.setText(dialNumber);
                dialDisplayCopyTextView.setSelection(dialNumber.length());
            }
            if (animation)
            {
                keyBoardView.clearAnimation();
                keyBoardView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
            }

        }
    }

    /**
     * Hides the keypad toolbar. With clear true, it first hides the edit layout (which empties the
     * field) and then resets the search state.
     */
    public void closeDial(boolean animation, boolean clear)
    {
        if (clear)
        {
            showHomeCallEditLayout(false);
        }

        if (dialToolbarLinear != null)
        {
            Logger2.getInstance().debug("dialIsShow:" + dialIsShow + " dialToolbarLinear.getVisibility():" + dialToolbarLinear.getVisibility());
        }
        if (dialToolbarLinear != null && dialToolbarLinear.getVisibility() == View.VISIBLE)
        {
            dialIsShow = false;

            // Handles clearing when the edit layout was already hidden, and sets mSearchTerm to
            // null so the next typed term always counts as a new search.
            if (clear && dialDisplayCopyTextView != null)
            {
                dialDisplayCopyTextView.setText("");
                mSearchTerm = null;
            }

            Logger2.getInstance().debug("dialIsShow 11:" + dialIsShow);
            // With animation, the toolbar becomes GONE only when the slide-down ends; otherwise it
            // is hidden at once.
            if (animation)
            {
                Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
                mAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        dialToolbarLinear.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                });
                dialToolbarLinear.clearAnimation();
                dialToolbarLinear.startAnimation(mAnimation);
            }
            else
            {
                Logger2.getInstance().debug("dialIsShow 222:" + dialIsShow);
                dialToolbarLinear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row clicks mean different things for the call log and for search results, chosen by which
     * adapter the list currently holds.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {

        if (parent == outgoingListView)
        {
            Logger2.getInstance().debug("onItemClick position:" + position);
            // The adapter can be wrapped in a HeaderViewListAdapter. The position is passed
            // unchanged to the log adapter in both cases.
            if (outgoingListView.getAdapter() instanceof HeaderViewListAdapter || (outgoingListView.getAdapter() == mHomeCalllogCursorAdapter))
            {
                final CallsInfo callsInfo = mHomeCalllogCursorAdapter.getCallsInfo(position);
                Logger2.getInstance().debug("onItemClick position:" + position + "  callsInfo:" + callsInfo);
                if (null != callsInfo)
                {
                	// In batch mode a click toggles the row's selection, clears the select-all
                	// flag and refreshes the header count and delete bar.
                	if( isBatchDelete )
                	{
                		 
                		mHomeCalllogCursorAdapter.toggleSelection( (CallLogAdapter2.CallLogHolder)view.getTag() ,callsInfo.number);
                		mHomeCalllogCursorAdapter.setSelectAll(false);
                		changeDeleteView();
                	}
                	else
                	{
                		
                		// Without a ready SIM the call goes through the app call type. Otherwise
                		// the SIM picker opens, preselecting the slot recorded in the log entry's
                		// data1 and running checkShowSettingCall before any SIM call.
                		clickType = -1; phone = callsInfo.number;
	                    if (!SimCardManager.getInstance().isSimReady())
	                    {
	                        accessCallPhone(CallLogManager.hhsCallType, phone);
	                    }
	                    else
	                    {
	                        int index = SimCardManager.getInstance().getSlotId(IdParser.parse(callsInfo.data1));
	                        CallLogManager.getInstance().showSimPicker(index, mActivity, phone, new CallLogManager.CallAccessListener()
							{
								@Override
								public boolean isAccess(String number, int position)
								{
									return checkShowSettingCall(number, position);
								}
							});
	                    }
                	}
                }
            }
            else if (outgoingListView.getAdapter() == searchContactCursorAdapter)
            {
                // 从搜索界面拨打联系人
                EventTracker.trackCallKeyboard(mActivity, "CallSearch");

                // Positive ids are real contacts. The ids -1 and -2 come from the placeholder rows
                // that onContactStateChage adds when a search finds nothing.
                long contact_id = searchContactCursorAdapter.getItemId(position);
                String phone = searchContactCursorAdapter.getNumber(position);
                Logger2.getInstance().debug("onItemClick position:" + position + "  contact_id:" + contact_id + "  phone:" + phone);
                if (contact_id > 0)
                {
                    if (!SimCardManager.getInstance().isSimReady())
                    {
                        accessCallPhone(CallLogManager.hhsCallType, phone);
                        showHomeCallEditLayout(false);
                    }
                    else
                    {
                        // Results from the call-log search preselect the SIM recorded on the row
                        // and pass -1 for the countdown, which gives the plain picker. Other
                        // results pass 0, which gives the full picker with no preselected slot.
                        if (query_id == PHONE_CALLOG_SEARCH)
                        {
                            int index = SimCardManager.getInstance().getSlotId(searchContactCursorAdapter.getSimId(position));
                            showSimCallDialog(index, mActivity, phone, -1);
                        }
                        else
                        {
                            showSimCallDialog(-1, mActivity, phone, 0);
                        }
                    }
                }
                else if (contact_id == -1)
                {
                    // 新建联系人
                    String dialDisplayStr = dialDisplayCopyTextView.getText().toString();
                    Intent intent = new Intent(getActivity(), ContactAddActivity.class);
                    intent.putExtra("NAME_KEY", "");
                    intent.putExtra("NUMBER_KEY", dialDisplayStr);
                    intent.putExtra("INTENT_TAG_KEY", "UNKNOWN_PERSON_TAG");
                    startActivity(intent);
                    showHomeCallEditLayout(false);
                }
                else if (contact_id == -2)
                {
                    // 添加到已有联系人
                    String dialDisplayStr = dialDisplayCopyTextView.getText().toString();
                    Intent intent = new Intent(getActivity(), ContactSelectActivity.class);
                    intent.putExtra("NAME_KEY", "");
                    intent.putExtra("NUMBER_KEY", dialDisplayStr);
                    intent.putExtra("INTENT_TAG_KEY", "ADDTO_PERSON_TAG");
                    startActivity(intent);
                    showHomeCallEditLayout(false);
                }
            }
        }
    }
    
    /**
     * A non-negative countDown opens the full picker with that countdown, and a negative one opens
     * the plain picker. The item listener given to both hides the edit layout, which clears the
     * field.
     */
    private void showSimCallDialog( int index , Activity activity , String number , int countDown)
    {
       final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
       {

	    	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				showHomeCallEditLayout(false);
			}
       };
    	
    	CallLogManager.CallAccessListener access = new CallLogManager.CallAccessListener()
    	{
			
			@Override
			public boolean isAccess(String number, int position) 
			{
				return checkShowSettingCall(number, position);
			}
		};
		
    	if( countDown >=0 )
    	{
    		  CallLogManager.getInstance().showSimPickerFull( index , activity, number, countDown, listener , access );
    	}
		else
		{
			CallLogManager.getInstance().showSimPickerWithListener( index , activity, number, listener , access );
		}
    }

    /**
     * Always returns true. An empty filter is treated as null. For example, typing "1" then "12"
     * queries twice, and "12" arriving again while it is already the term is skipped.
     */
    protected boolean searchData(String filterStr)
    {
        String newFilter = !TextUtils.isEmpty(filterStr) ? filterStr : null;
        // Don't do anything if the filter is empty
        if (newFilter == null && mSearchTerm == null)
        {
            return true;
        }
        // Don't do anything if the new filter is the same as the current filter
        if (mSearchTerm != null && mSearchTerm.equals(newFilter))
        {
            return true;
        }

        mSearchTerm = newFilter;
        queryContact();
        return true;
    }

    /**
     * The adapter gets the query type and the one-term list before the cursor, so rows bound from
     * the new cursor already use them. A closed cursor is not handed over.
     */
    private void updateSearchAdapter()
    {
        matchSearchList.clear();
        matchSearchList.add(mSearchTerm);
        searchContactCursorAdapter.setQueryType(query_id);
        searchContactCursorAdapter.setSearchTerms(matchSearchList);
        
        if( !mSearchContactCursor.isClosed() )
        {
        	searchContactCursorAdapter.changeCursor(mSearchContactCursor);
        }
    }
    
    /**
     * Passed to CommonDao.query; here it only logs the message code it receives.
     */
    private Handler mContactHandle = new Handler()
    {
        @Override
         public void handleMessage(Message msg)
    	{
        	int what = msg.what;
        	Logger2.getInstance().debug("handleMessage what:" + what);
    	}
    };

    /**
     * Searches the local contact table directly. If that finds nothing, it falls through to the
     * call-log search loader.
     */
    private void queryContact()
    {
        Logger2.getInstance().debug("queryContact start.");
        // The projection is projectionWithType plus one extra column, head_number. With n base
        // columns, head_number sits at index n, which is why the adapter's number column is set to
        // oldSize.
        int oldSize = PhoneColumns.projectionWithType.length;

        String[] project = new String[oldSize + 1];

        searchContactCursorAdapter.setNumberColumn(oldSize);

        for (int i = 0; i < oldSize; i++)
        {
            project[i] = PhoneColumns.projectionWithType[i];
        }
        project[oldSize] = "head_number";

        // Quotes are doubled so the search term stays inside the SQL literal
        String escapedTerm = mSearchTerm == null ? null : mSearchTerm.replace("'", "''");

        // Builds three OR'd substring LIKE tests, for example CONTACT_KEY like '%23%' or SEARCH
        // like '%23%' or head_number like '%23%'. The group by clause appended to the selection
        // makes each contact key appear once even when several of its rows match.
        StringBuilder builder = new StringBuilder();
        builder.append(ComonHelper.CONTACT_KEY_COLUMN);
        builder.append(" like '%");
        builder.append(escapedTerm);
        builder.append("%' or ");
        builder.append(ComonHelper.CONTACT_SEARCH_COLUMN);
        builder.append(" like '%");
        builder.append(escapedTerm);
        builder.append("%' or ");
        builder.append("head_number");
        builder.append(" like '%");
        builder.append(escapedTerm);
        builder.append("%'");

        builder.append(" group by ");
        builder.append(ComonHelper.CONTACT_KEY_COLUMN);

        try
        {
        	// The previous search cursor is closed before its reference is replaced.
        	CursorUtil.close(mSearchContactCursor);
            mSearchContactCursor = CommonDao.getInstance().query(mContactHandle,"contact_tb", builder.toString(), null, project, PhoneColumns.sortColumn);

            if (!EmptyUtils.isNullOrEmpty(mSearchContactCursor))
            {
                Logger2.getInstance().debug("queryContact PHONE_CONTACT_SEARCH start.");
                // Marks the results as direct contact matches, hides the empty-log hint, drops any
                // placeholder rows and shows the new cursor.
                query_id = PHONE_CONTACT_SEARCH;
                showDataNotLayout(false);
                onContactStateChage(false);
                updateSearchAdapter();
            }
            else
            {
                Logger2.getInstance().debug("queryContact PHONE_CALLOG_SEARCH start.");
                LoaderManager manager = getLoaderManager();
                manager.restartLoader(PHONE_CALLOG_SEARCH, null, this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every loader created here overwrites query_id with its id, so the most recently created
     * loader decides the search type. Id 1 and any unknown id return null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1)
    {
        Logger2.getInstance().debug("onCreateLoader id:" + id);
        this.query_id = id;
        if (id == PHONE_CALLOG)
        {
            return mCallManager.createMainCallsLoader();
        }
        else if (id == PHONE_CALLOG_SEARCH)
        {
            return mCallManager.createSearchLoader(mSearchTerm);
        }
        else if (id == PHONE_SIM_SEARCH)
        {
            return SimCardManager.getInstance().createAdnCursorLoader();
        }
        return null;
    }

    /**
     * Call-log results fill the main list. The two search loaders fall through in stages: call-log
     * search, then SIM contacts, then the placeholder rows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor)
    {
        if (arg0 != null)
        {
            final int loader_id = arg0.getId();
            Logger2.getInstance().debug("onLoadFinished :loader_id:" + loader_id);
            if (loader_id == PHONE_CALLOG)
            {
                // An empty or null call log shows the empty hint and detaches the adapter's
                // cursor. The loading overlay fades out in both cases.
                if (EmptyUtils.isNullOrEmpty(cursor))
                {
                    showDataNotLayout(true);
                    mHomeCalllogCursorAdapter.swapCursor(null);
                }
                else
                {
                	
                    showDataNotLayout(false);
                    mHomeCalllogCursorAdapter.swapCursor(cursor);
                }
                showCallLoadingLayout(false);
            }
            else if (loader_id == PHONE_CALLOG_SEARCH)
            {
            	// Search results always use the list, so the empty-log hint is hidden even when
            	// nothing matched.
            	showDataNotLayout(false);
            	
                if (!EmptyUtils.isNullOrEmpty(cursor))
                {
                    onContactStateChage(false);
                    CursorUtil.close(mSearchContactCursor);
                    mSearchContactCursor = cursor;
                    // Call-log search cursors hold the number in column 0, unlike contact-table
                    // results, where the number column is the appended head_number column.
                    searchContactCursorAdapter.setNumberColumn(0);
                    updateSearchAdapter();
                }
                else if ( !ContactManager.getInstance().hasContactsSafely() && SimCardManager.getInstance().isSimReady())
                {
                    LoaderManager loaderManager = getLoaderManager();
                    loaderManager.restartLoader(PHONE_SIM_SEARCH, null, this);
                }
                else
                {
                	searchContactCursorAdapter.setQueryType(PHONE_CONTACT_SEARCH);
                    onContactStateChage(true);
                }
            }
            else if (loader_id == PHONE_SIM_SEARCH)
            {
            	showDataNotLayout(false);
            	
                if( !EmptyUtils.isNullOrEmpty(cursor) )
                {
                    accessSimSearchContact(cursor);
                }
                else
                {
                	searchContactCursorAdapter.setQueryType(PHONE_SIM_SEARCH);
                    onContactStateChage(true);
                }
            }
        }
    }
    
    /**
     * Filters SIM contacts off the main thread. Any earlier task is cancelled first. The search
     * term is captured now so onPostExecute can tell whether the results are stale.
     */
    private void accessSimSearchContact( Cursor cursor )
    {
    	if(mMockTask != null && !mMockTask.isCancelled() )
		{
			mMockTask.cancel(true);
		}
		final String searchTerm = mSearchTerm;
		mMockTask = new BaseAsyncTask<Cursor, Integer, Cursor>() {

			@Override
			protected Cursor doInBackground(Cursor... paramArrayOfParams) 
			{
				MatrixCursor mMatrixCursor = new MatrixCursor(PhoneColumns.projection);
				ArrayList<SimContactInfo> arrayList = new ArrayList<SimContactInfo>();
				
				Cursor contactCursor = paramArrayOfParams[0]; 
				if (contactCursor != null && contactCursor.moveToFirst()) 
				{
					int nameIndex = contactCursor.getColumnIndex("name");
					int numberIndex = contactCursor.getColumnIndex("number");
					int idIndex = contactCursor.getColumnIndex("_id");
					do {
						String name = contactCursor.getString(nameIndex);
						String number =contactCursor.getString(numberIndex);
						int contact_id = contactCursor.getInt(idIndex);
						
						// The sort key is the first letter of the name's pinyin in upper case, or
						// a space for an empty name.
						char sort_key;
						if (TextUtils.isEmpty(name))
							sort_key = ' ';
						else
							sort_key = mCharacterParser.getPinyin(name).toUpperCase().charAt(0);
						// Pinyin initials with spaces removed are turned into keypad digits. A row
						// matches when the term is inside the name, inside the number, or at the
						// start of those digits. For example, the term "23" keeps a contact whose
						// number is "0231".
						String pinyin = mCharacterParser.getPinyinInitials((name == null ? "" : name).replaceAll(" ", ""));
					    String head_pinyin = mCharacterParser.toDialNumber(pinyin);
					    
					 
		                if ((!EmptyUtils.isEmpty(name) && name.indexOf(searchTerm) != -1)
		                        || (!EmptyUtils.isEmpty(number) && number.indexOf(searchTerm) != -1) || head_pinyin.startsWith(searchTerm))
		                {
		                	SimContactInfo info = new SimContactInfo(name, number, contact_id, sort_key);
		                	arrayList.add(info);
		                }
					}while( contactCursor.moveToNext() );
					
					// Matches are sorted by SimContactInfo's own ordering and written as rows with
					// the PhoneColumns.projection layout, the id appearing in two columns.
					Collections.sort(arrayList);
					for( SimContactInfo mSimContactInfo : arrayList )
					{
						mMatrixCursor.addRow(new Object[]{mSimContactInfo.contact_id, "0", mSimContactInfo.name, mSimContactInfo.number, "0", mSimContactInfo.sort_key, mSimContactInfo.contact_id, "mimetype"});
					}
				}
				
				return mMatrixCursor;
			}
			
			@Override
			protected void onPostExecute( Cursor cursor )
			{
                // This runs on the main thread. The new cursor replaces and closes the previously
                // held search cursor. A search that has ended or changed meanwhile shows nothing.
                if (mSearchTerm == null || !mSearchTerm.equals(searchTerm))
                {
                    return;
                }
                if (!EmptyUtils.isNullOrEmpty(cursor))
                {
                    onContactStateChage(false);
                    CursorUtil.close(mSearchContactCursor);
                    mSearchContactCursor = cursor;
                    searchContactCursorAdapter.setNumberColumn(0);
                    updateSearchAdapter();
                }
                else
                {
                	searchContactCursorAdapter.setQueryType(PHONE_SIM_SEARCH);
                    onContactStateChage(true);
                }
			}
		}.execute(new Cursor[]{cursor});
    }
    
    /**
     * With empty true, the search adapter shows two fixed rows with ids -1 and -2, which
     * onItemClick turns into "new contact" and "add to existing contact" actions. With empty
     * false, the adapter's cursor is detached so real results can be set next.
     */
    private void onContactStateChage( boolean empty )
    {

        if( empty )
        {
        	MatrixCursor mMatrixCursor = new MatrixCursor(PhoneColumns.projectionWithType);
        	mMatrixCursor.addRow(new Object[]{-1, "0", "新建联系人", null, 0, Character.valueOf('#'), -1});
        	mMatrixCursor.addRow(new Object[]{-2, "0", "添加到联系人", null, 0, Character.valueOf('#'), -2});
        	
        	synchronized (searchContactCursorAdapter) 
	        {
        		searchContactCursorAdapter.changeCursor(mMatrixCursor);
			}
        	
        }
        else
        {
        	synchronized (searchContactCursorAdapter) 
	        {
			 	searchContactCursorAdapter.changeCursor(null);
			}
        }
    }

    /**
     * Releases the adapter's reference to the loader's cursor when the loader is reset: the log
     * adapter for PHONE_CALLOG, the search adapter otherwise.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        Logger2.getInstance().debug("onLoaderReset :" + loader);
        if (loader.getId() == PHONE_CALLOG)
        {
            mHomeCalllogCursorAdapter.swapCursor(null);
        }
        else
        {
            searchContactCursorAdapter.changeCursor(null);
        }
    }

    /**
     * Returns null when the fragment is detached or no photo exists. Where VersionUtil allows
     * thumbnail URIs, photoData is parsed as a URI. Otherwise it is appended to the contacts URI
     * as an id, followed by the photo directory.
     */
    protected synchronized Bitmap loadContactPhotoThumbnail(String photoData, int imageSize)
    {
        if (!isAdded() || getActivity() == null)
        {
            return null;
        }
        AssetFileDescriptor afd = null;
        Bitmap bitmap = null;
        try
        {
            Uri thumbUri;
            if (VersionUtil.supportsPhotoThumbnailUri())
            {
                thumbUri = Uri.parse(photoData);
            }
            else
            {
                final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            final ContentResolver resolver = getActivity().getContentResolver();
            afd = resolver.openAssetFileDescriptor(thumbUri, "r");
            final FileDescriptor fileDescriptor = afd.getFileDescriptor();
            if (fileDescriptor != null)
            {
                // Decoded and sampled to fit an imageSize by imageSize square. The descriptor is
                // closed in finally on every path.
                bitmap = BitmapUtil.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
            }
        }
        catch (FileNotFoundException e)
        {
        }
        finally
        {
            if (afd != null)
            {
                try
                {
                    afd.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return bitmap;
    }

    /**
     * Tries the full-size display photo first, where VersionUtil allows it, and then the thumbnail
     * directory. It returns null when neither can be opened.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public synchronized Bitmap loadContactPhoto(Context mContext, Uri contactUri, int imageSize)
    {
        final ContentResolver contentResolver = mContext.getContentResolver();
        AssetFileDescriptor afd = null;
        Bitmap bitmap = null;
        // Try the full-size display photo first, then fall back to the thumbnail
        if (VersionUtil.supportsDisplayPhoto())
        {
            try
            {
                Uri displayImageUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                afd = contentResolver.openAssetFileDescriptor(displayImageUri, "r");
                if (afd != null)
                {
                    // The return value is computed before finally closes the descriptor, so
                    // decoding finishes while the file is still open.
                    bitmap = BitmapUtil.decodeSampledBitmapFromDescriptor(afd.getFileDescriptor(), imageSize, imageSize);
                    return bitmap;
                }
            }
            catch (FileNotFoundException e)
            {
            }
            finally
            {
                if (afd != null)
                {
                    try
                    {
                        afd.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }

        }

        try
        {
            Uri imageUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            afd = contentResolver.openAssetFileDescriptor(imageUri, "r");
            if (afd != null)
            {
                bitmap = BitmapUtil.decodeSampledBitmapFromDescriptor(afd.getFileDescriptor(), imageSize, imageSize);
                return bitmap;
            }
        }
        catch (FileNotFoundException e)
        {
        }
        finally
        {
            if (afd != null)
            {
                try
                {
                    afd.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return null;
    }

    /**
     * Swaps between the empty-log hint and the list; exactly one of them is visible afterwards.
     */
    private void showDataNotLayout(boolean isShow)
    {
        if (isShow)
        {
            noneCalllogLinear.setVisibility(View.VISIBLE);
            outgoingListView.setVisibility(View.GONE);
        }
        else
        {
            noneCalllogLinear.setVisibility(View.GONE);
            outgoingListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long-press menu for one log entry, titled with the name or, when that is empty, the number.
     * The three items send an SMS through an smsto: intent, delete that number's history, or enter
     * batch mode.
     */
    private void showMutiEditDialog(final CallsInfo info)
    {
        if (info != null)
        {
            List<SimpleItem> list = new ArrayList<EGListPopMenu.SimpleItem>();
            list.add(new SimpleItem(0, "发送短信", false));
            list.add(new SimpleItem(0, "删除通话记录", false));
            list.add(new SimpleItem(0, "批量删除", false));
            new EGListPopMenu(mActivity).setTitle(EmptyUtils.isEmpty(info.name) ? info.number : info.name).setItems(list)
                    .setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            switch (position)
                            {
                                case 0:
                                    // 发送短信
                                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + info.number));
                                    startActivity(sendIntent);
                                    break;

                                case 1:
                                    // 删除通话记录
                                    showDeleteCallogDialog(info.name, info.number);
                                    break;

                                case 2:
                                	isBatchDelete = true;
                                	showBatchDeleteView(true);
                                	EventTracker.trackBatchDelete(mActivity);
                                    break;
                            }
                        }
                    }).show();
        }
    }

    /**
     * After confirmation, deletes every log entry for the number asynchronously. The list
     * refreshes through the content observer, not here. CALL_DELETE_STATE is set to true on the
     * first delete.
     */
    private void showDeleteCallogDialog(String name, final String number)
    {

        new EGConfirmPopMenu(mActivity).setTitle(String.format("确定要删除 %s 的全部通话记录吗？", EmptyUtils.isEmpty(name) ? number : name)).setLeftButtonText("取消")
                .setRightButtonText("删除").setRightListener(new OnClickListener()
         {
             @Override
             public void onClick(View v)
             {
                 if (!PrefsUtil2.getBoolean3("CALL_DELETE_STATE"))
                 {
                     PrefsUtil2.putBoolean("CALL_DELETE_STATE", true);
                 }
                 mCallManager.deleteCallLogByNumbersAsync(number);
                 ToastUtil.show(mActivity, "通话记录已删除");
             }
         }).show();
    }
    
    /**
     * No dialog appears for a null or empty selection. After a confirmed delete, batch mode is
     * left.
     */
    private void showDeleteCallogDialog( final List<String> number )
    {
    	Logger2.getInstance().debug("number:" + number);
    	if( !EmptyUtils.isNullOrEmpty(number) )
    	{
	        new EGConfirmPopMenu(mActivity).setTitle( "确定要删除所选通话记录吗？" ).setLeftButtonText("取消")
	                .setRightButtonText("删除").setRightListener(new OnClickListener()
	         {
	             @Override
	             public void onClick(View v)
	             {
	                 if (!PrefsUtil2.getBoolean3("CALL_DELETE_STATE"))
	                 {
	                     PrefsUtil2.putBoolean("CALL_DELETE_STATE", true);
	                 }
	                 mCallManager.deleteCallLogByNumbersAsync(number.toArray(new String[number.size()]));
	                 ToastUtil.show(mActivity, "所选通话记录已删除");
	                 showBatchDeleteView(false);
	             }
	         }).show();
    	}
    }

    /**
     * The back key leaves batch mode and is consumed. Returning false in every other case lets the
     * host activity handle the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && isBatchDelete)
        {
            isBatchDelete = false;
            showBatchDeleteView(false);
            return true;
        }
        return false;
    }

    /**
     * Unregisters from the event bus and the content resolver, then closes both cursors this
     * fragment holds. Any exception during cleanup is ignored.
     */
    @Override
    public void onDestroy()
    {
        EventHub.getInstance().getEventBus().unregister(this);
        if (mCallLogContentObserver != null)
        {
            ContentResolver resolver = getActivity().getContentResolver();
            resolver.unregisterContentObserver(mCallLogContentObserver);
        }
        try
        {
            if (mHomeCalllogCursorAdapter != null && mHomeCalllogCursorAdapter.getCursor() != null)
            {
                mHomeCalllogCursorAdapter.getCursor().close();
            }
            if (mSearchContactCursor != null)
            {
                mSearchContactCursor.close();
                mSearchContactCursor = null;
            }
            System.gc();
        }
        catch (Exception e)
        {
        }
        super.onDestroy();
    }

    private void accessCallPhone(int type, String phone)
    {
        // An app call without a login opens the login screen instead of dialing. Dialing resumes
        // in onEventMainThread on result 10001 with RESULT_OK, with the type and number kept here.
        clickType = type;
        this.phone = phone;
        // Only the app call type needs a login; every other type dials at once.
        if (!UserSession.getInstance().isLoggedIn() && CallLogManager.getInstance().isHhsCallType(type))
        {
            // 无登录状态的HHS电话，走登录流程
            Intent intent = new Intent(getActivity(), ThirdLoginActivity.class);
            intent.putExtra("INTENT_TAG_KEY", "USER_CALL_KEY");
            getActivity().startActivity(intent);
        }
        else
        {
            AppUtils.dial(getActivity(), type, phone, new Serializable[]{"USER_CALL_KEY"});

        }
    }

    /**
     * Completes a call that was interrupted by the login screen, using the clickType and phone
     * saved by accessCallPhone. Other request codes and cancelled results are ignored.
     */
    public void onEventMainThread(EventHub.IntentResultEvent result)
    {
        Logger2.getInstance().debug("onEventMainThread :" + result);
        if (result.requestCode == 10001 && result.resultCode == Activity.RESULT_OK)
        {
            AppUtils.dial(getActivity(), clickType, phone, new Serializable[]{"USER_CALL_KEY"});
        }
    }
    
    /**
     * Deferred setup for the unregistered case. It is not guarded by mIsInitRegister, but
     * initContentResolver's own early return stops a second observer, and initLoader reuses an
     * existing PHONE_CALLOG loader.
     */
    private Runnable registerObserRun = new Runnable()
    {
		@Override
		public void run() 
		{
			initObserverAsync();
            getLoaderManager().initLoader(PHONE_CALLOG, null, HomeTabCallFragment.this);
		}
    };

    /**
     * Reaching page 0 after the activity has initialised starts the observers and the call-log
     * loader: after a 100 ms delay while CALL_REGISTER_STATE is unset, otherwise once per
     * fragment. Page 0 also starts analytics timing, and every other page reports the time spent.
     */
    public void onEventMainThread(EventHub.ViewPagerChangeEvent change)
    {
        Logger2.getInstance().debug("onEventMainThread :" + change);
        if (change.position == 0)
        {
            // 第一次加载页面
            if (mActivity != null && mActivity.isInitialized())
            {
                if (!PrefsUtil2.getBoolean3("CALL_REGISTER_STATE"))
                {
                	new Handler().postDelayed( registerObserRun , 100 );
                }
                else if (!mIsInitRegister)
                {
                    mIsInitRegister = true;
                    initObserverAsync();
                    getLoaderManager().initLoader(PHONE_CALLOG, null, this);
                }
            }
        }
        
        if( change.position == 0 )
        {
        	mMainGroupStart = DateUtil.currentTimeMillis();
			MobclickAgent.onPageStart(TAG);
        }
        else
        {
        	reportMainGroupEvent();
        }
    }

    /**
     * The content observer is registered on the calling thread so its Handler uses that thread's
     * looper. CallLogManager's own observer is registered on a worker thread.
     */
    private void initObserverAsync()
    {
        Logger2.getInstance().debug("initObserverAsync");
        initContentResolver();
        new Thread()
        {
            @Override
            public void run()
            {
                CallLogManager.getInstance().registerObserver();
            }

        }.start();
    }

    /**
     * Always returns true so a long press never also fires onItemClick. Only the call-log list
     * opens the menu; in search mode the press is consumed with no action.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (outgoingListView.getAdapter() instanceof HeaderViewListAdapter || (outgoingListView.getAdapter() == mHomeCalllogCursorAdapter))
        {
            CallsInfo info = mHomeCalllogCursorAdapter.getCallsInfo(position);

            showMutiEditDialog(info);
        }

        return true;
    }
    
    /**
     * Entering batch mode disables pager swipes, closes and clears the dial, shows the selection
     * header, and puts the adapter into selection mode. The bottom delete bar starts disabled.
     * Leaving restores swipes, clears every selection, resets the count to 0, and sets the bar
     * GONE once it has slid out.
     */
    private void showBatchDeleteView(boolean isShow) 
    {
		isBatchDelete = isShow;
		if (isShow) 
		{
			mActivity.setPagerTouchEnabled(false);
			closeDial(true, true);
			showHeadSelectView(true);
			mHomeCalllogCursorAdapter.setSelectionMode(true);
			bottomLinear.setVisibility(View.VISIBLE);
			bottomImage.setEnabled(false);
			bottomText.setEnabled(false);
			AnimationHelper.slideInFromBottom(bottomLinear, 250L, 0L);
		} else {
			mActivity.setPagerTouchEnabled(true);
			showHeadSelectView(false);
			mHomeCalllogCursorAdapter.setSelectionMode(false);
			mHomeCalllogCursorAdapter.setSelectAll(false);
			mHomeCalllogCursorAdapter.clearSelection();
			setHeadSelectView( 0 );
			AnimationHelper.slideOutToBottom(bottomLinear, 250L, 0L,
					new AnimationHelper.AnimationEndListener() {
						
						@Override
						public void onAnimEnd(Animation animation) 
						{
							bottomLinear.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Slides the activity's header bar in from the top, or out to the top and then hides it when
	 * the animation ends.
	 */
	private void showHeadSelectView(boolean isShow)
	{

		if (isShow) {
			mActivity.getHeaderBar().rootView.setVisibility(View.VISIBLE);
			AnimationHelper.slideInFromTop(mActivity.getHeaderBar().rootView, 250L);
		} else {
			AnimationHelper.slideOutToTop(mActivity.getHeaderBar().rootView, 250L,
					new AnimationHelper.AnimationEndListener() {

						@Override
						public void onAnimEnd(Animation animation) {
							mActivity.getHeaderBar().rootView.setVisibility(View.GONE);
						}
					});
		}
	}
	
	/**
	 * The count is formatted with %s, which prints an int in decimal, for example 3.
	 */
	private void setHeadSelectView( int count )
	{
		mActivity.getHeaderBar().titleText.setText(String.format("已选中 %s 项", count));
	}

	/**
	 * Sets the header's initial labels and wires its buttons: the left one cancels batch mode, the
	 * right one toggles select-all and refreshes the header.
	 */
	private void initHeadSelectView() {
		mActivity.getHeaderBar().leftButton.setText("取消");
		mActivity.getHeaderBar().rightButton.setText("全选");
		mActivity.getHeaderBar().titleText.setText("已选中 0 项");

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == mActivity.getHeaderBar().leftButton) {
					showBatchDeleteView(false);
				} else if (v == mActivity.getHeaderBar().rightButton) {
					mHomeCalllogCursorAdapter.toggleSelectAll();
					changeDeleteView();
				}
			}
		};
		mActivity.getHeaderBar().leftButton.setOnClickListener(listener);
		mActivity.getHeaderBar().rightButton.setOnClickListener(listener);
	}
	
	/**
	 * The right button's label follows the adapter's select-all state, and the title shows the
	 * number of selected numbers. The delete bar is enabled only when at least one number is
	 * selected; for example, 3 selected shows 3 and enables the bar.
	 */
	private void changeDeleteView( )
	{
		mActivity.getHeaderBar().rightButton.setText(mHomeCalllogCursorAdapter.isSelectAll()?"全不选":"全选");
		setHeadSelectView( mHomeCalllogCursorAdapter.getSelectedNumbers().size() );
		bottomImage.setEnabled(!EmptyUtils.isNullOrEmpty(mHomeCalllogCursorAdapter.getSelectedNumbers()));
		bottomText.setEnabled(!EmptyUtils.isNullOrEmpty(mHomeCalllogCursorAdapter.getSelectedNumbers()));
	}

    /**
     * A click on a child view inside a row, in batch mode, clears the select-all flag and
     * refreshes the header. The child and position arguments are not read here.
     */
    @Override
	public void onClick(View v, int child, int position) 
	{
    	if(isBatchDelete) 
    	{
			mHomeCalllogCursorAdapter.setSelectAll(false);
			changeDeleteView();
		}
	}

    /**
     * Switches the shared list between the two adapters only when the text moves between empty and
     * non-empty, and sends every non-empty text to searchData. For example, typing "5" switches to
     * search, shows the edit layout, blocks pager swipes and searches "5"; "56" then only searches
     * again; clearing the field brings back the log.
     */
    private class EditTextWatcher implements TextWatcher
    {
        private View editText;

        public EditTextWatcher(View editText)
        {
            super();
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String string = s.toString();
            // Only the dial field is handled, the one view this class attaches the watcher to.
            if (editText == dialDisplayCopyTextView)
            {
                if (TextUtils.isEmpty(string))
                {
                    if (outgoingListView.getAdapter() != mHomeCalllogCursorAdapter)
                    {
                        outgoingListView.setAdapter(mHomeCalllogCursorAdapter);
                        showHomeCallEditLayout(false);
                        // The empty-log hint is shown again only when the call-log adapter holds
                        // no rows.
                        showDataNotLayout(mHomeCalllogCursorAdapter.isEmpty());

                        if (getActivity() instanceof HomeTabActivity)
                        {
                            final HomeTabActivity tabActivity = (HomeTabActivity) getActivity();
                            tabActivity.setPagerTouchEnabled(true);
                        }
                    }
                }
                else
                {
                    if (outgoingListView.getAdapter() != searchContactCursorAdapter)
                    {
                        outgoingListView.setAdapter(searchContactCursorAdapter);
                        showHomeCallEditLayout(true);
                        if (getActivity() instanceof HomeTabActivity)
                        {
                            final HomeTabActivity tabActivity = (HomeTabActivity) getActivity();
                            tabActivity.setPagerTouchEnabled(false);
                        }
                    }
                    searchData(string);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    /**
     * Inflates the listview_callog_ad_header layout and keeps its root and image view for use as a
     * list header.
     */
    private class CallogAdHeadViewHolder
    {
        public View rootView;

        public ImageView imageView;

        public CallogAdHeadViewHolder(Context context)
        {
            rootView = View.inflate(context, R.layout.listview_callog_ad_header, null);
            imageView = (ImageView) rootView.findViewById(R.id.imageView);
        }

        public View getRootView()
        {
            return rootView;
        }

    }

}
