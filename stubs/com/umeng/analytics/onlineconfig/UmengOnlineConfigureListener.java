// Stand-in for the Umeng online-config SDK's listener: told the loaded values (see MobclickAgent.updateOnlineConfig).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
