package cn.com.evrevia.yzx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.evrevia.httpitf.CallPhoneRsp;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.Logger2;

import com.yzx.api.UCSService;

/**
 * 语音连接服务: holds the voice platform login for as long as a user is logged in. Started on
 * every app start, it logs in again with the last client account the call server gave (kept by
 * CallLogManager); stopped on logout, it disconnects.
 */
public class ConnectionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (UserSession.getInstance().isLoggedIn() && !UCSService.isConnected()) {
			CallPhoneRsp.Info info = CallLogManager.getInstance().loadSessionInfo();
			if (info != null) {
				YZXHelper.connect(this, info.sid, info.sidToken, info.clientId, info.clientPsw);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger2.getInstance().debug("ConnectionService onDestroy");
		UCSService.disconnect();
		super.onDestroy();
	}
}
