/*
 * Receives Xiaomi push callbacks. A message that was not already shown as a notification is parsed
 * as JSON into a CustomMessageModel on a new thread. When it carries content, it is passed to
 * InnerMessageActivity.insertMessageAndNotify. Command results are mapped to a readable log
 * string, and XiaoMiHandler is a Handler that keeps the context it was built with.
 */
package cn.com.evrevia.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.evrevia.InnerMessageActivity;
import cn.com.evrevia.model.http.CustomMessageModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(final Context context, final  MiPushMessage message) {
		Log.v("XiaoMiPushReceiver", "onReceiveMessage is called. " + message.toString());
		Message msg = Message.obtain();
		msg.what = 1;
		// Notified messages take only this branch; parsing and storing happen solely for messages
		// that were not already notified.
		if(message.isNotified()){
			msg.obj = message.getContent();
		} else {
			// 未通知的消息：在子线程解析内容并生成站内消息
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Running on its own thread keeps the JSON parse and insertMessageAndNotify
					// off the callback's thread.
					CustomMessageModel mCustomMessageModel;
					try {
						mCustomMessageModel = JSON.parseObject(message.getContent(), CustomMessageModel.class);
					} catch (JSONException e) {
						// Malformed content is logged and dropped, and nothing is stored.
						Log.w("XiaoMiPushReceiver", "invalid message content", e);
						return;
					}
					// TextUtils.isEmpty already rejects null, so content must be non-empty; the
					// raw message text is kept in source before storing.
					if (mCustomMessageModel!=null && mCustomMessageModel.content!=null && !TextUtils.isEmpty(mCustomMessageModel.content)) {
						mCustomMessageModel.source=message.toString();
						InnerMessageActivity.insertMessageAndNotify(context, mCustomMessageModel, message.getMessageId(),
								message.getAlias(), message.getContent(),message.toString(),"xiaomi");
					}
				}
			}).start();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v("XiaoMiPushReceiver", "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Absent arguments become null instead of throwing, and String.format then prints them as
		// "null".
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		String log;
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				log = "Register push success.";
			} else {
				log = "Register push fail.";
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				log = String.format("Set alias \"%1$s\" success.", cmdArg1);
			} else {
				log = String.format(" Set alias fail for %1$s.", message.getReason());
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				log = String.format("Subscribe topic \"%1$s\" success.", cmdArg1);
			} else {
				log = "取消别名失败：" + message.getReason();
			}
		}else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				log = String.format("Subscribe topic \"%1$s\" success.", cmdArg1);
			} else {
				log = String.format("  Unsubscribe topic \"%1$s\" success.", message.getReason());
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				log = "撤销标签成功："+cmdArg1;
			} else {
				log = "撤销标签失败：" + message.getReason();
			}
		}
		 else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				log = "设置允许推送时间成功";
			} else {
				log = "设置允许推送时间失败" + message.getReason();
			}
		} else {
			// Unrecognised commands fall back to the failure reason supplied with the message.
			log = message.getReason();
		}
		Message msg = Message.obtain();
		msg.obj = log;
	}

	/**
	 * Keeps the Context passed to its constructor.
	 */
	public static class XiaoMiHandler extends Handler {
		private Context context = null;//上下文

		public XiaoMiHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}
}
