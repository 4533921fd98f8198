/*
 * Edits a SIM contact's name and number, pre-filled from the NAME_KEY and NUMBER_KEY extras, while
 * INTENT_TAG_KEY picks the title and whether a save inserts or updates. The right title-bar button
 * and the back key both branch on hasUnsavedChanges, which is true when either field is empty.
 * With both fields filled, the right button opens a new ContactDetailActicity and writes the
 * change on a background thread, and back asks before discarding. With a field empty, either one
 * just closes the screen.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.dao.SimContactDao;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.ToastUtil;

/****
 * 添加联系人
 */
public class ContactSimAddActivity extends Title1Activity {

	private ContactAddActivity.ClearableEditField nameField;
	private ContactAddActivity.ClearableEditField numberField;
	
	private String originalNumber; 
	private String originalName;	
	
	/**
	 * Read with equals and no null check, both in onCreate and in the save thread, so every caller
	 * must pass INTENT_TAG_KEY.
	 */
	private String intentTag;	//标记位，用于标记触发界面切换的源头
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_add_sim);

		originalName = getIntent().getStringExtra("NAME_KEY");
		originalNumber = getIntent().getStringExtra("NUMBER_KEY");
		intentTag = getIntent().getStringExtra("INTENT_TAG_KEY");
		
		String titleText = "";
		// UNKNOWN_PERSON_TAG and NEW_PERSON_TAG get the new-contact title; any other tag,
		// NORMAL_PERSON_TAG included, gets the edit title.
		if (intentTag.equals("UNKNOWN_PERSON_TAG")
				|| intentTag.equals("NEW_PERSON_TAG")) {
			titleText = "新建联系人";
		} else {
			titleText = "编辑联系人";
		}
		showTitleText(titleText);

		nameField = new ContactAddActivity.ClearableEditField((EditText) findViewById(R.id.mNameEdit),
				findViewById(R.id.mNameEditLine),
				(ImageView) findViewById(R.id.mNameEditDelete));
		numberField = new ContactAddActivity.ClearableEditField((EditText) findViewById(R.id.mNumberEdit),
				findViewById(R.id.mNumberEditLine),
				(ImageView) findViewById(R.id.mNumberEditDelete));
		
		applyImmersePadding();
	}

	

	/**
	 * Copies each original value into its field only when it is non-empty; otherwise the field
	 * keeps its inflated content.
	 */
	private void applyImmersePadding() {
		if (!EmptyUtils.isEmpty(originalName)) {
			nameField.editText.setText(originalName);
		}
		if (!EmptyUtils.isEmpty(originalNumber)) {
			numberField.editText.setText(originalNumber);
		}
	}
	
	@Override
	protected void onLeftClick() {
		onBackPressed();
	}
	
	@Override
	protected void onRightClick() {
		if (!hasUnsavedChanges()) {
			bindHeaderClicks();
			ToastUtil.showToast(this, "此联系人已保存");
		} else {
			finish();
		}
	}

	/**
	 * Reads both fields before finishing, closes any open detail screens so only the new one
	 * remains, and opens it with the edited values and the same tag.
	 */
	private void bindHeaderClicks() {
		final String name = nameField.getText();
		final String number = numberField.getText();
		MyApplication.getInstance().finishActivitiesOf(ContactDetailActicity.class);
		
		Intent intent = new Intent(this,ContactDetailActicity.class);
		intent.putExtra("NAME_KEY", name);
		intent.putExtra("NUMBER_KEY", number);
		intent.putExtra("INTENT_TAG_KEY", intentTag);
		startActivity(intent);
		finish();
		
		// Only an unchanged pair skips the writes below; if either original is empty the check is
		// skipped and the writes always run.
		if (!(EmptyUtils.isEmpty(originalName)) && !(EmptyUtils.isEmpty(originalNumber))) {
			if (originalName.equals(name) && originalNumber.equals(number)) {
				return;
			}
		}
		
		// Runs off the main thread, after this screen has finished. Tags other than new, unknown and
		// normal only refresh call-log names.
		new Thread() {
			@Override
			public void run() {
				if (intentTag.equals("NEW_PERSON_TAG") || intentTag.equals("UNKNOWN_PERSON_TAG")) {
					SimContactDao.insertSimContact(name, number);
				} else if (intentTag.equals("NORMAL_PERSON_TAG")) {
					SimContactDao.updateSimContact(originalName, originalNumber, name, number);
				}
				CallLogManager.getInstance().updateMainDataName(name, number);
				// A changed number also refreshes call-log names for the old number, besides the
				// name set for the new one just above.
				if (!number.equals(originalNumber)) {
					CallLogManager.getInstance().updateCallLogNamesByNumbers(new String[]{originalNumber});
				}
			}
		}.start();
	}

	@Override
    public void onBackPressed() {
		if (!hasUnsavedChanges()) {
			showDiscardDialog();
		} else {
			finish();
		}
        
    }

	/**
	 * True when either field is empty; both callers treat false, both fields filled, as the case
	 * to save or to confirm leaving.
	 */
	private boolean hasUnsavedChanges() {
		if (nameField.isEmpty() || numberField.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the confirm button gets a listener, and it finishes the screen without saving.
	 */
	private void showDiscardDialog() {
		new EGConfirmPopMenu(this).setTitle("要舍弃您所做的更改吗？").setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).show();
	}
}
