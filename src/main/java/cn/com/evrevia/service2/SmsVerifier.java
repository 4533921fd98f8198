/*
 * Singleton that sends and checks SMS verification codes for "86" numbers through SMSSDK and
 * reports progress to one listener. init registers a single event handler once; sendCode and
 * submitCode store the listener, post onStart and call the SDK. The SDK's result becomes a success
 * (2) or error (3) message for handler, which calls the listener on the thread whose Looper
 * created this singleton.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.evrevia.util.Logger2;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class SmsVerifier {
	private static SmsVerifier instance;
	/**
	 * Stops later init calls from registering a second SDK event handler.
	 */
	private boolean initialized=false;
	private VerifyListener listener;
	
	private SmsVerifier() {
	}

	public static SmsVerifier getInstance() {
		if (instance == null) {
			instance = new SmsVerifier();
		}
		return instance;
	}

	public void init(Context context) {
		if(!initialized){
			initialized=true;
			SMSSDK.initSDK(context, "YOUR_SMSSDK_APP_KEY","YOUR_SMSSDK_APP_SECRET");
			EventHandler eh=new EventHandler(){

				@Override
				public void afterEvent(int event, int result, Object data) {
					Logger2.getInstance().debug("event:"+event+"  result:"+result+"  data:"+data);
					if(listener!=null){
						if (result == SMSSDK.RESULT_COMPLETE && event==SMSSDK.EVENT_GET_VERIFICATION_CODE) {
			            	//没有数据或返回true时视为请求过于频繁
			            	if(data==null || (data instanceof Boolean && (Boolean)data)){
			            		handler.sendMessage(handler.obtainMessage(3, "操作过于频繁"));
			            	}else{
			            		handler.sendMessage(handler.obtainMessage(2, "操作成功"));
			            	}
			            }else if (result == SMSSDK.RESULT_COMPLETE && event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
			            	//提交验证码成功
			            	handler.sendMessage(handler.obtainMessage(2, "操作成功"));
			            }else{
			            	// Failures pass the Throwable's message when there is one, else a
			            	// fixed failure text.
			            	if(data instanceof Throwable){
			            		handler.sendMessage(handler.obtainMessage(3, ((Throwable)data).getMessage()));
			            	}else{
				            	handler.sendMessage(handler.obtainMessage(3, "操作失败"));
			            	}
			            }
					}
				}
				
			};
			SMSSDK.registerEventHandler(eh);
		}
	}
	
	public void sendCode(String phone,VerifyListener listener){
		// A new request replaces the previous listener, so only the latest caller hears results.
		this.listener=listener;
		handler.sendEmptyMessage(1);
		SMSSDK.getVerificationCode("86", phone);
	}
	
	public void submitCode(String phone,String code,VerifyListener listener){
		this.listener=listener;
		handler.sendEmptyMessage(1);
		SMSSDK.submitVerificationCode("86", phone, code);
	}
	
	private android.os.Handler handler=new android.os.Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if(listener!=null){
					listener.onStart();
				}
			}else if(msg.what==2){
				if(listener!=null){
					listener.onSuccess();
				}
				// Cleared after a final result, so later SDK events reach nobody until the next
				// request.
				listener=null;
			}else if(msg.what==3){
				if(listener!=null){
					listener.onError((String)msg.obj);
				}
				listener=null;
			}
		}
	};
	
	public interface VerifyListener{
		void onStart();
		void onError(String msg);
		void onSuccess();
	}
}
