/*
 * Shows a form for creating or editing a phone contact, pre-filled from the contact found by the
 * name and number passed in the intent, and writes the result through ContactManager. The intent
 * tag picks the title, whether the passed number is pre-filled, and whether saving adds or updates
 * a contact. Phone and email rows are managed by ContactItemGroup, which keeps a list of
 * ContactItemHolder rows in step with the child views of a container. Every text box is wrapped in
 * ClearableEditField, which shows a clear button while the box has text. Saving copies the form
 * into fields that background threads read to write the contact, post a result event and refresh
 * call log names, while the activity reopens the detail screen and finishes.
 */
package cn.com.evrevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.contact.ContactDetailInfo;
import cn.com.evrevia.contact.EmailInfo;
import cn.com.evrevia.contact.LabelPair;
import cn.com.evrevia.contact.OrganizationInfo;
import cn.com.evrevia.contact.PhoneInfo2;
import cn.com.evrevia.contact.PhotoInfo;
import cn.com.evrevia.contact.StructuredNameInfo;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.popmenu.EGListPopMenu;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.widget.LetterAvatarDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is read in onCreate, filled in applyImmersePadding and turned back into contact
 * data in saveInfo, so the views must exist before any of those later steps run.
 */
public class ContactAddActivity extends Title1Activity
{
	/**
	 * Filled only by saveInfo and then read by its background threads, so they must not be changed
	 * after saveInfo starts those threads.
	 */
	List<PhoneInfo2> phoneList = new ArrayList<PhoneInfo2>();
	List<EmailInfo> emailList = new ArrayList<EmailInfo>();
	private ContactManager mContactRepository;
	private ContactDetailInfo mInfo;
	/**
	 * Name and number from the intent; the pair is the lookup key for the existing contact, and
	 * mName is also the fallback display name and the key passed to updateContact.
	 */
	private String mName, mNumber;
	/**
	 * One of the string tags compared in applyImmersePadding and saveInfo; an empty tag becomes
	 * "NEW_PERSON_TAG" in onCreate.
	 */
	private String mIntentTag;
	private ImageView mPhotoImage;
	/**
	 * Holds the decoded photo; it is recycled before being replaced and in onDestroy, and saveInfo
	 * wraps it in a PhotoInfo.
	 */
	private Bitmap mPhotoBitmap;
	private in.srain.cube.views.photo.PhotoPicker mPhotoPicker;
	private CallLogManager mManager;
	private ClearableEditField mDisplayName;
	private ClearableEditField mCompany;
	private ClearableEditField mOfficeLocation;
	private ContactItemGroup mPhoneGroup;
	private ContactItemGroup mEmailGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcontact1);
		mName = getIntent().getStringExtra("NAME_KEY");
		mNumber = getIntent().getStringExtra("NUMBER_KEY");
		mIntentTag = getIntent().getStringExtra("INTENT_TAG_KEY");
		Logger2.getInstance().log("ContactAddActivity name:"+mName);
		Logger2.getInstance().log("ContactAddActivity number:"+mNumber);
		Logger2.getInstance().log("ContactAddActivity intentTag:"+mIntentTag);
		// The default tag is set before the equals calls below, so mIntentTag is never null after
		// this point.
		if (EmptyUtils.isEmpty(mIntentTag)) {
			mIntentTag = "NEW_PERSON_TAG";
		}
		// Only the unknown-person and new-person tags get the "new contact" title, and every other
		// tag gets the "edit contact" title, including "EXIST_APP_INSERT_TAG", which saveInfo
		// still treats as an insert.
		boolean isNewContact = mIntentTag.equals("UNKNOWN_PERSON_TAG") || mIntentTag.equals("NEW_PERSON_TAG");
		showTitleText(isNewContact ? "新建联系人" : "编辑联系人");
		mManager = CallLogManager.getInstance();
		mContactRepository = ContactManager.getInstance();
		mPhotoPicker = in.srain.cube.views.photo.PhotoPicker.getInstance();
		mDisplayName = new ClearableEditField((EditText) findViewById(R.id.displayName),
				findViewById(R.id.displayNameLine), (ImageView) findViewById(R.id.displayNameDelete));
		mCompany = new ClearableEditField((EditText) findViewById(R.id.company), findViewById(R.id.companyLine),
				(ImageView) findViewById(R.id.companyDelete));
		mOfficeLocation = new ClearableEditField((EditText) findViewById(R.id.officeLocation), findViewById(R.id.officeLocationLine),
				(ImageView) findViewById(R.id.officeLocationDelete));
		// Only the phone group passes true, so only phone rows get a numeric keyboard.
		mPhoneGroup = new ContactItemGroup(this, (ViewGroup) findViewById(R.id.phoneLayout), PhoneInfo2.typeLabels, true);
		mEmailGroup = new ContactItemGroup(this, (ViewGroup) findViewById(R.id.emailLayout), EmailInfo.typeLabels);
		// Must run before applyImmersePadding, because that method draws the stored photo into
		// mPhotoImage, which is looked up here.
		bindHeaderClicks();
		applyImmersePadding();
	}

	/**
	 * Loads the contact for mName and mNumber and fills the form from it. If no contact is found
	 * but a name was given, a ContactDetailInfo is built from the name and number. It then adds
	 * the first phone row, adds a default email row when there are no emails, and copies the name,
	 * company, office location, phones, emails and photo into the views.
	 */
	private void applyImmersePadding()
	{
		mInfo = mContactRepository.getContactDetail(mName, mNumber);
		Logger2.getInstance().log("initDetailInfo:" + mInfo + " name："+mName+"  number:"+mNumber);
		if (mInfo == null && !EmptyUtils.isEmpty(mName))
		{
			mInfo = new ContactDetailInfo(this, mName, mNumber);
		}
		// For these tags the passed number becomes the first phone row with the mobile type. That
		// row only gets the auto-add watcher when the contact has no stored phones, so its text
		// immediately appends one blank row after it.
		if (mIntentTag.equals("UNKNOWN_PERSON_TAG") || mIntentTag.equals("ADDTO_PERSON_TAG") || mIntentTag.equals("EXIST_APP_ADDTO_TAG"))
		{// 预先填入传入的号码
			mPhoneGroup.addItem(0, new LabelPair(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, getString(ContactsContract.CommonDataKinds.Phone
					.getTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)), mNumber), false, mInfo == null
					|| EmptyUtils.isEmpty(mInfo.phoneList));
		}
		else
		{
			// Without a passed number and without stored phones, a single hint row is added so the
			// group is never empty.
			if (mInfo == null || EmptyUtils.isEmpty(mInfo.phoneList))
			{
				mPhoneGroup.addDefaultItem(0);
			}
		}
		if (mInfo == null || EmptyUtils.isEmpty(mInfo.emailList))
		{
			mEmailGroup.addDefaultItem(0);
		}
		if (mInfo != null)
		{// 填充已有的联系人信息
			if (mInfo.structuredName != null && !EmptyUtils.isEmpty(mInfo.structuredName.displayName))
			{
				mDisplayName.editText.setText(mInfo.structuredName.displayName);
			}
			if (mInfo.organization != null)
			{
				if (!EmptyUtils.isEmpty(mInfo.organization.company))
				{
					mCompany.editText.setText(mInfo.organization.company);
				}
				if (!EmptyUtils.isEmpty(mInfo.organization.officeLocation))
				{
					mOfficeLocation.editText.setText(mInfo.organization.officeLocation);
				}
			}

			if (!EmptyUtils.isEmpty(mInfo.phoneList))
			{
				// Stored phones are appended after whatever rows already exist. For example, with
				// a pre-filled number and its blank follower, the size is 2 and the stored phones
				// go to positions 2, 3 and so on; any lower position would be refused by
				// insertItem.
				int startIndex = mPhoneGroup.holders.size();
				for (int i = 0; i < mInfo.phoneList.size(); i++)
				{
					PhoneInfo2 tmp = mInfo.phoneList.get(i);
					LabelPair item = new LabelPair(tmp.type, tmp.label, EmptyUtils.isEmpty(tmp.number) ? "" : tmp.number);
					// Only the last stored phone gets the auto-add watcher. That watcher is
					// attached before insertItem sets the text, so setting it appends one blank
					// row after the list.
					mPhoneGroup.addItem(startIndex + i, item, false, i == mInfo.phoneList.size() - 1);
				}
			}
			if (!EmptyUtils.isEmpty(mInfo.emailList))
			{
				for (int i = 0; i < mInfo.emailList.size(); i++)
				{
					EmailInfo tmp = mInfo.emailList.get(i);
					LabelPair item = new LabelPair(tmp.type, EmailInfo.labelForType(tmp.type), EmptyUtils.isEmpty(tmp.address) ? "" : tmp.address);
					// The email group is still empty here, because a default row is only added
					// when there are no stored emails, so position i matches the append position.
					mEmailGroup.addItem(i, item, false, i == mInfo.emailList.size() - 1);
				}
			}
			if (mInfo.photo != null && mInfo.photo.photo != null)
			{
				// The stored photo bytes are decoded and drawn through LetterAvatarDrawable with
				// 240 passed, the same way as a newly picked photo.
				mPhotoBitmap = com.lidroid.xutils.bitmap.core.BitmapDecoder.decodeByteArray(mInfo.photo.photo);
				LetterAvatarDrawable avatar = new LetterAvatarDrawable(this, mPhotoBitmap, 240);
				mPhotoImage.setImageBitmap(avatar.getBitmap());
			}
		}
	}

	/**
	 * Wires the photo view to the picker, asks for a 1:1 crop at 720 by 720, and handles the
	 * picker result.
	 */
	private void bindHeaderClicks()
	{
		mPhotoImage = (ImageView) findViewById(R.id.photoImage);
		mPhotoImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPhotoPicker.showPicker(ContactAddActivity.this);
			}
		});
		in.srain.cube.views.photo.CropOption cropOption = new in.srain.cube.views.photo.CropOption();
		cropOption.aspectX = 1;
		cropOption.aspectY = 1;
		cropOption.outputWidth = 720;
		cropOption.outputHeight = 720;
		mPhotoPicker.setCropOption(cropOption);
		mPhotoPicker.setResultHandler(new in.srain.cube.views.photo.PhotoCallback()
		{
			@Override
			public void onResult(int result, String imgPath)
			{
				// An empty path leaves the current photo unchanged.
				if (!EmptyUtils.isEmpty(imgPath))
				{
					Logger2.getInstance().log("onPhotoReady:" + imgPath);
					// The old bitmap is recycled before decoding the new file. If decoding then
					// returns null, mPhotoBitmap stays null and no photo is saved.
					if (mPhotoBitmap != null)
					{
						mPhotoBitmap.recycle();
						mPhotoBitmap = null;
					}
					mPhotoBitmap = BitmapFactory.decodeFile(imgPath);
					if (mPhotoBitmap == null)
					{
						return;
					}
					Logger2.getInstance().log("onPhotoReady mPhotoBitmap:"+mPhotoBitmap.getWidth()+"."+mPhotoBitmap.getHeight());
					LetterAvatarDrawable avatar = new LetterAvatarDrawable(ContactAddActivity.this, mPhotoBitmap, 240);
					mPhotoImage.setImageBitmap(avatar.getBitmap());
				}
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every activity result is handed to the picker, because the picker's camera, gallery and
		// crop steps report back through this activity.
		mPhotoPicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		if (mPhotoBitmap != null)
		{
			mPhotoBitmap.recycle();
			mPhotoBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onLeftClick()
	{
		onBackPressed();
	}

	@Override
	protected void onRightClick()
	{
		// Any text in the form counts as a change, so the save path runs whenever something is
		// filled in, including data pre-filled from an existing contact.
		if (!hasNoChanges())
		{
			saveInfo();
			ToastUtil.showToast(this, "此联系人已保存");
		}
		else
		{
			finish();
		}
	}

	/**
	 * Built by saveInfo from the form and read later by the background threads it starts; each
	 * stays null when its source fields are empty.
	 */
	StructuredNameInfo structuredName;
	OrganizationInfo organization;
	PhotoInfo photo;
	/**
	 * Turns the form into contact data, writes it on a background thread as an add or an update
	 * depending on the tag, and posts a result event carrying the final name. It then replaces any
	 * open detail screens with a new one for that name and finishes. A separate thread updates
	 * call log names for current phones and clears them for removed phones.
	 */
	private void saveInfo()
	{
		Logger2.getInstance().log("saveInfo 111111111111111");
		if (!mDisplayName.isEmpty())
		{
			structuredName = new StructuredNameInfo(mDisplayName.getText());
		}
		if (!mCompany.isEmpty())
		{
			// Office location is left null here and filled in below if present, so one
			// OrganizationInfo carries both values; the third argument is 1 in both places.
			organization = new OrganizationInfo(mCompany.getText(), null, 1);
		}
		if (!mOfficeLocation.isEmpty())
		{
			if (organization == null)
			{
				organization = new OrganizationInfo(null, mOfficeLocation.getText(), 1);
			}
			else
			{
				organization.officeLocation = mOfficeLocation.getText();
			}
		}
		// Once any phone row has text, every row is copied in order, including blank rows such as
		// the trailing hint row, each with the type key and label stored on its holder.
		if (!mPhoneGroup.isAllEmpty())
		{
			for (ContactItemHolder holder : mPhoneGroup.holders)
			{
				LabelPair item = (LabelPair) holder.getData();
				phoneList.add(new PhoneInfo2(this, holder.inputField.getText(), item.key, item.label));
			}
		}
		if (!mEmailGroup.isAllEmpty())
		{
			for (ContactItemHolder holder : mEmailGroup.holders)
			{
				LabelPair item = (LabelPair) holder.getData();
				emailList.add(new EmailInfo(holder.inputField.getText(), item.key));
			}
		}		
		if (mPhotoBitmap != null)
		{
			photo = new PhotoInfo(mPhotoBitmap);
		}
		Logger2.getInstance().log("saveInfo 1111111111122222");
		// The typed display name wins over the name from the intent; for example, if the name box
		// is empty, mName is used for the event and for the detail screen.
		final String name = ((structuredName != null && !EmptyUtils.isEmpty(structuredName.displayName)) ? structuredName.displayName : mName);

		Intent intent = new Intent();
		intent.putExtra("NAME_KEY", name);
		// The event is built before the threads start so both branches post the same object, with
		// request code 10004, RESULT_OK and the name extra.
		final EventHub.IntentResultEvent event = new EventHub.IntentResultEvent(10004, Activity.RESULT_OK);
		event.data = intent;
		// Tags outside both lists write nothing to the contact store, but they still reopen the
		// detail screen and run the call log thread below.
		if (mIntentTag.equals("UNKNOWN_PERSON_TAG") || mIntentTag.equals("NEW_PERSON_TAG") || mIntentTag.equals("EXIST_APP_INSERT_TAG"))
		{// 新增
			if (!PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE"))
			{
				PrefsUtil2.putBoolean("CONTACT_EDIT_STATE", true);
			}
			new Thread()
			{
				public void run()
				{
					mContactRepository.addContact(structuredName, organization, phoneList, emailList, photo);
					EventHub.getInstance().getEventBus().post(event);
				}
			}.start();
		}
		else if (mIntentTag.equals("ADDTO_PERSON_TAG") || mIntentTag.equals("NORMAL_PERSON_TAG") || mIntentTag.equals("EXIST_APP_ADDTO_TAG"))
		{// 更新已有的联系人
			if (!PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE"))
			{
				PrefsUtil2.putBoolean("CONTACT_EDIT_STATE", true);
			}
			new Thread()
			{
				public void run()
				{
					mContactRepository.updateContact(mName, structuredName, organization, phoneList, emailList, photo);
					EventHub.getInstance().getEventBus().post(event);
				}
			}.start();
		}
		// Existing detail screens are closed so that only the new one, opened by name with an
		// empty number, remains.
		MyApplication.getInstance().finishActivitiesOf(ContactDetailActicity.class);
		Intent intent1 = new Intent(this, ContactDetailActicity.class);
		intent1.putExtra("NAME_KEY", name);
		intent1.putExtra("NUMBER_KEY", "");
		intent1.putExtra("INTENT_TAG_KEY", mIntentTag);
		startActivity(intent1);
		finish();
		// Runs independently of the add or update thread, so its call log changes are not ordered
		// with the contact write.
		new Thread()
		{
			public void run()
			{
				mManager.updateMainData(structuredName, phoneList);
				if (!EmptyUtils.isEmpty(phoneList))
				{
					for (PhoneInfo2 info : phoneList)
					{
						// Every current number is relabelled with the new display name, or with an
						// empty name when no name was entered.
						mManager.updateCallLogName(structuredName == null ? "" : structuredName.displayName,info.number);
					}
				}
				List<PhoneInfo2> deleteList = getDeletedPhones(phoneList);
				Logger2.getInstance().log("getDeletePhoneList:"+deleteList+"  phoneList:"+phoneList+"  structuredName:"+structuredName);
				if (!EmptyUtils.isEmpty(deleteList))
				{
					// Numbers that were in the stored contact but are no longer in the form are
					// passed together so their call log names can be updated.
					mManager.updateCallLogNamesByNumbers(toPhoneArray(deleteList));
				}
			}
		}.start();
	}
	
	/**
	 * Collects the number of each entry in order; returns null for a null or empty list.
	 */
	private String[] toPhoneArray(List<PhoneInfo2> arr)
	{
		if(EmptyUtils.isEmpty(arr))
		{
			return null;
		}
		String[]result = new String[arr.size()];
		for(int i=0;i<arr.size();i++)
		{
			result[i]= arr.get(i).number;
		}
		return result;
	}
	
	/**
	 * Returns the stored phones whose number matches none of the edited phones. For example,
	 * stored A and B edited to B and C gives A. If nothing was edited, all stored phones are
	 * returned, or null when there is no stored contact; with no stored phones the result is null.
	 * Stored numbers must be non-null, because equals is called on them.
	 */
	private List<PhoneInfo2> getDeletedPhones(List<PhoneInfo2> editPhoneList)
	{
		if (EmptyUtils.isEmpty(editPhoneList))
		{
			return mInfo != null?mInfo.phoneList:null;
		}
		else if (mInfo != null && !EmptyUtils.isEmpty(mInfo.phoneList))
		{
			List<PhoneInfo2> deletePhoneList = new ArrayList<PhoneInfo2>();
			// The stored list is copied so removeAll does not change mInfo.phoneList.
			List<PhoneInfo2> originPhoneList = new ArrayList<PhoneInfo2>(mInfo.phoneList);
			for (PhoneInfo2 deltePhone : editPhoneList)
			{
				for (PhoneInfo2 originPhoneInfo : originPhoneList)
				{
					if (originPhoneInfo.number.equals(deltePhone.number))
					{
						deletePhoneList.add(originPhoneInfo);
					}
				}
			}
			originPhoneList.removeAll(deletePhoneList);
			return originPhoneList;
		}
		else
		{
			return null;
		}
	}

	@Override
	public void finish()
	{
		// The null check covers finish being called before onCreate has built the fields.
		if (mDisplayName != null)
		{
			AppUtils.hideKeyboard(this, mDisplayName.editText);
		}
		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back asks for confirmation whenever any field has text, and leaves at once only when the
		// whole form is empty.
		if (!hasNoChanges())
		{
			showDiscardDialog();
		}
		else
		{
			finish();
		}
	}

	private void showDiscardDialog()
	{
		new EGConfirmPopMenu(this).setTitle("要舍弃您所做的更改吗？").setRightListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		}).show();
	}

	/**
	 * True only when the three single fields and every phone and email row are empty; pre-filled
	 * text counts as a change.
	 */
	private boolean hasNoChanges()
	{
		return mDisplayName.isEmpty() && mCompany.isEmpty() && mOfficeLocation.isEmpty() && mPhoneGroup.isAllEmpty()
				&& mEmailGroup.isAllEmpty();
	}

	/**
	 * Owns one list of rows in a container and keeps holders in the same order as the container's
	 * children, so a holder index is also a child index. Rows are only appended; removal can
	 * happen at any index and renumbers the rest.
	 */
	public static class ContactItemGroup
	{
		private Activity activity;
		public ViewGroup container;
		/**
		 * The type choices shown in the type menu; a menu position is used directly as an index
		 * into this list, and the list must not be empty.
		 */
		private List<LabelPair> itemDataList;
		public List<ContactItemHolder> holders;
		private boolean numberInput = false;

		public ContactItemGroup(Activity a, ViewGroup group, List<LabelPair> itemDatas, boolean isNumber)
		{
			activity = a;
			container = group;
			itemDataList = itemDatas;
			holders = new ArrayList<ContactItemHolder>();
			numberInput = isNumber;
		}

		public ContactItemGroup(Activity a, ViewGroup group, List<LabelPair> itemDatas)
		{
			this(a, group, itemDatas, false);
		}

		/**
		 * Returns the first type for any position, so every default row starts with the first type
		 * in the list.
		 */
		private LabelPair getItemDataAt(int position)
		{
			if (position >= 0 && position >= itemDataList.size())
			{
				int lastPosition = itemDataList.size() - 1;
			}
			// 始终返回第一个类型
			return itemDataList.get(0);
		}

		/**
		 * Marks as checked the entry whose label equals curLabel; curLabel must be non-null.
		 */
		private List<EGListPopMenu.SimpleItem> buildMenuItems(String curLabel)
		{
			List<EGListPopMenu.SimpleItem> list = new ArrayList<EGListPopMenu.SimpleItem>();
			for (int i = 0; i < itemDataList.size(); i++)
				list.add(new EGListPopMenu.SimpleItem(0, itemDataList.get(i).label, curLabel
						.equals(itemDataList.get(i).label)));
			return list;
		}

		/**
		 * Adds a row whose value is shown only as a hint and which grows the list as it gets text.
		 */
		public void addDefaultItem(int position)
		{
			insertItem(position, getItemDataAt(position), true, true, numberInput);
		}

		public void addItem(int position, LabelPair itemData, boolean hint, boolean autoAddNewOne)
		{
			insertItem(position, itemData, hint, autoAddNewOne, numberInput);
		}

		/**
		 * Builds a row, adds it to both the container and holders, and wires its clear button, its
		 * optional auto-add watcher and its type menu. The watcher is attached before the text is
		 * set, so a non-hint value with autoAddNewOne already appends the next row.
		 */
		public void insertItem(int position, LabelPair itemData, boolean isHint, boolean autoAddNewOne,
				boolean enableNumberInput)
		{
			// 只在末尾追加新的一行
			if (position < 0 || position < holders.size())
			{
				// A position inside the current list, or a duplicate request for an index already
				// filled, is ignored. For example, with 2 rows only position 2 or higher is
				// accepted, and holders.add still appends at the end.
				return;
			}
			final ContactItemHolder holder = new ContactItemHolder(activity);
			container.addView(holder.getRow(), position);
			holders.add(holder);
			// The first row has no divider above it.
			if (position == 0)
			{
				holder.setDividerVisible(false);
			}
			holder.inputField.setClearClickListener(new DeleteClickListener(holder.getRow()));
			if (autoAddNewOne)
			{
				holder.inputField.editText.addTextChangedListener(new AutoAddWatcher(holder.getRow()));
			}
			holder.typeLabel.setText(itemData.label);
			if (isHint)
			{
				holder.inputField.editText.setHint(itemData.value);
			}
			else
			{
				holder.inputField.editText.setText(itemData.value);
			}
			if (enableNumberInput)
			{
				holder.inputField.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			holder.setData(itemData);
			holder.typeLabel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final LabelPair itemData = (LabelPair) holder.getData();
					// The menu title is the stored value of the row's current type, not the typed
					// text.
					new EGListPopMenu(activity).setItems(buildMenuItems(itemData.label)).setTitle(itemData.value)
							.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
								{
									// Choosing a type replaces the label, the hint and the
									// holder's data, so saveInfo reads the type key and label from
									// here; typed text is kept.
									LabelPair selectedData = itemDataList.get(pos);
									holder.typeLabel.setText(selectedData.label);
									holder.inputField.editText.setHint(selectedData.value);
									holder.setData(selectedData);
								}
							}).show();
				}
			});
		}

		/**
		 * Out-of-range positions are ignored, which also covers a row already detached, where
		 * indexOfChild returns -1.
		 */
		public void removeItem(int position)
		{
			if (position < 0 || position >= holders.size())
			{
				return;
			}
			container.removeViewAt(position);
			holders.remove(position);
			if (container.getChildCount() > 0)
			{
				// After a removal, whatever row is now first loses its divider, as in insertItem.
				holders.get(0).setDividerVisible(false);
			}
		}

		/**
		 * Removes its row when the clear button is pressed.
		 */
		private class DeleteClickListener implements View.OnClickListener
		{
			private View parentView;

			public DeleteClickListener(View parent)
			{
				parentView = parent;
			}

			@Override
			public void onClick(View v)
			{
				removeItem(container.indexOfChild(parentView));
				// The tag tells ClearableEditField.onClick, which calls this listener first, not
				// to clear the text of the row that was just removed.
				v.setTag(true);
			}
		}

		private class AutoAddWatcher implements TextWatcher
		{
			private View parentView;

			public AutoAddWatcher(View parentView)
			{
				this.parentView = parentView;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// An empty text removes the row after this one when that row is the blank last
				// row, and a non-empty text asks for a row after it. Because insertItem only
				// appends, only typing in the last row grows the list, so one blank trailing row
				// is kept.
				if (EmptyUtils.isEmpty(s.toString()))
				{
					int next = container.indexOfChild(parentView) + 1;
					// Only a blank row directly after this one, which is also the last row, is
					// removed. For example, with rows 0, 1 and 2, clearing row 1 removes row 2 if
					// it is empty, but clearing row 0 removes nothing.
					if (next == holders.size() - 1 && holders.get(next).isEmpty())
					{
						removeItem(next);
					}
				}
				else
				{
					addDefaultItem(container.indexOfChild(parentView) + 1);
				}
			}
		}

		/**
		 * True for an empty group and when every row's text is empty.
		 */
		public boolean isAllEmpty()
		{
			if (EmptyUtils.isEmpty(holders))
			{
				return true;
			}
			for (ContactItemHolder holder : holders)
			{
				if (!holder.isEmpty())
				{
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * One row view with its divider, type label and input field. The data object holds the
	 * LabelPair for the row's current type and is replaced whenever the type is changed.
	 */
	public static class ContactItemHolder
	{
		public View row;
		public View divider;
		public TextView typeLabel;
		public ClearableEditField inputField;
		private Object data;

		public ContactItemHolder(Activity activity)
		{
			row = View.inflate(activity, R.layout.contact_add_item, null);
			divider = (View) row.findViewById(R.id.itemLine);
			typeLabel = (TextView) row.findViewById(R.id.itemType);
			inputField = new ClearableEditField((EditText) row.findViewById(R.id.itemName),
					row.findViewById(R.id.itemNameLine), (ImageView) row.findViewById(R.id.itemNameDelete));
			// The clear button starts hidden and appears once the field has text.
			inputField.setClearVisible(false);
		}

		public View getRow()
		{
			return row;
		}

		public void setDividerVisible(boolean visible)
		{
			divider.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public void setData(Object data)
		{
			this.data = data;
		}

		public Object getData()
		{
			return data;
		}

		public boolean isEmpty()
		{
			return inputField.isEmpty();
		}

	}

	/**
	 * Wraps an EditText with its underline and clear button. It listens to its own text to show
	 * both only while there is text, and it forwards text events to an optional extra watcher.
	 */
	public static class ClearableEditField implements TextWatcher, View.OnClickListener
	{
		public EditText editText;
		public View line;
		public View clearButton;
		private TextWatcher textWatcher;
		private View.OnClickListener clickListener;

		public ClearableEditField(View editText, View line, View clearButton)
		{
			this.editText = (EditText) editText;
			this.line = line;
			this.clearButton = clearButton;
			// Registering itself means every text change, including setText calls made in code,
			// updates the clear button.
			this.editText.addTextChangedListener(this);
			this.clearButton.setOnClickListener(this);
			setClearVisible(false);
		}

		public void setTextWatcher(TextWatcher watcher)
		{
			textWatcher = watcher;
		}

		public String getText()
		{
			return editText.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			if (textWatcher != null)
			{
				textWatcher.beforeTextChanged(s, start, count, after);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (textWatcher != null)
			{
				textWatcher.onTextChanged(s, start, before, count);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			setClearVisible(!EmptyUtils.isEmpty(s.toString()));
			if (textWatcher != null)
			{
				textWatcher.afterTextChanged(s);
			}
		}

		@Override
		public void onClick(View v)
		{
			// The extra listener runs first, so a delete listener that tags the view can stop the
			// text from being cleared below.
			if (clickListener != null)
			{
				clickListener.onClick(v);
			}
			// Once a view's tag is set, later clicks on that view no longer clear the text.
			if (v.getTag() == null)// 未被删除监听标记时清空文本
			{
				editText.setText("");
			}
			if (v == clearButton)
			{
				setClearVisible(false);
			}
		}

		/**
		 * The underline and the clear button are always shown or hidden together.
		 */
		public void setClearVisible(boolean visible)
		{
			if (visible)
			{
				clearButton.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}
			else
			{
				clearButton.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		}

		public void setClearClickListener(View.OnClickListener listener)
		{
			clickListener = listener;
		}

		/**
		 * Only the text is checked, so a row that shows just a hint counts as empty.
		 */
		public boolean isEmpty()
		{
			return EmptyUtils.isEmpty(editText.getText().toString());
		}
	}
}
