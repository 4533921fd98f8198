/*
 * Shows the signed-in user's profile from UserSession (nickname, portrait, and whether a phone and
 * two third-party accounts are bound) and redraws it on every resume. A new portrait comes from
 * PhotoPicker with a square 480x480 crop and is uploaded; a new nickname comes from an edit pop-up
 * and is posted. After either request succeeds, fetchUserInfo re-queries the user info and
 * redraws, with a tag picking the success toast. The progress bar opened in each request's onStart
 * stays up across that follow-up query and is dismissed by whichever callback ends the chain.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UpdateNicknameReq;
import cn.com.evrevia.httpitf.UpdatePortraitReq;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.service2.ImageLoaderHelper;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.popmenu.EGEditPopMenu;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.photo.CropOption;
import in.srain.cube.views.photo.PhotoCallback;
import in.srain.cube.views.photo.PhotoPicker;

import java.io.File;
import java.util.List;

/**
 * 个人信息
 *
 */
public class PersonalInfoActivity extends ChildBaseActivity {

	private PhotoPicker imagePicker;
	private UserSession userManager;
	private ImageView headfaceShade;
	private ImageView headfaceImageView, bindingPhoneView, bindingQqView, bindingWeixinView;
	private TextView nicknameView;

	/**
	 * Last text accepted from the nickname dialog, empty input included.
	 */
	private String newNickname;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_personal_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderTitle(R.string.personal_info);
		showToolBar(1);
		
		userManager = UserSession.getInstance(); 
		imagePicker = PhotoPicker.getInstance();

		headfaceImageView = (ImageView) findViewById(R.id.activity_personal_info_headface_imgview);
		nicknameView = (TextView) findViewById(R.id.activity_personal_info_nickname_textview);
		headfaceShade = (ImageView) findViewById(R.id.activity_personal_info_headface_shade);
		bindingPhoneView = (ImageView) findViewById(R.id.activity_personal_info_binding_phone);
		bindingQqView = (ImageView) findViewById(R.id.activity_personal_info_binding_qq);
		bindingWeixinView = (ImageView) findViewById(R.id.activity_personal_info_binding_weixin);

		// Sets the crop shape and the result handler that leads to the upload.
		initImagePicker();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws from session data each time the screen comes back, for example after
		// BindingAccountActivity.
		refreshUserInfo();
	}

	private void refreshUserInfo() {
		// Any exception in the redraw, such as one from a null info object, is only printed, and
		// views not yet reached keep their previous content.
		try
		{
			headfaceShade.setVisibility(View.GONE);
			nicknameView.setText(userManager.getInfo().nickname);

			// With an empty portrait URL the image view keeps whatever it already showed.
			if(!EmptyUtils.isEmpty(userManager.getInfo().portraiturl)){
				ImageLoaderHelper.display(userManager.getInfo().portraiturl, headfaceImageView);
			}

			// 绑定与否
			bindingPhoneView.setEnabled(false);
			// All three indicators start disabled and are re-enabled only by data that is present,
			// so a binding that has gone clears its icon on the next redraw.
			bindingQqView.setEnabled(false);
			bindingWeixinView.setEnabled(false);

			if (!TextUtils.isEmpty(userManager.getInfo().phone))
			{
				bindingPhoneView.setEnabled(true);
			}

			List<UserInfoRsp.Info.ThirdpartyLogin> mThirdpartyLogins = userManager.getInfo().thirdpartyLogin;
			if (mThirdpartyLogins != null)
			{
				int size = mThirdpartyLogins.size();
				for (int i = 0; i < size; i++)
				{
					// Platform code "1" enables bindingQqView and "2" enables bindingWeixinView;
					// other codes are ignored and repeated entries change nothing.
					if ("1".equals(mThirdpartyLogins.get(i).tp_platform))
					{
						bindingQqView.setEnabled(true);
					}
					else if ("2".equals(mThirdpartyLogins.get(i).tp_platform))
					{
						bindingWeixinView.setEnabled(true);
					}
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initImagePicker() {
		CropOption mCropOption = new CropOption();
		mCropOption.aspectX = 1;
		mCropOption.aspectY = 1;
		mCropOption.outputWidth = 480;
		mCropOption.outputHeight = 480;
		
		imagePicker.setCropOption(mCropOption);
		
		imagePicker.setResultHandler(new PhotoCallback() {

			@Override
			public void onResult(int from, String imgPath) {
				// An empty path starts no upload.
				if(!EmptyUtils.isEmpty(imgPath)){					
					Logger2.getInstance().log("onPhotoReady:"+imgPath);
					onImageSelected(new File(imgPath));
				}
				
			}
		});
	}
	
	
	/**
	 * 全屏清空输入法控件，并Dialog
	 */
	public void tableRowClick(View view){
		
		// The keyboard is hidden before any row action; ids not listed do nothing else.
		AppUtils.hideKeyboard(PersonalInfoActivity.this, view);
		
		switch (view.getId()) {
		case R.id.activity_personal_info_headface:
			choosePortrait();
			break;
		case R.id.activity_personal_info_headface_imgview:
			AppUtils.startActivityWithData(mInstance, ImageViewPreActivity.class, userManager.getInfo().portraiturl);
			break;
		case R.id.activity_personal_info_nickname:
			showNicknameEditMenu();
			break;
		case R.id.activity_personal_info_binding:
			AppUtils.startActivityWithData(mInstance, BindingAccountActivity.class);
			break;
		}
	}
	
	private void showNicknameEditMenu() {
		final EGEditPopMenu editPopMenu = new EGEditPopMenu(mInstance);

		editPopMenu.setTitle(R.string.change_nickname)
		.setEditText(userManager.getInfo().nickname)
		.setRightListener(new EGEditPopMenu.OnEditResultListener() {

			@Override
			public void onInputResult(int buttonIndex, View view, String text) {
				newNickname = text;

				// Empty text is rejected with a toast and no request is sent.
				if (EmptyUtils.isEmpty(newNickname)){
					showToast(R.string.nickname_not_empty);
				} else {
					AppUtils.hideKeyboard(mInstance, view);
					updateNickname(newNickname);
				}
			}
		}).show();
	}
	
	
	private void updateNickname(String nickName) {
		UpdateNicknameReq req = new UpdateNicknameReq(userManager.getUserKey(),nickName);
		
		// On success the progress bar from onStart stays up; fetchUserInfo(2) dismisses it and
		// shows the nickname toast.
		ItfBaseMsg mReqMsg = new ItfBaseMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", req);
		mReqMsg.commitAsync(new ItfMsg.OnItfListener<BaseRsp>() {
			
			@Override
			public void onSuccess(BaseRsp respone, String rawString, boolean useCache) {
				fetchUserInfo(2);
			}

			@Override
			public void onStart() {
				showProgressBar("正在请求");
			}
			
			@Override
			public void onFailure(int error, String msg) {
				dismissProgressBar();
				showToast(msg);
			}
		});
	}
	
	/**
	 * Tag 1 shows the portrait toast, 2 the nickname toast and any other value none; both success
	 * and failure dismiss the progress bar.
	 */
	private void fetchUserInfo(final int tag) {
		userManager.queryUserInfo(true, new ItfMsg.OnItfListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(BaseRsp rsp, String s, boolean flag) {
				// The raw listener hands back a BaseRsp, cast here to UserInfoRsp before handling.
				handleUserInfo((UserInfoRsp) rsp, s, flag);
			}

			@Override
			public void onFailure(int error, String msg) {
				dismissProgressBar();
				showToast(msg);
			}
			
			public void handleUserInfo(UserInfoRsp respone, String rawString, boolean useCache) {
				dismissProgressBar();
				if(tag == 1){
					showToast("修改头像成功");
				}else if(tag == 2){
					showToast("修改昵称成功");
				}
				// Redraws from userManager.getInfo() after the query returns.
				refreshUserInfo();
			}
			
		});
	}
	
	private void uploadPortrait(File file){
		UpdatePortraitReq updatePortraitReq = new UpdatePortraitReq(userManager.getUserKey(),file);
		ItfBaseMsg msg = new ItfBaseMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", updatePortraitReq);
		msg.commitAsync(new ItfMsg.OnItfListener<BaseRsp>() {

			@Override
			public void onSuccess(BaseRsp respone, String rawString, boolean useCache) {
				//刷新userInfo
				fetchUserInfo(1);
			}

			@Override
			public void onStart() {
				showProgressBar("正在请求");
			}

			@Override
			public void onFailure(int error, String msg) {
				dismissProgressBar();
				showToast(msg);
			}
		});
	}
	
	
	private void choosePortrait(){
		// Without a network the picker is not opened.
		if(!AppUtils.isNetworkConnected(mInstance)){
			showToast(R.string.network_not_available);
		}else{
			imagePicker.showPicker(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the picker, which reports a chosen image through the handler set in
		// initImagePicker.
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onImageSelected(File imageFile) {
		//调用修改网络接口
		uploadPortrait(imageFile);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
