/*
 * Caches the current Wi-Fi state plus packet loss and average latency from pinging a fixed host,
 * and pushes each result to one listener. init stores the context, installs the handler as
 * NetWorkChangeReceiver's static target and runs a first check. Handler messages 100 to 103 either
 * clear the cache or start another check. Each check runs on a new thread, and clearEntity bumps
 * clearCount so that a check begun before a disconnect drops its result. init must run first,
 * since getEntity and checkNetwork return early while context is null.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.evrevia.receiver.NetWorkChangeReceiver;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.IdParser;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.WifiAdmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于监控网络变化
 */
public class NetworkMonitor {
	private Context context;
	private static NetworkMonitor instance;
	private Handler handler = null;
	private NetworkListener listener;
	/**
	 * volatile so a reader on another thread sees the entity that a worker thread assigns.
	 */
	private volatile NetworkEntity entity;
	/**
	 * Counts clears; a check compares it before and after its ping to learn whether a clear
	 * happened in between.
	 */
	private int clearCount;
	private WifiAdmin wifiAdmin;

	private NetworkMonitor() {
	}

	public static NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		handler = createHandler();
		//设置wifi监听
		NetWorkChangeReceiver.handler = handler;
		checkNetwork();
	}

	public boolean isNetConnected() {
		return getWifiAdmin().isNetConnected();
	}
	
	public boolean isMobileConnected() {
		return getWifiAdmin().isMobileConnected();
	}

	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 断开wifi
				case 100:
					Logger2.getInstance().debug("wifi disconnected....");
					clearEntity();
					break;
				// 连接wifi
				case 101:
					Logger2.getInstance().debug("wifi connected....");
					checkNetwork();
					break;
				// 正在连接
				case 102:
					Logger2.getInstance().debug("wifi connecting....");
					break;
				// 信号强度变化
				case 103:
					Logger2.getInstance().debug("wifi rssi change....");
					checkNetwork();
					break;
				default:
					break;
				}
			}
		};
	}

	private WifiAdmin getWifiAdmin() {
		if (wifiAdmin == null) {
			wifiAdmin = new WifiAdmin(this.context);
		}

		return wifiAdmin;
	}

	/**
	 * 执行CMD命令，返回输出的各行
	 */
	public List<String> runCommand(String cmd) {
		// An empty command returns null; otherwise the list is never null but may be empty or
		// partial if exec or reading throws IOException, and only standard output is read.
		if (EmptyUtils.isEmpty(cmd)) {
			return null;
		}
		Logger2.getInstance().debug("cmd:" + cmd);
		List<String> list = new ArrayList<String>();
		BufferedReader reader = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 1024);
			String line = reader.readLine();
			while (line != null) {
				Logger2.getInstance().debug("line:" + line);
				list.add(line);
				line = reader.readLine();
			}
			Logger2.getInstance().debug("list:" + list);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				// Destroying the process in finally ends it even when reading failed.
				process.destroy();
			}
		}
		return list;
	}

	/**
	 * ping地址
	 */
	private Map<String, String> pingStats(String cmd) {
		return parsePingOutput(runCommand(cmd));
	}

	/**
	 * 解析ping的输出
	 */
	private Map<String, String> parsePingOutput(List<String> list) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loss", "");
		map.put("avg", "");
		if (!EmptyUtils.isEmpty(list)) {
			for (String str : list) {
				if (str.contains("packet loss")) {
					// E.g. "10 packets transmitted, 10 received, 0% packet loss, time 9012ms" is
					// split on commas, the loss piece becomes "0%packetloss" once spaces are
					// removed, and the text before % gives "0".
					String[] lossArr = str.split(",");
					if (EmptyUtils.isEmpty(lossArr)) {
						continue;
					}
					for (String str3 : lossArr) {
						if (str3.contains("packet loss")) {
							str3 = str3.replaceAll(" ", "");
							map.put("loss",
									str3.substring(0, str3.indexOf("%")));
						}
					}
				} else if (str.contains("min/avg/max/mdev")) {
					// E.g. "rtt min/avg/max/mdev = 20.1/25.3/30.2/3.1 ms" is cut from "min" to
					// "ms" and stripped of spaces; the part after = is split on /, and index 1
					// gives "25.3".
					String avgStr = str.substring(str.indexOf("min"),
							str.indexOf("ms"));
					avgStr = avgStr.replaceAll(" ", "");
					String[] avgArr = avgStr.split("=");
					if (EmptyUtils.isEmpty(avgArr)
							|| EmptyUtils.isEmpty(avgArr[1])) {
						continue;
					}
					avgArr = avgArr[1].split("/");
					if (EmptyUtils.isEmpty(avgArr)
							|| EmptyUtils.isEmpty(avgArr[1])) {
						continue;
					} else {
						map.put("avg", avgArr[1]);
					}
				}
			}
		}
		return map;
	}

	public void setNetworkListener(NetworkListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Updates the cached entity in place from live Wi-Fi state and creates it if absent, so after
	 * init it returns non-null; loss and avg keep what the last check stored.
	 */
	public NetworkEntity getEntity() {
		if(this.context==null){
			return null;
		}
		if(entity==null){
			entity=new NetworkEntity();
		}
		if(getWifiAdmin().isWifiConnected()){
			entity.ssid = getWifiAdmin().getConnectSSID();
			entity.type=1;
			entity.level = getWifiAdmin().getConnectWifiLevel(4);
		}else{
			entity.type=0;
		}
		return entity;
	}

	public static class NetworkEntity {
		public NetworkEntity() {

		}

		public NetworkEntity(int type) {
			this.type = type;
		}
		/** 连接类型。0:非wifi；1：wifi */
		public int type;
		/** wifi名子 */
		public String ssid;
		/** 丢包率 */
		public int loss;
		/** 网络延时 */
		public String avg;
		/**
		 * 信号强度
		 */
		private int level;

		@Override
		public String toString() {
			return "NetworkEntity [type=" + type + ", name=" + ssid + ", loss="
					+ loss + ", avg=" + avg + "]";
		}

	}

	public interface NetworkListener {
		void onCheckComplete(NetworkEntity entity);
		void onCheckFailed();
	}
	
	/**
	 * synchronized so the counter bump and the reset are atomic with respect to a check thread's
	 * comparison.
	 */
	private synchronized void clearEntity(){
		clearCount++;
		if(entity!=null){
			entity=null;
		}
	}
	
	/**
	 * 检查
	 */
	private void checkNetwork() {
		if(this.context==null){
			return;
		}
		// A signal-strength event whose level equals the cached one starts no new ping.
		if(entity!=null && getWifiAdmin().isWifiConnected()){
			int currLevel = getWifiAdmin().getConnectWifiLevel(4);
			if(entity.level==currLevel){
				Logger2.getInstance().debug("currLevel:"+currLevel+" equals last. retun now...");
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				Logger2.getInstance().debug("check start..................");
				int startCount;
				// Snapshot taken before the Wi-Fi test and ping, so any clear after this point
				// makes the later comparison reject the result.
				synchronized (NetworkMonitor.this) {
					startCount = clearCount;
				}
				if(!getWifiAdmin().isWifiConnected()){
					//无网络,立即返回
					Logger2.getInstance().debug("check failed. wifi disconnected..................");
					clearEntity();
					if(listener!=null){
						listener.onCheckFailed();
					}
					return;
				}
				Logger2.getInstance().debug("check start enter..................");

				// A fresh entity is filled and assigned to the field only after the ping is
				// parsed, and only if the cached result was not cleared meanwhile, so the field
				// goes straight from the old result to a complete one.
				NetworkEntity entity = new NetworkEntity();
				entity.ssid = getWifiAdmin().getConnectSSID();
				if(getWifiAdmin().isWifiConnected()){
					entity.type=1;
					entity.level = getWifiAdmin().getConnectWifiLevel(4);
				}else{
					entity.type=0;
				}
				Logger2.getInstance().debug("check start enter 111..................");
				// Ten echo requests at ping's default one-second interval keep this worker thread
				// busy for about ten seconds.
				String cmd = "ping -c 10 www.qq.com";
				Map<String, String> map = pingStats(cmd);
				Logger2.getInstance().debug("map:" + map);
				if (map != null) {
					entity.loss = IdParser.toInt(map.get("loss"));
					entity.avg = map.get("avg");
				}

				synchronized (NetworkMonitor.this) {
					if (startCount != clearCount) {
						Logger2.getInstance().debug("check failed. entity cleared during check..................");
						return;
					}
					NetworkMonitor.this.entity = entity;
				}
				Logger2.getInstance().info("entity:" + String.valueOf(NetworkMonitor.this.entity));
				// Both listener callbacks run on this worker thread, not on the handler's thread.
				if (listener != null) {
					listener.onCheckComplete(NetworkMonitor.this.entity);
				}
			}
		}.start();
	}

}
