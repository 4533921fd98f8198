/*
 * Runs a scratch-card screen that first queries the prize minutes and, when the user starts
 * scratching, asks the server to start the draw before the view accepts touches. startScratch with
 * flag 0 queries and with flag 1 starts; both POST a ScratchReq and share one listener whose
 * result handling branches on the flag. serviceFeeText records whether the query has succeeded,
 * which decides what a retry sends. When account info says the scratch is used, only a notice is
 * shown and dismissing it finishes the activity.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.ScratchMsg;
import cn.com.evrevia.httpitf.ScratchReq;
import cn.com.evrevia.httpitf.ScratchRsp;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.view.ScratchHappyView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 刮刮乐
 *
 */
public class ScratchHappyActivity extends ChildBaseActivity implements ScratchHappyView.OnScratchStartListener{
	
	private ScratchHappyView scratchView;
	private TextView minuteText;//刮刮乐答案
	
	private String serviceFeeText;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_scratchhappy);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolBar(1);
		setHeaderTitle(R.string.scratch_happy);
		minuteText = (TextView) findViewById(R.id.mScratchMinuterText);
		scratchView = (ScratchHappyView) findViewById(R.id.activity_scratchhappy_scratchview);
		scratchView.setOnStartScratchListener(this);
		// Initial label from cached account info; a successful query replaces it with the server's
		// value.
		minuteText.setText(mUserManager.getInfo().scratch.scratchMinuter+"分钟话费");
		// A value of 1 shows only the end notice; any other value triggers the query.
		if(mUserManager.getInfo().scratch.isScratch==1){
			new EGConfirmPopMenu(mInstance).setTitle(R.string.alert)
					.setContent(R.string.scratch_end_alert).setSingleButton().setLeftButtonText("知道了")
					.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).show();
		}else{
			startScratch(0);
		}
	}
	
	private void showRetryDialog(){
		new EGConfirmPopMenu(mInstance).setTitle("提示")
			.setContent("请求失败，是否重试？").setLeftButtonText("退出").setRightButtonText("重试")
			.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty serviceFeeText means the query never succeeded, so the retry queries
					// again (0); otherwise the failure came from starting, so the start (1) is
					// repeated.
					startScratch(EmptyUtils.isEmpty(serviceFeeText) ? 0 : 1);
				}
			}).show();
	}

	@Override
	public void onScratchStart() {
		// Called by the view when the user begins scratching; touches stay disabled until this
		// request succeeds.
		startScratch(1);
	}
	
	/** 查询(0)或者发起(1)刮刮乐请求 */
	private void startScratch(final int flag) {
		ScratchReq req = new ScratchReq(mUserManager.getUserKey(), flag);
		ScratchMsg msg = new ScratchMsg(mInstance, HttpMethod.POST,
				"https://api.callapp.example/client/Handle", req);
		msg.commitAsync(new ItfMsg.OnItfListener<ScratchRsp>() {
			@Override
			public void onStart() {
				ScratchHappyActivity.this.showProgressBar("正在请求");
			}

			@Override
			public void onSuccess(ScratchRsp respone, String rawString, boolean useCache) {
				handleResult(respone, rawString, useCache);
			}

			// Shared by onSuccess; flag is the value captured from the enclosing startScratch
			// call.
			public void handleResult(ScratchRsp respone, String rawString, boolean useCache) {
				ScratchHappyActivity.this.dismissProgressBar();
				if (flag == 0) {
					serviceFeeText = respone.info;
					minuteText.setText(respone.info + "分钟话费");
				} else {
					// Touch is enabled only after a successful start, and any failure disables it
					// again before the retry dialog.
					scratchView.setTouchEnabled(true);// 获取成功，可以开始刮
					// 更新账户信息
					mUserManager.queryUserInfo(true, null);
				}
			}

			@Override
			public void onFailure(int error, String msg) {
				ScratchHappyActivity.this.dismissProgressBar();
				showToast(msg);
				scratchView.setTouchEnabled(false);
				showRetryDialog();
			}
		});
	}
	
}
