/*
 * Reads per-slot SIM details on dual-SIM phones and places calls through a chosen slot, hiding
 * several vendor telephony APIs behind one lazily created singleton. The constructor first probes
 * with reflection for known classes and methods and records the winning manager kind as the string
 * validManagerClass, then builds the matching manager object or objects. Every per-slot getter
 * branches on that string through the is*Manager checks and converts the 1-based slot number to
 * the index that API expects. loadSimCards queries both slots through those getters,
 * getValidSimCards keeps only ready cards and caches them, and getSlotId and callWithSim read that
 * cache. Exceptions from the reflective calls are printed and swallowed, leaving defaults such as
 * 0 or an empty string.
 */
package cn.com.evrevia.sim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.telephony.TelephonyManager;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.ReflectUtil;
import cn.com.evrevia.util.RomUtil;

import java.util.ArrayList;
import java.util.List;

//Sim卡管理器
public class SimCardManager {
	/**
	 * Passed unchanged to the CursorLoader built in createAdnCursorLoader.
	 */
	public static final Uri ADN_URI = Uri.parse("content://icc/adn");//SIM卡匹配(电话和网络)

	protected final String tag = super.getClass().getSimpleName();
	/**
	 * Created on the first getInstance call and kept in this static field for the life of the
	 * process.
	 */
	private static SimCardManager instance;
	private Context context;
	private TelephonyManager telephonyManager;
	/**
	 * Holds one of the probed class names or the markers "Gemini" or "Default", set once by
	 * detectManagerClass; while it is still empty every is*Manager check is false.
	 */
	private String validManagerClass = "";
	/**
	 * For the MultiSim kind this serves slot 1 only; for the other reflective kinds it serves both
	 * slots through an index argument, and for Gemini and Default it is the plain
	 * TelephonyManager.
	 */
	private Object primaryManager;
	/**
	 * Set only for the MultiSim kind, where slot 2 has its own manager obtained with
	 * getDefault(1); it stays null otherwise.
	 */
	private Object secondaryManager;
	
	public static SimCardManager getInstance(){
		if(instance == null){
			instance = new SimCardManager();
		}
		return instance;
	}

	/**
	 * Order matters: detectManagerClass must fill validManagerClass before initManager, whose
	 * branches read it; the application instance must already exist for the context.
	 */
	private SimCardManager(){
		context = MyApplication.getInstance();
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		detectManagerClass();
		initManager();
	}
	
	//Sim卡是否就绪
	public boolean isSimReady(){
		Logger2.getInstance().log("simState:"+telephonyManager.getSimState());
		return (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
	}
	
	//create cursor loader for load adn (for Sim card)
	public CursorLoader createAdnCursorLoader(){
		return new CursorLoader(context, ADN_URI, null, null, null, null);
	}

	//初始化管理管理器
	private void initManager(){
		// If a lookup throws, the exception is only printed, so primaryManager and
		// secondaryManager can stay null for the detected kind.
		try {
			if (isMultiSimManager()) {
				primaryManager = ReflectUtil.invokeStaticMethod("android.telephony.MultiSimTelephonyManager",
						"getDefault", new Class[]{int.class}, new Object[]{0});
				secondaryManager = ReflectUtil.invokeStaticMethod("android.telephony.MultiSimTelephonyManager",
							"getDefault", new Class[]{int.class}, new Object[]{1});

			} else if (isCPManager()) {
				primaryManager = ReflectUtil.invokeStaticMethod("com.yulong.android.telephony.CPTelephonyManager",
						"getDefault", null, null);

			} else if (isMtkExManager()) {
				primaryManager = ReflectUtil.invokeStaticMethod("com.mediatek.telephony.TelephonyManagerEx", "getDefault", null, null);

			} else if (isMSimManager()) {
				// Unlike the other kinds, this manager is built with a constructor taking the
				// Context rather than a static getDefault call.
				primaryManager = ReflectUtil.newInstance("android.telephony.MSimTelephonyManager", new Class[]{Context.class}, new Object[]{context});

			} else if (isGeminiManager()) {
				primaryManager = telephonyManager;
			} else {
				primaryManager = telephonyManager;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Branches run in a fixed priority and the first match wins; when RomUtil reports a matching
	 * ROM, MSimTelephonyManager is chosen ahead of MultiSimTelephonyManager, otherwise it is
	 * checked only after the other classes.
	 */
	private void detectManagerClass(){
		//For Samsung Devices
		if(RomUtil.isSamsung() && classExists("android.telephony.MSimTelephonyManager")){
			validManagerClass = "android.telephony.MSimTelephonyManager";
		}
		else if(classExists("android.telephony.MultiSimTelephonyManager")){
			validManagerClass = "android.telephony.MultiSimTelephonyManager";
		}
		else if(classExists("com.yulong.android.telephony.CPTelephonyManager")){
			validManagerClass = "com.yulong.android.telephony.CPTelephonyManager";
		} 
		else if(classExists("com.mediatek.telephony.TelephonyManagerEx")){
			validManagerClass = "com.mediatek.telephony.TelephonyManagerEx";
		}
		else if(classExists("android.telephony.MSimTelephonyManager")){
			validManagerClass = "android.telephony.MSimTelephonyManager";
		} 
		//For gemini devices
		else if(invokeSafely(telephonyManager, "getSimStateGemini", 
				new Class[]{int.class}, new Object[]{1})){
			validManagerClass = "Gemini";
		} 
		else if(invokeSafely(telephonyManager, "getSimState", 
				new Class[]{int.class}, new Object[]{1})){
			validManagerClass = "com.mediatek.telephony.TelephonyManager";
		} 
		//代表默认的管理器
		else {
			validManagerClass = "Default";
		}
		Logger2.getInstance().log("mValidClass:"+validManagerClass);
	}
	
	/**
	 * Only ClassNotFoundException counts as absent; Class.forName also initializes the class, and
	 * other errors such as a LinkageError reach the caller.
	 */
	private boolean classExists(String className){
		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true whenever the reflective call completes without throwing; the value it returns
	 * is discarded.
	 */
	private boolean invokeSafely(Object object, String methodName, Class<?>[] params, Object[] args){
		try {
			ReflectUtil.invokeMethod(object, methodName, params, args);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Each of these checks is an exact match against validManagerClass, and the compared strings
	 * all differ, so at most one of them is true; none is true for "Default".
	 */
	public boolean isMSimManager() {
		return validManagerClass.equals("android.telephony.MSimTelephonyManager");
	}
	
	public boolean isCPManager() {
		return validManagerClass.equals("com.yulong.android.telephony.CPTelephonyManager");
	}
	
	public boolean isGeminiManager() {
		return validManagerClass.equals("Gemini");
	}

	public boolean isMultiSimManager(){
		return validManagerClass.equals("android.telephony.MultiSimTelephonyManager");
	}
	
	public boolean isMtkExManager(){
		return validManagerClass.equals("com.mediatek.telephony.TelephonyManagerEx");
	}

	public boolean isMtkManager(){
		return validManagerClass.equals("com.mediatek.telephony.TelephonyManager");
	}

	//加载所有的sim卡
	public List<SimCardInfo> loadSimCards(){
		List<SimCardInfo> simCards = new ArrayList<>();
		// If anything throws outside the getters, the cards built so far are kept and returned.
		try {
			int count = getSimCount();
			// The loop bound is getSimCount, so i = 0 and 1 give cardId 1 and 2, and each getter
			// converts that to its own API's index.
			for(int i = 0; i < count; ++i){
				SimCardInfo simCard = new SimCardInfo();
				simCard.cardId = i + 1;  //卡的位置Id从1开始
				simCard.simId = getSimIdBySlot(simCard.cardId);//SimId通过位置id来创建
				simCard.state = getSimState(simCard.cardId);
				simCard.phoneType = getPhoneType(simCard.cardId);
				simCard.networkType = getNetworkType(simCard.cardId);
				simCard.operator = getSimOperator(simCard.cardId);
				// The name is derived from the operator code just read, falling back to
				// device-wide values inside getOperatorName.
				simCard.operatorName = getOperatorName(simCard.operator);
				simCards.add(simCard);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.getInstance().log(""+simCards);
		return simCards;
	}

	private List<SimCardInfo> cachedSimCards;//缓存的的sim卡
	/**
	 * The cache is reused only when non-empty, so with no ready card both slots are reloaded on
	 * every call; once it holds a card it is never rebuilt.
	 */
	public List<SimCardInfo> getValidSimCards(){
		if(!EmptyUtils.isEmpty(cachedSimCards)){
			return cachedSimCards;
		}
		cachedSimCards = new ArrayList<SimCardInfo>();
		List<SimCardInfo> simCards = loadSimCards();
		if (!EmptyUtils.isEmpty(simCards)) {
			for (SimCardInfo simCard : simCards) {
				// Only SIM_STATE_READY counts as valid; absent, locked or unknown slots, and the 0
				// returned on failure, are dropped.
				if (simCard.state == TelephonyManager.SIM_STATE_READY) {
					cachedSimCards.add(simCard);
				}
			}
		}
		return cachedSimCards;
	}
	
	//获得有效的Sim卡的数量
	public int getValidSimCount(){
		List<SimCardInfo> simCards = getValidSimCards();
		return EmptyUtils.isEmpty(simCards) ? 0 : simCards.size();
	}
	/**
	 * Fixed at two slots whatever the manager kind; loadSimCards uses it as its loop bound.
	 */
	public int getSimCount(){
		return 2;
	}
	//卡片位置：1 2 
	public int getPhoneType(int cardId)
	{
		// Stays 0 when the reflective call throws.
		int type = 0;
		try {
			// The CP and Gemini methods take the 1-based cardId while the MtkEx, MSim and Mtk
			// methods take cardId - 1; for slot 2, getDualPhoneType receives 2 and
			// getPhoneType(int) receives 1.
			if (isMultiSimManager()) {
				Object manager = cardId == 1 ? primaryManager : secondaryManager;
				type = (Integer)ReflectUtil.invokeMethod(manager, "getPhoneTypeFromProperty", null, null);
			} else if (isCPManager()) {
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getDualPhoneType", new Class[]{int.class}, new Object[]{cardId});
			} else if (isMtkExManager()) {
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getPhoneType", new Class[]{int.class}, new Object[]{cardId - 1});
			} else if (isMSimManager()) {
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getPhoneType", new Class[]{int.class}, new Object[]{cardId - 1});
			} else if (isGeminiManager()) {
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getPhoneTypeGemini", new Class[]{int.class}, new Object[]{cardId});
			} else if(isMtkManager()){
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getPhoneType", new Class[]{int.class}, new Object[]{cardId - 1});
			} else {
				// Without a dual-SIM API both slots report the single TelephonyManager's phone
				// type.
				type = telephonyManager.getPhoneType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.getInstance().log("type:"+type);
		return type;
	}
	public int getNetworkType(int cardId){//卡片位置：1 2 
		int type = 0;
		try {
			// There is no MultiSim branch here, so that kind takes the TelephonyManager value for
			// both slots.
			if (isCPManager()) {
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getDualNetworkType", new Class[]{int.class}, new Object[]{cardId});
			} else if (isMtkExManager()) {
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getNetworkType", new Class[]{int.class}, new Object[]{cardId - 1});
			} else if (isMSimManager()) {
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getNetworkType", new Class[]{int.class}, new Object[]{cardId - 1});
			} else if (isGeminiManager()) {
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getNetworkTypeGemini", new Class[]{int.class}, new Object[]{cardId});
			} else if(isMtkManager()){
				type = (Integer)ReflectUtil.invokeMethod(primaryManager, "getNetworkType", new Class[]{int.class}, new Object[]{cardId - 1});
			} else {
				type = telephonyManager.getNetworkType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.getInstance().log("type:"+type);
		return type;
	}
	
	//获得SIM卡的状态  TelephonyManager.SIM_STATE_READY 5
	public int getSimState(int cardId){
		int state = 0;
		try {
			if (isMultiSimManager()) {
				Object manager = cardId == 1 ? primaryManager : secondaryManager;
				state = (Integer)ReflectUtil.invokeMethod(manager, "getSimState", null, null);
			} else if (isCPManager()) {
				state = (Integer)ReflectUtil.invokeMethod(primaryManager, "getDualSimState", new Class[]{int.class}, new Object[]{cardId});
			} else if (isMtkExManager()) {
				state = (Integer)ReflectUtil.invokeMethod(primaryManager, "getSimState", new Class[]{int.class}, new Object[]{cardId - 1});
			} else if (isMSimManager()) {
				state = (Integer)ReflectUtil.invokeMethod(primaryManager, "getSimState", new Class[]{int.class}, new Object[]{cardId - 1});
			} else if (isGeminiManager()) {
				state = (Integer)ReflectUtil.invokeMethod(primaryManager, "getSimStateGemini", new Class[]{int.class}, new Object[]{cardId});
			} else if(isMtkManager()){
				state = (Integer)ReflectUtil.invokeMethod(primaryManager, "getSimState", new Class[]{int.class}, new Object[]{cardId - 1});
			} else {
				// In the default case only slot 1 has a readable state; slot 2 reports 0, which
				// getValidSimCards treats as not ready.
				state = cardId == 1 ? telephonyManager.getSimState() : 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.getInstance().log("state"+state);
		return state;
	}

	public String getSimOperator(int cardId){
		String operator = "";
		try {
			if (isMultiSimManager()) {
				Object manager = cardId == 1 ? primaryManager : secondaryManager;
				operator = (String)ReflectUtil.invokeMethod(manager, "getSimOperator", null, null);
			} else if (isCPManager()) {
				operator = (String)ReflectUtil.invokeMethod(primaryManager, "getDualSimOperator", new Class[]{int.class}, new Object[]{cardId});
			} else if (isMtkExManager()) {
				operator = (String)ReflectUtil.invokeMethod(primaryManager, "getSimOperator", new Class[]{int.class}, new Object[]{cardId - 1});
			} else if (isMSimManager()) {
				operator = (String)ReflectUtil.invokeMethod(primaryManager, "getSimOperator", new Class[]{int.class}, new Object[]{cardId - 1});
			} else if (isGeminiManager()) {
				operator = (String)ReflectUtil.invokeMethod(primaryManager, "getSimOperatorGemini", new Class[]{int.class}, new Object[]{cardId});
			} else if(isMtkManager()){
				operator = (String)ReflectUtil.invokeMethod(primaryManager, "getSimOperator", new Class[]{int.class}, new Object[]{cardId - 1});
			} else {
				operator = telephonyManager.getSimOperator();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// For the Mtk kind the lookup is retried with a long parameter type, still passing
			// cardId - 1; a second failure leaves operator at its current value.
			try {
				if(isMtkManager()){
					operator = (String)ReflectUtil.invokeMethod(primaryManager, "getSimOperator", new Class[]{long.class}, new Object[]{cardId - 1});
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		Logger2.getInstance().log("operator:"+operator);
		return operator;
	}

	public String getOperatorName(String operatorCode) {
		// A null or empty code is replaced by the TelephonyManager's own operator code, so a slot
		// without its own code takes the device-wide one.
		String opCode = operatorCode;
		if(EmptyUtils.isEmpty(opCode)) opCode = telephonyManager.getSimOperator();
		
		// The display name is device-wide too and is consulted only when the code is empty or
		// matches none of the prefixes below.
		String name = telephonyManager.getSimOperatorName();
			// Matching is by prefix, so a longer code such as "460011" still hits the "46001"
			// branch.
			if(EmptyUtils.isEmpty(opCode)){
				if(name != null && name.toLowerCase().equals("cmcc")){
					return "中国移动";
				} else if(name != null && name.equalsIgnoreCase("cucc")){
					return "中国联通";
				} else {
					return "中国电信";
				}
			} else if (opCode.startsWith("46000") || opCode.startsWith("46002") || opCode.startsWith("46007")) {
				// 中国移动
				return "中国移动";
			} else if (opCode.startsWith("46001")) {
				// 中国联通
				return "中国联通";
			} else if (opCode.startsWith("46003") || opCode.startsWith("46011")) {
				// 中国电信
				return "中国电信";
			} else {
				// The display name is compared case-insensitively; any name other than the two
				// listed yields the last name, as it does for the empty-code case above.
				if(name != null && name.equalsIgnoreCase("cmcc")){
					return "中国移动";
				} else if(name != null && name.equalsIgnoreCase("cucc")){
					return "中国联通";
				} else {
					return "中国电信";
				}
			}
	}
	
	//通过sim id 获取卡片位置
	public int getSlotId(int simId){

		// A simId of -10 maps straight to slot 0 without touching the cache.
		if(simId == -10){
			return 0;
		}
		// An already loaded but empty cache answers 1 without reloading.
		if (cachedSimCards != null && cachedSimCards.size() == 0) {
			return 1;
		}
		List<SimCardInfo> simCards = getValidSimCards();
		if (!EmptyUtils.isEmpty(simCards)) {
			// With one ready card its simId is not compared: slot 1 is returned even when that
			// card sits in slot 2.
			if (simCards.size() == 1) {
				return 1;
			}
			// Returns the cardId of the first card whose simId, as produced by getSimIdBySlot,
			// matches; no match also gives 1.
			for(int i = 0; i < simCards.size(); i++){
				SimCardInfo sim = simCards.get(i);
				if(sim.simId == simId) return sim.cardId;
			}
		}
		return 1;
	}
	
	public void callWithSim(Context ctx, String phoneNumber, int cardId) {
		Logger2.getInstance().log("paramString:"+phoneNumber+" paramInt:"+cardId);
		// With at most one ready card the call goes through AppUtils.callPhone without any slot
		// extras.
		int count = getValidSimCount();
		if(count <= 1){//只有一张有效的卡,可能要做兼容
			AppUtils.callPhone(context, phoneNumber);
			return ;
		}

		// These kinds number slots from 0, so cardId 2 becomes 1 before being written to the
		// extras; the CP, Mtk and Default kinds keep the 1-based value.
		if (isMultiSimManager() || isMtkExManager() || isMSimManager() || isGeminiManager()) {
			cardId--;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		// Required because ctx need not be an Activity, and starting an activity from another
		// context needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The decrement above never applies to the CP kind, so cardId 2 here still means the
		// second slot.
		if(isCPManager() && cardId == 2){
			intent.putExtra("netmode", "nettype1");
		}
		
		// The same slot number is written under every key in SUB_ID_KEYS, so whichever key the
		// receiving dialer reads finds it.
		for (int i = 0; i < SUB_ID_KEYS.length; i++) {
			intent.putExtra(SUB_ID_KEYS[i], cardId);
		}
		ctx.startActivity(intent);
	}
	
	//根据卡的位置获取simId
	public int getSimIdBySlot(int cardId){
		// Defaults to cardId, which is kept when no ROM check matches or when the reflective
		// lookup throws.
		int simId = cardId;
		try{
			if(RomUtil.isMiuiV6Plus()){
				// The static lookup receives the 0-based slot cardId - 1 and returns a boxed Long,
				// narrowed to int.
				simId =  (int)(long)(Long)ReflectUtil.invokeStaticMethod(
						"miui.telephony.SimInfoManager",
						"getSimIdBySlotId", 
						new Class[]{Context.class, int.class}, 
						new Object[]{context, cardId-1});
			} else if(RomUtil.isCoolpad()){
				simId = cardId;
			} else if(RomUtil.isZte() || RomUtil.isVivo() || RomUtil.isSamsung()){
				// For slot 2 these branches give 1 on the cardId - 1 branch, -2 on the negated
				// branch and 6 on the cardId + 4 branch; getSlotId matches against these values.
				simId = cardId - 1;
			} else if(RomUtil.isOppo()){
				simId = -cardId;
			} else if(RomUtil.isRedmi()){
				simId = cardId + 4;
			} 
		} catch(Exception e){
			e.printStackTrace();
		}
		Logger2.getInstance().log("simId："+simId);
		return simId;
	}//getSimIdBySlot

	//拨号时用于指定sim卡的extra键
	public static final String[] SUB_ID_KEYS = {
			"subscription", "Subscription", "SUBSCRIPTION",
			"Sub_ID", "SubscriberId", "subscriberId", "subscriber_id",
			"com.android.phone.extra.slot",
			"extra_asus_dial_use_dualsim",
			"simId", "simid", "sim_id", 
			"simnum", "simNum", "sim_num", 
			"simSlot","simslot", "sim_slot", 
			"sim", "Sim",
			"slot",
			"slot_id", "slotId", "slotid", "SlotId",
			"phone_type", "phonetype",
			"phone",
			"phoneId", "phone_id", "phoneID",
			"SPECIFIED_SUB",
			"linkID",
	};
	
}//class
