// Stand-in for the business logic of the app's backend (every cmd of the UserInfoManage, MessageCodeManage,
// ThirdpartyLoginManage, UserCallManage, UserSignManage, ShopManage, UserGoldManage, ScratchManage,
// InvitationManage, UserBillManage, RechargeInfoManage, RechargeCardManage, RechargeFlowManage, UserPayManage,
// ThirdpartyPayManage, TopicManage, FindPageManage, VideoManage, AdsManage, AreaManage and VersionManage modules).
// State lives in memory; content comes from the catalogue file. Replies are the JSON the app's Rsp classes read.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Verification codes are only printed to standard output rather than sent anywhere, calls are
 * opened and billed solely by these commands against the server clock, and payment orders are
 * built and signed locally without any request to Alipay or WeChat Pay.
 */
final class Backend {
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int NEWS_PAGE = 10;

	final JSONObject cat;
	final JSONObject settings;
	/** this server's own address, where the pictures it hands out are served */
	final String host;
	final List<User> users = new ArrayList<User>();
	/** codes sent and not used yet; lastSms keeps the last code sent to each phone */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, String> lastSms = new HashMap<String, String>();
	final Map<Integer, Integer> shopExchanged = new HashMap<Integer, Integer>();
	final Set<String> usedCards = new HashSet<String>();
	final Map<String, Integer> praises = new HashMap<String, Integer>();
	final List<JSONObject> articles = new ArrayList<JSONObject>();
	int callMode = 1;
	private int seq;
	private final Random random = new Random();

	Backend(JSONObject cat, String host) {
		this.cat = cat;
		this.settings = cat.getJSONObject("settings");
		this.host = host;
		long started = System.currentTimeMillis() / 1000;
		for (Object o : cat.getJSONArray("news")) {
			JSONObject a = copy((JSONObject) o);
			a.put("publish_time", started - 60L * a.getIntValue("age"));
			articles.add(a);
		}
		Collections.sort(articles, byLong("publish_time"));
	}

	// ---- dispatch ------------------------------------------------------------------------------------------

	synchronized JSONObject dispatch(String cmd, Map<String, String> p, byte[] photo) {
		switch (cmd) {
		case "getSecurityCode": return getSecurityCode(p);
		case "register": return register(p);
		case "userLogin": return userLogin(p);
		case "updateUserPhone": return bindPhone(p, "号码修改成功");
		case "thirdpartyBangding": return bindPhone(p, "号码绑定成功");
		case "thirdpartyLogin": return thirdpartyLogin(p);
		case "bindingThirdpartyLogin": return bindingThirdpartyLogin(p);
		case "getUserInfo": return getUserInfo(p);
		case "updateUserNickName": return updateUserNickName(p);
		case "updatePortrait": return updatePortrait(p, photo);
		case "getUserInfoCall": return getUserInfoCall(p);
		case "cancleCall": return cancleCall(p);
		case "getTmpCallRecord": return getTmpCallRecord(p);
		case "getNetCall": return getNetCall(p);
		case "saveFeedback": return saveFeedback(p);
		case "getUserSign": return getUserSign(p);
		case "addUserSign": return addUserSign(p);
		case "getUserSignDate": return getUserSignDate(p);
		case "leakageUserSign": return leakageUserSign(p);
		case "getGoldShopList": return getGoldShopList();
		case "goldExchangeShop": return goldExchangeShop(p);
		case "getUserGoldBills": return getUserGoldBills(p);
		case "addScratch": return addScratch(p);
		case "queryInvitation": return queryInvitation(p);
		case "getUserBill": return getUserBill(p);
		case "rechargeList": return rechargeList();
		case "alipayQuick": return alipayQuick(p);
		case "wxpayQuick": return wxpayQuick(p);
		case "rechargeValue": return rechargeValue(p);
		case "packList": return packList(p);
		case "alipayOrder": return flowOrder(p, false);
		case "wxpayOrder": return flowOrder(p, true);
		case "aliPayVip": return vipOrder(p, false);
		case "wxPayVip": return vipOrder(p, true);
		case "topicFresh": return topicFresh(p);
		case "topicRank": return topicRank(p);
		case "topicDetail": return topicDetail(p);
		case "getFindPage": return ok("请求成功").fluentPutAll(cat.getJSONObject("findPage"));
		case "getVideoUrlList": return getVideoUrlList(p);
		case "saveVideoRecord": return saveVideoRecord(p);
		case "getAds": return ok("请求成功").fluentPut("info", cat.getJSONObject("ads"));
		case "getAreaInfo": return getAreaInfo(p);
		case "updateAppBeta": return ok("请求成功").fluentPut("info", cat.getJSONObject("version"));
		case "getShowTel": return ok("请求成功").fluentPut("info", cat.getJSONObject("service"));
		default: return fail(0, "不支持的请求: " + cmd);
		}
	}

	// ---- accounts ------------------------------------------------------------------------------------------

	private JSONObject getSecurityCode(Map<String, String> p) {
		String phone = p.get("phone");
		String handle = p.get("handle");
		if (empty(phone)) return fail(0, "请输入手机号码");
		User owner = byPhone(phone);
		if ("1".equals(handle)) {
			if (owner != null) return fail(2, "该号码已注册");
		} else if ("3".equals(handle) || "4".equals(handle)) {
			User u = byKey(p.get("userKey"));
			if (u == null) return dead();
			if (owner != null && owner != u) return fail(0, "该号码已被其他账号使用");
		} else if (!"2".equals(handle)) {
			return fail(0, "参数错误");
		}
		String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		lastSms.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return ok("验证码已发送");
	}

	/** The code sent to this phone (used once), or "" when the app verified it on the device (Mob SMS). */
	private boolean checkCode(String phone, String code) {
		if (code == null) return false;
		if (code.isEmpty()) return true;
		if (code.equals(smsCodes.get(phone))) {
			smsCodes.remove(phone);
			return true;
		}
		return false;
	}

	private JSONObject register(Map<String, String> p) {
		String phone = p.get("phone");
		if (empty(phone)) return fail(0, "请输入手机号码");
		if (byPhone(phone) != null) return fail(2, "该号码已注册，请直接登录");
		if (!checkCode(phone, p.get("code"))) return fail(0, "验证码错误");
		User u = newUser(maskPhone(phone));
		u.phone = phone;
		u.areaCode = orDefault(p.get("areaCode"), "+86");
		return userInfo(u, "注册成功");
	}

	/** Log in by phone and code; an unknown phone gets an account (code login signs up). */
	private JSONObject userLogin(Map<String, String> p) {
		String phone = p.get("phone");
		if (empty(phone)) return fail(0, "请输入手机号码");
		if (!checkCode(phone, p.get("code"))) return fail(0, "验证码错误");
		User u = byPhone(phone);
		if (u == null) {
			u = newUser(maskPhone(phone));
			u.phone = phone;
			u.areaCode = orDefault(p.get("areaCode"), "+86");
		}
		return userInfo(u, "登录成功");
	}

	private JSONObject bindPhone(Map<String, String> p, String msg) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		String phone = p.get("phone");
		if (empty(phone)) return fail(0, "请输入手机号码");
		User owner = byPhone(phone);
		if (owner != null && owner != u) return fail(0, "该号码已被其他账号使用");
		if (!checkCode(phone, p.get("code"))) return fail(0, "验证码错误");
		u.phone = phone;
		u.areaCode = orDefault(p.get("areaCode"), "+86");
		return userInfo(u, msg);
	}

	private JSONObject thirdpartyLogin(Map<String, String> p) {
		String platform = p.get("platform");
		String userId = p.get("userId");
		if (empty(platform) || empty(userId)) return fail(0, "第三方账号信息不完整");
		User u = byThirdparty(platform, userId);
		if (u == null) {
			u = newUser(orDefault(p.get("nickName"), ""));
			u.portraitUrl = orDefault(p.get("portrait"), "");
			u.thirdparty.add(thirdpartyEntry(u, p));
		}
		return userInfo(u, "登录成功");
	}

	private JSONObject bindingThirdpartyLogin(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		String platform = p.get("platform");
		String userId = p.get("userId");
		if (empty(platform) || empty(userId)) return fail(0, "第三方账号信息不完整");
		User other = byThirdparty(platform, userId);
		if (other != null && other != u) return fail(0, "该账号已绑定其他用户");
		for (int i = u.thirdparty.size() - 1; i >= 0; i--) {
			if (platform.equals(u.thirdparty.get(i).getString("tp_platform"))) u.thirdparty.remove(i);
		}
		u.thirdparty.add(thirdpartyEntry(u, p));
		return userInfo(u, "绑定成功");
	}

	private JSONObject thirdpartyEntry(User u, Map<String, String> p) {
		return o().fluentPut("tp_id", String.valueOf(++seq)).fluentPut("tp_userkey", u.userKey)
				.fluentPut("tp_userid", p.get("userId")).fluentPut("tp_platform", p.get("platform"))
				.fluentPut("tp_nickname", orDefault(p.get("nickName"), "")).fluentPut("tp_portrait", orDefault(p.get("portrait"), ""))
				.fluentPut("tp_unionid", orDefault(p.get("unionId"), "")).fluentPut("tp_clientflag", "1").fluentPut("tp_other", "").fluentPut("tp_createtime", now());
	}

	private JSONObject getUserInfo(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		return u == null ? dead() : userInfo(u, "请求成功");
	}

	private JSONObject updateUserNickName(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		String name = p.get("nickName");
		if (empty(name) || name.trim().isEmpty()) return fail(0, "昵称不能为空");
		u.nickname = name.trim();
		return ok("昵称修改成功");
	}

	private JSONObject updatePortrait(Map<String, String> p, byte[] photo) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		if (photo == null || photo.length == 0) return fail(0, "请选择头像图片");
		u.portrait = photo;
		u.portraitVersion++;
		u.portraitUrl = host + "/portrait/" + u.id + "-" + u.portraitVersion + ".png";
		return ok("头像修改成功");
	}

	/** UserInfoRsp: info with non-null userPresent, scratch and vipObj. */
	JSONObject userInfo(User u, String msg) {
		String today = today();
		due(u);
		// cards whose return period runs: frozen total, one month's stage, returned so far, period
		int frozen = 0, stage = 0, returned = 0;
		LocalDate start = null, end = null;
		for (User.Card c : u.cards) {
			LocalDate e = c.start.plusMonths(c.months);
			if (!e.isAfter(LocalDate.now())) continue;
			frozen += c.minutes;
			stage += c.minutes / c.months;
			returned += c.minutes * c.stages / c.months;
			start = start == null || c.start.isBefore(start) ? c.start : start;
			end = end == null || e.isAfter(end) ? e : end;
		}
		JSONObject present = o().fluentPut("invitationPersent", u.invitationPresent).fluentPut("amonthawayPersent", u.monthPresent)
				.fluentPut("frozenPersent", frozen).fluentPut("returnPersent", stage).fluentPut("beenReturnPersent", returned)
				.fluentPut("returnStartTime", start == null ? u.created : start.toString())
				.fluentPut("returnEndTime", end == null ? u.created : end.toString())
				.fluentPut("endTime", LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()).toString());
		boolean scratched = u.scratched && month().equals(u.scratchMonth);
		JSONObject scratch = o().fluentPut("show", settings.getString("scratchShow")).fluentPut("isScratch", scratched ? 1 : 0)
				.fluentPut("scratchMinuter", scratched ? scratchPrize(u) : 0).fluentPut("scratchCondition", settings.getIntValue("scratchCondition"));
		JSONObject vip = o().fluentPut("mark", vipActive(u) ? u.vipMark : 0)
				.fluentPut("expiretime", empty(u.vipExpire) ? today : u.vipExpire)
				.fluentPut("vipAmount", cat.getJSONObject("vip").getIntValue("vipAmount"));
		String openId = u.thirdparty.isEmpty() ? "" : u.thirdparty.get(0).getString("tp_userid");
		JSONObject info = o().fluentPut("userKey", u.userKey).fluentPut("area_code", u.areaCode).fluentPut("phone", u.phone)
				.fluentPut("nickname", u.nickname).fluentPut("portraiturl", u.portraitUrl).fluentPut("openId", openId)
				.fluentPut("callMinutes", u.callMinutes).fluentPut("gold", u.gold)
				.fluentPut("netcall_balance", u.balance).fluentPut("netcall_balance2", u.balance)
				.fluentPut("netcall_rate", settings.getDoubleValue("netcallRate")).fluentPut("useTime", String.valueOf(u.usedMinutes))
				.fluentPut("now", now()).fluentPut("userPresent", present).fluentPut("scratch", scratch).fluentPut("vipObj", vip)
				.fluentPut("thirdpartyLogin", new JSONArray(new ArrayList<Object>(u.thirdparty)));
		return ok(msg).fluentPut("info", info);
	}

	// ---- calls ---------------------------------------------------------------------------------------------

	private JSONObject getUserInfoCall(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		String called = p.get("callPhone");
		if (empty(called)) return fail(0, "号码不能为空");
		if (empty(u.phone)) return fail(0, "请先绑定手机号码");
		due(u);
		if (u.freeMinutes() <= 0 && !vipActive(u)) {
			JSONObject prompt = settings.getJSONObject("callPrompt");
			return fail(-3, prompt.getString("title")).fluentPut("info", o().fluentPut("title", prompt.getString("title"))
					.fluentPut("message", prompt.getString("message")));
		}
		long nowMs = System.currentTimeMillis();
		for (User.Call c : u.calls) {
			if (c.isOpen()) endCall(u, c, nowMs); // one call at a time
		}
		// a retry after a failed direct call (it carries the voice call's id) always goes call-back
		boolean direct = callMode == 2 && empty(p.get("callId"));
		String callId = (direct ? "vc" : "cb") + (++seq) + "-" + nowMs;
		// the switch stamps the call at the next whole second (records carry seconds only)
		u.calls.add(new User.Call(callId, direct ? 0 : 2, called, (nowMs / 1000 + 1) * 1000));
		if (!direct) {
			return ok("回拨成功，请注意接听来电").fluentPut("info", o().fluentPut("callId", callId));
		}
		JSONObject voip = settings.getJSONObject("voip");
		return fail(2, "网络直拨").fluentPut("info", o().fluentPut("callId", callId).fluentPut("sid", voip.getString("sid"))
				.fluentPut("sidToken", voip.getString("sidToken")).fluentPut("clientId", u.clientId)
				.fluentPut("clientPsw", u.clientPsw).fluentPut("userData", callId));
	}

	private JSONObject cancleCall(Map<String, String> p) {
		User u = byPhone(p.get("caller"));
		if (u == null) return fail(0, "主叫号码不存在");
		User.Call c = lastCall(u, p.get("called"));
		if (c == null || !c.isOpen()) return fail(0, "没有进行中的通话");
		endCall(u, c, System.currentTimeMillis());
		return ok("通话已结束");
	}

	/** Ends and bills a call: whole minutes, gift minutes first; VIPs are not charged. */
	private void endCall(User u, User.Call c, long endMs) {
		due(u);
		c.end = Math.max(endMs, c.start);
		c.seconds = (int) ((c.end - c.start + 999) / 1000);
		int minutes = (c.seconds + 59) / 60;
		if (!vipActive(u)) {
			c.minutes = minutes;
			int left = minutes;
			int take = Math.min(left, u.monthPresent); u.monthPresent -= take; left -= take;
			take = Math.min(left, u.invitationPresent); u.invitationPresent -= take; left -= take;
			take = Math.min(left, u.callMinutes); u.callMinutes -= take;
		}
		u.usedMinutes += minutes;
		u.bills.add(bill(u, "2", c.callId, "通话", "0").fluentPut("phone", c.called).fluentPut("timeleng", minutes + "分钟")
				.fluentPut("time", format(c.start)));
	}

	private JSONObject getTmpCallRecord(Map<String, String> p) {
		User u = byPhone(p.get("phone"));
		if (u == null) return fail(0, "用户不存在");
		User.Call c = lastCall(u, p.get("calledPhone"));
		if (c == null) return fail(0, "没有通话记录");
		// the app asks once its dialing screen has closed: a call-back's legs have hung up, so the switch bills it
		if (c.isOpen() && c.callType == 2) endCall(u, c, System.currentTimeMillis());
		return c.isOpen() ? ok("通话计费中") : fail(2, "已出账");
	}

	private JSONObject getNetCall(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		String called = p.get("calledPhone");
		List<User.Call> done = new ArrayList<User.Call>();
		long total = 0;
		for (int i = u.calls.size() - 1; i >= 0; i--) {
			User.Call c = u.calls.get(i);
			if (!c.isOpen() && (empty(called) || called.equals(c.called))) {
				done.add(c);
				total += c.minutes;
			}
		}
		JSONArray info = new JSONArray();
		for (User.Call c : page(done, toInt(p.get("pages"), 0), toInt(p.get("number"), 10))) {
			info.add(o().fluentPut("callid", c.callId).fluentPut("called_phone", c.called).fluentPut("start_time", format(c.start))
					.fluentPut("call_time", String.valueOf(c.seconds)).fluentPut("deduction2", String.valueOf(c.minutes)));
		}
		return ok("请求成功").fluentPut("count", done.size()).fluentPut("totalmoney", total).fluentPut("info", info);
	}

	private JSONObject saveFeedback(Map<String, String> p) {
		String callId = p.get("callId");
		int content = toInt(p.get("content"), 0);
		if (content < 1 || content > 9) return fail(0, "请选择反馈内容");
		for (User u : users) {
			for (User.Call c : u.calls) {
				if (c.callId.equals(callId)) {
					c.feedback = String.valueOf(content);
					return ok("感谢您的反馈");
				}
			}
		}
		return fail(0, "通话不存在");
	}

	private User.Call lastCall(User u, String called) {
		for (int i = u.calls.size() - 1; i >= 0; i--) {
			User.Call c = u.calls.get(i);
			if (called == null || called.equals(c.called)) return c;
		}
		return null;
	}

	// ---- sign-in, gold, scratch, invitation ---------------------------------------------------------------

	private JSONObject getUserSign(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		List<String> missed = missedDays(u);
		if (!missed.isEmpty() && "1".equals(p.get("isNew"))) {
			JSONObject leak = o().fluentPut("sign_number", String.valueOf(u.signStreak)).fluentPut("leakage_day", missed.size())
					.fluentPut("leakage_sign_date", join(missed, ","))
					.fluentPut("leakage_sign_gold", missed.size() * settings.getIntValue("leakageSignGoldPerDay"));
			return fail(-3, "您有漏签的日期，可以补签").fluentPut("leakage_sign", leak);
		}
		return ok("请求成功").fluentPut("info", signInfo(u, 0));
	}

	private JSONObject addUserSign(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		String today = today();
		String last = u.signDays.isEmpty() ? null : u.signDays.last();
		if (today.equals(last)) return fail(0, "今天已经签到过了，明天再来吧");
		u.signStreak = LocalDate.now().minusDays(1).toString().equals(last) ? u.signStreak + 1 : 1;
		u.signDays.add(today);
		int reward = 0;
		for (Object o : settings.getJSONArray("signRewards")) {
			JSONObject r = (JSONObject) o;
			if (u.signStreak >= r.getIntValue("from")) reward = r.getIntValue("gold");
		}
		u.gold += reward;
		u.goldBills.add(goldBill(u, "签到奖励", "0", "-2", reward));
		return ok("签到成功，获得" + reward + "个金币").fluentPut("info", signInfo(u, reward));
	}

	private JSONObject signInfo(User u, int reward) {
		String today = today();
		String last = u.signDays.isEmpty() ? "" : u.signDays.last();
		boolean alive = today.equals(last) || LocalDate.now().minusDays(1).toString().equals(last);
		return o().fluentPut("usid", String.valueOf(u.id)).fluentPut("lastsigntime", last).fluentPut("currentDate", today)
				.fluentPut("signnumber", String.valueOf(alive ? u.signStreak : 0)).fluentPut("gold", String.valueOf(reward))
				.fluentPut("time", System.currentTimeMillis());
	}

	/** Days between the last sign-in and today, if the streak can still be made up. */
	private List<String> missedDays(User u) {
		List<String> missed = new ArrayList<String>();
		if (u.signDays.isEmpty() || u.signStreak <= 0) return missed;
		LocalDate last = LocalDate.parse(u.signDays.last());
		long gap = ChronoUnit.DAYS.between(last, LocalDate.now()) - 1;
		if (gap >= 1 && gap <= settings.getIntValue("leakageMaxDays")) {
			for (int i = 1; i <= gap; i++) missed.add(last.plusDays(i).toString());
		}
		return missed;
	}

	private JSONObject leakageUserSign(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		List<String> missed = missedDays(u);
		if (missed.isEmpty()) return fail(0, "没有需要补签的日期");
		int cost = missed.size() * settings.getIntValue("leakageSignGoldPerDay");
		if (u.gold < cost) return fail(0, "金币不足，补签需要" + cost + "个金币");
		u.gold -= cost;
		u.signDays.addAll(missed);
		u.signStreak += missed.size();
		u.goldBills.add(goldBill(u, "补签" + missed.size() + "天", "1", "-1", cost));
		return ok("补签成功，消耗" + cost + "个金币");
	}

	private JSONObject getUserSignDate(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		String month = orDefault(p.get("queryDate"), month());
		JSONArray days = new JSONArray();
		for (String d : u.signDays) {
			if (d.startsWith(month + "-")) days.add(d);
		}
		return ok("请求成功").fluentPut("info", days);
	}

	private JSONObject getGoldShopList() {
		JSONArray info = new JSONArray();
		for (Object o : cat.getJSONArray("shop")) info.add(shopItem((JSONObject) o));
		return ok("请求成功").fluentPut("count", info.size()).fluentPut("info", info);
	}

	private JSONObject shopItem(JSONObject item) {
		JSONObject s = copy(item);
		Integer n = shopExchanged.get(item.getIntValue("shopid"));
		s.put("change_number", item.getIntValue("change_number") + (n == null ? 0 : n));
		s.remove("minutes");
		return s;
	}

	private JSONObject goldExchangeShop(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		int shopId = toInt(p.get("shopId"), -1);
		JSONObject item = null;
		for (Object o : cat.getJSONArray("shop")) {
			if (((JSONObject) o).getIntValue("shopid") == shopId) item = (JSONObject) o;
		}
		if (item == null) return fail(0, "商品不存在");
		JSONObject live = shopItem(item);
		if (live.getIntValue("change_number") >= item.getIntValue("number")) return fail(0, "商品已兑完");
		int price = item.getIntValue("exchange_gold");
		if (u.gold < price) return fail(0, "金币不足，兑换需要" + price + "个金币");
		u.gold -= price;
		u.callMinutes += item.getIntValue("minutes");
		Integer n = shopExchanged.get(shopId);
		shopExchanged.put(shopId, n == null ? 1 : n + 1);
		u.goldBills.add(goldBill(u, "兑换" + item.getString("shopname"), "1", String.valueOf(shopId), price));
		String time = now();
		return ok("兑换成功").fluentPut("info", o().fluentPut("gold", String.valueOf(u.gold)).fluentPut("createTime", time)
				.fluentPut("modifyTime", time));
	}

	private JSONObject goldBill(User u, String title, String type, String shop, int gold) {
		return o().fluentPut("orderid", "G" + (++seq)).fluentPut("title", title).fluentPut("type", type).fluentPut("shop", shop)
				.fluentPut("gold", String.valueOf(gold)).fluentPut("ecaftergold", String.valueOf(u.gold)).fluentPut("createtime", now());
	}

	private JSONObject getUserGoldBills(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		List<JSONObject> newest = new ArrayList<JSONObject>(u.goldBills);
		Collections.reverse(newest);
		return ok("请求成功").fluentPut("count", newest.size())
				.fluentPut("info", new JSONArray(new ArrayList<Object>(page(newest, toInt(p.get("pages"), 0), toInt(p.get("number"), 15)))));
	}

	/** flag 0: the prize of this month's card (minutes); flag 1: scratch it (once a month), minutes credited. */
	private JSONObject addScratch(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		if (!"1".equals(settings.getString("scratchShow"))) return fail(0, "活动已结束");
		boolean done = u.scratched && month().equals(u.scratchMonth);
		if ("1".equals(p.get("flag"))) {
			if (done) return fail(0, "本月已经刮过了，下个月再来吧");
			u.scratchMonth = month();
			u.scratched = true;
			u.callMinutes += scratchPrize(u);
			return ok("恭喜获得" + scratchPrize(u) + "分钟话费").fluentPut("info", String.valueOf(scratchPrize(u)));
		}
		return ok("请求成功").fluentPut("info", String.valueOf(scratchPrize(u)));
	}

	private int scratchPrize(User u) {
		JSONArray prizes = settings.getJSONArray("scratchPrizes");
		return prizes.getIntValue(Math.abs((u.id * 31 + month().hashCode()) % prizes.size()));
	}

	private JSONObject queryInvitation(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		int total = 0;
		for (JSONObject i : u.invitations) total += i.getIntValue("money");
		JSONObject share = cat.getJSONObject("share");
		return ok("请求成功").fluentPut("count", u.invitations.size()).fluentPut("totalmoney", String.valueOf(total))
				.fluentPut("shareSite", share.getString("shareSite")).fluentPut("shareTitle", share.getString("shareTitle"))
				.fluentPut("shareURL", share.getString("shareURL") + "?u=" + u.id).fluentPut("shareText", share.getString("shareText"))
				.fluentPut("shareImage", share.getString("shareImage"))
				.fluentPut("info", new JSONArray(new ArrayList<Object>(u.invitations)));
	}

	/** The invitee registered through the inviter's share link: the inviter earns invitation minutes. */
	synchronized void invite(User inviter, String inviteePhone) {
		int minutes = settings.getIntValue("invitationMinutes");
		inviter.invitationPresent += minutes;
		inviter.invitations.add(o().fluentPut("phone", inviteePhone).fluentPut("money", String.valueOf(minutes)).fluentPut("createtime", now()));
	}

	// ---- money ---------------------------------------------------------------------------------------------

	private JSONObject bill(User u, String type, String serial, String note, String amount) {
		return o().fluentPut("type", type).fluentPut("serialnumber", serial).fluentPut("note", note).fluentPut("amount", amount)
				.fluentPut("balance", String.valueOf(u.balance)).fluentPut("giving_amount", "0").fluentPut("phone", "")
				.fluentPut("timeleng", "").fluentPut("rate", settings.getString("netcallRate")).fluentPut("time", now());
	}

	private JSONObject getUserBill(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		List<JSONObject> newest = new ArrayList<JSONObject>(u.bills);
		Collections.reverse(newest);
		return ok("请求成功").fluentPut("count", newest.size())
				.fluentPut("info", new JSONArray(new ArrayList<Object>(page(newest, toInt(p.get("page"), 1) - 1, toInt(p.get("number"), 15)))));
	}

	private JSONObject rechargeList() {
		return ok("请求成功").fluentPut("info", cat.getJSONArray("recharge"));
	}

	/** Recharge card: camilo is the card's PIN; a valid unused card's minutes come back over its months, the first stage now. */
	private JSONObject rechargeValue(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		String pin = p.get("camilo") == null ? "" : p.get("camilo").trim();
		for (Object o : cat.getJSONArray("cards")) {
			JSONObject card = (JSONObject) o;
			if (card.getString("pin").equals(pin)) {
				String number = card.getString("number");
				if (usedCards.contains(number)) return fail(0, "该充值卡已被使用");
				usedCards.add(number);
				u.cards.add(new User.Card(LocalDate.now().withDayOfMonth(1), card.getIntValue("minutes"), card.getIntValue("months")));
				due(u);
				u.bills.add(bill(u, "1", "R" + (++seq), "充值卡充值(" + number + ")", card.getString("amount")));
				return ok("充值成功，" + card.getIntValue("minutes") + "分钟分" + card.getIntValue("months") + "个月返还");
			}
		}
		return fail(0, "充值卡卡密错误");
	}

	/** Alipay order for fare recharge; the order string goes back in retMsg. Orders stay unpaid here. */
	private JSONObject alipayQuick(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		double price = toDouble(p.get("price"), 0);
		if (price <= 0) return fail(0, "充值金额不正确");
		return ok(alipayOrderString(order(u, "alipay", "话费充值", discounted(price))));
	}

	/** WeChat order for fare recharge (cmd of the app's WxpayOrderReq). */
	private JSONObject wxpayQuick(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		double price = toDouble(p.get("money"), toDouble(p.get("price"), 0));
		if (price <= 0) return fail(0, "充值金额不正确");
		return wxFields(order(u, "wxpay", "话费充值", discounted(price)));
	}

	/** The face amount at the discount of the highest rechargeList tier it reaches (as the top-up screen shows it). */
	private double discounted(double money) {
		JSONObject best = null;
		for (Object o : cat.getJSONArray("recharge")) {
			JSONObject r = (JSONObject) o;
			if (money >= r.getDoubleValue("money") && (best == null || r.getDoubleValue("money") > best.getDoubleValue("money"))) best = r;
		}
		return best == null ? money : money * best.getDoubleValue("discount");
	}

	private JSONObject packList(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		JSONObject seg = segment(p.get("phone"));
		if (seg == null) return fail(0, "暂不支持该号码的流量充值");
		JSONArray data = new JSONArray();
		for (Object o : cat.getJSONObject("flow").getJSONArray("packages")) {
			JSONObject pk = (JSONObject) o;
			if (pk.getString("operator").equals(seg.getString("operator"))) {
				JSONObject d = copy(pk);
				d.remove("operator");
				d.put("province", seg.getString("province"));
				d.put("provinceCode", seg.getIntValue("provinceCode"));
				data.add(d);
			}
		}
		return ok("请求成功").fluentPut("province", seg.getString("province")).fluentPut("operator", seg.getString("operator"))
				.fluentPut("data", data);
	}

	private JSONObject segment(String phone) {
		if (phone == null) return null;
		for (Object o : cat.getJSONObject("flow").getJSONArray("segments")) {
			JSONObject s = (JSONObject) o;
			if (phone.startsWith(s.getString("prefix"))) return s;
		}
		return null;
	}

	private JSONObject flowOrder(Map<String, String> p, boolean wx) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		JSONObject seg = segment(p.get("phone"));
		for (Object o : cat.getJSONObject("flow").getJSONArray("packages")) {
			JSONObject pk = (JSONObject) o;
			if (seg != null && pk.getString("code").equals(p.get("code")) && pk.getString("operator").equals(seg.getString("operator"))) {
				JSONObject order = order(u, wx ? "wxpay" : "alipay", pk.getIntValue("flow") + "M流量(" + p.get("phone") + ")",
						toDouble(pk.getString("discountsPrice"), pk.getDoubleValue("money")));
				return wx ? wxFields(order) : ok("请求成功").fluentPut("info", alipayOrderString(order));
			}
		}
		return fail(0, "流量包不存在");
	}

	private JSONObject vipOrder(Map<String, String> p, boolean wx) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		int month = toInt(p.get("month"), 0);
		int balance = toInt(p.get("balance"), -1);
		if (month < 1 || balance != month * cat.getJSONObject("vip").getIntValue("vipAmount")) return fail(0, "会员订单金额不正确");
		JSONObject order = order(u, wx ? "wxpay" : "alipay", "会员" + month + "个月", balance / 100.0);
		return wx ? wxFields(order) : ok("请求成功").fluentPut("info", alipayOrderString(order));
	}

	private JSONObject order(User u, String pay, String subject, double fee) {
		JSONObject order = o().fluentPut("orderid", "P" + (++seq) + "-" + System.currentTimeMillis()).fluentPut("pay", pay)
				.fluentPut("subject", subject).fluentPut("fee", String.format(Locale.ROOT, "%.2f", fee)).fluentPut("status", "unpaid")
				.fluentPut("createtime", now());
		u.orders.add(order);
		return order;
	}

	private String alipayOrderString(JSONObject order) {
		String s = "partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"" + order.getString("orderid") + "\"&subject=\""
				+ order.getString("subject") + "\"&body=\"" + order.getString("subject") + "\"&total_fee=\"" + order.getString("fee")
				+ "\"&notify_url=\"http://pay.example/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		return s + "&sign=\"" + md5(s) + "\"&sign_type=\"MD5\"";
	}

	private JSONObject wxFields(JSONObject order) {
		String prepayId = "wx" + order.getString("orderid");
		String nonce = Long.toHexString(random.nextLong());
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		return ok("请求成功").fluentPut("prepayId", prepayId).fluentPut("nonceStr", nonce).fluentPut("timestamp", ts)
				.fluentPut("packageValue", "Sign=WXPay")
				.fluentPut("sign", md5("nonceStr=" + nonce + "&package=Sign=WXPay&prepayId=" + prepayId + "&timestamp=" + ts).toUpperCase());
	}

	// ---- content -------------------------------------------------------------------------------------------

	private JSONObject newsBean(JSONObject a) {
		return o().fluentPut("cid", a.getString("cid")).fluentPut("aid", a.getString("aid")).fluentPut("source", a.getString("source"))
				.fluentPut("title", a.getString("title")).fluentPut("behot_time", a.getLongValue("publish_time"))
				.fluentPut("publish_time", a.getLongValue("publish_time")).fluentPut("cname", a.getString("cname"))
				.fluentPut("praisesum", String.valueOf(praise(a))).fluentPut("source_url", "http://news.example/a/" + a.getString("aid") + ".html")
				.fluentPut("image_list", a.getJSONArray("image_list"));
	}

	private int praise(JSONObject a) {
		Integer n = praises.get(a.getString("aid"));
		return a.getIntValue("praisesum") + (n == null ? 0 : n);
	}

	private JSONObject newsList(List<JSONObject> items, String cid, boolean last) {
		JSONArray data = new JSONArray();
		long max = 0, min = 0;
		for (JSONObject a : items) {
			long t = a.getLongValue("publish_time");
			max = Math.max(max, t);
			min = min == 0 ? t : Math.min(min, t);
			data.add(newsBean(a));
		}
		return ok("请求成功").fluentPut("errno", 0).fluentPut("msg", "").fluentPut("cid", cid)
				.fluentPut("actiontime", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("total_number", data.size())
				.fluentPut("maxtime", max).fluentPut("mintime", min).fluentPut("is_last", last ? 1 : 0).fluentPut("data", data);
	}

	/** Newest first within cid ("0" = all); maxtime: newer than, mintime: older than (seconds). */
	private JSONObject topicFresh(Map<String, String> p) {
		String cid = orDefault(p.get("cid"), "0");
		long maxtime = toLong(p.get("maxtime"), -1);
		long mintime = toLong(p.get("mintime"), -1);
		List<JSONObject> match = new ArrayList<JSONObject>();
		for (JSONObject a : articles) {
			long t = a.getLongValue("publish_time");
			if (("0".equals(cid) || cid.equals(a.getString("cid"))) && (maxtime <= 0 || t > maxtime) && (mintime <= 0 || t < mintime)) {
				match.add(a);
			}
		}
		return newsList(page(match, 0, NEWS_PAGE), cid, match.size() <= NEWS_PAGE);
	}

	/** rankid 0: most praised first, 1: newest first; page from 0. */
	private JSONObject topicRank(Map<String, String> p) {
		List<JSONObject> all = new ArrayList<JSONObject>(articles);
		if (toInt(p.get("rankid"), 0) == 0) {
			Collections.sort(all, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return praise(b) - praise(a);
				}
			});
		}
		int page = Math.max(0, toInt(p.get("page"), 0));
		return newsList(page(all, page, NEWS_PAGE), "0", (page + 1) * NEWS_PAGE >= all.size());
	}

	private JSONObject topicDetail(Map<String, String> p) {
		JSONObject a = article(p.get("aid"));
		if (a == null) return fail(0, "文章不存在").fluentPut("errno", "1");
		JSONObject data = newsBean(a);
		data.put("praisesum", praise(a));
		data.put("share_url", "http://news.example/share/" + a.getString("aid") + ".html");
		data.put("desc", a.getString("desc"));
		JSONArray hot = new JSONArray();
		for (JSONObject h : articles) {
			if (h != a && hot.size() < 3) {
				hot.add(o().fluentPut("aid", h.getString("aid")).fluentPut("flagid", "0").fluentPut("cid", h.getString("cid"))
						.fluentPut("ju_type", "0").fluentPut("source_url", "http://news.example/a/" + h.getString("aid") + ".html")
						.fluentPut("title", h.getString("title")));
			}
		}
		data.put("hot_data", hot);
		return ok("请求成功").fluentPut("errno", "0").fluentPut("msg", "").fluentPut("actiontime", String.valueOf(System.currentTimeMillis() / 1000))
				.fluentPut("data", data);
	}

	private JSONObject article(String aid) {
		for (JSONObject a : articles) {
			if (a.getString("aid").equals(aid)) return a;
		}
		return null;
	}

	/** News praise (loopj NewsPraiseReq: newsid); plain JSON. */
	synchronized JSONObject praiseNews(Map<String, String> p) {
		JSONObject a = article(p.get("newsid"));
		if (a == null) return o().fluentPut("errno", 1).fluentPut("msg", "文章不存在");
		Integer n = praises.get(a.getString("aid"));
		praises.put(a.getString("aid"), n == null ? 1 : n + 1);
		return o().fluentPut("errno", 0).fluentPut("msg", "").fluentPut("praisesum", praise(a));
	}

	/** Hot-search board (BaiDuTopListReq: b, pf, atime, uuid); plain JSON as model.BaiDuTopModel reads it. */
	synchronized JSONObject hotWords(Map<String, String> p) {
		JSONObject data = o();
		int i = 0;
		for (Object o : cat.getJSONArray("hotWords")) {
			JSONObject w = (JSONObject) o;
			String url = "http://search.example/s?wd=" + urlEncode(w.getString("word"));
			data.put(String.valueOf(++i), o().fluentPut("word", w.getString("word")).fluentPut("change", w.getString("change"))
					.fluentPut("isnew", w.getString("isnew")).fluentPut("detailurl", url).fluentPut("m_detailurl", url).fluentPut("srchs", "0"));
		}
		return o().fluentPut("boardname", "实时热点").fluentPut("boarddesc", "").fluentPut("updatetime", now())
				.fluentPut("boardurl", "http://search.example/top?b=" + orDefault(p.get("b"), "1")).fluentPut("data", data);
	}

	/** Videos the user has not watched yet; when all are watched the list starts over. */
	private JSONObject getVideoUrlList(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		JSONArray media = new JSONArray();
		for (int round = 0; round < 2 && media.isEmpty(); round++) {
			if (round == 1) u.watchedVideos.clear();
			for (Object o : cat.getJSONArray("videos")) {
				if (!u.watchedVideos.contains(((JSONObject) o).getString("id"))) media.add(o);
			}
		}
		return ok("请求成功").fluentPut("media", media);
	}

	private JSONObject saveVideoRecord(Map<String, String> p) {
		User u = byKey(p.get("userKey"));
		if (u == null) return dead();
		if (empty(p.get("ids"))) return fail(0, "参数错误");
		Collections.addAll(u.watchedVideos, p.get("ids").split(":"));
		return ok("保存成功");
	}

	/** Nearest catalogue area to the position: country, province, city, district. */
	private JSONObject getAreaInfo(Map<String, String> p) {
		double lng = toDouble(p.get("longitude"), Double.NaN);
		double lat = toDouble(p.get("latiude"), Double.NaN);
		if (Double.isNaN(lng) || Double.isNaN(lat)) return fail(0, "位置参数错误");
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		for (Object o : cat.getJSONArray("areas")) {
			JSONObject a = (JSONObject) o;
			double d = Math.pow(a.getDoubleValue("lng") - lng, 2) + Math.pow(a.getDoubleValue("lat") - lat, 2);
			if (d < bestD) {
				bestD = d;
				best = a;
			}
		}
		JSONArray info = new JSONArray();
		String[][] levels = { { "country", "国家" }, { "province", "省" }, { "city", "市" }, { "district", "区" } };
		for (int i = 0; i < levels.length; i++) {
			info.add(o().fluentPut("ID", String.valueOf(i + 1)).fluentPut("DistrictName", best.getString(levels[i][0]))
					.fluentPut("TypeName", levels[i][1]));
		}
		return ok("请求成功").fluentPut("info", info);
	}

	// ---- users and helpers ---------------------------------------------------------------------------------

	private User newUser(String nickname) {
		int id = users.size() + 1;
		String key = md5(id + ":" + System.nanoTime() + ":" + random.nextLong());
		User u = new User(id, key, today(), settings.getJSONObject("voip").getString("clientIdPrefix") + String.format(Locale.ROOT, "%06d", id),
				Long.toHexString(random.nextLong()));
		u.nickname = nickname;
		users.add(u);
		return u;
	}

	/** The month's gift, granted anew each month, and the recharge-card stages that have fallen due. */
	private void due(User u) {
		if (!month().equals(u.presentMonth)) {
			u.presentMonth = month();
			u.monthPresent = settings.getIntValue("monthGiftMinutes");
		}
		for (User.Card c : u.cards) {
			while (c.stages < c.months && !c.start.plusMonths(c.stages).isAfter(LocalDate.now())) u.callMinutes += c.stage(c.stages++);
		}
	}

	User byKey(String key) {
		if (empty(key)) return null;
		for (User u : users) {
			if (u.userKey.equals(key)) return u;
		}
		return null;
	}

	User byPhone(String phone) {
		if (empty(phone)) return null;
		for (User u : users) {
			if (phone.equals(u.phone)) return u;
		}
		return null;
	}

	private User byThirdparty(String platform, String userId) {
		for (User u : users) {
			for (JSONObject t : u.thirdparty) {
				if (platform.equals(t.getString("tp_platform")) && userId.equals(t.getString("tp_userid"))) return u;
			}
		}
		return null;
	}

	private static boolean vipActive(User u) {
		return u.vipMark > 0 && !empty(u.vipExpire) && u.vipExpire.compareTo(today()) >= 0;
	}

	private static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.max(0, page) * Math.max(1, size);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + Math.max(1, size))));
	}

	private static Comparator<JSONObject> byLong(final String key) {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue(key), a.getLongValue(key));
			}
		};
	}

	static JSONObject o() {
		return new JSONObject(true);
	}

	/** fastjson's JSONObject(Map) wraps the map itself, so copies go through a new map */
	private static JSONObject copy(JSONObject src) {
		return o().fluentPutAll(src);
	}

	static JSONObject ok(String msg) {
		return o().fluentPut("retCode", 1).fluentPut("retMsg", msg);
	}

	static JSONObject fail(int code, String msg) {
		return o().fluentPut("retCode", code).fluentPut("retMsg", msg);
	}

	private static JSONObject dead() {
		return fail(-1, "登录已失效，请重新登录");
	}

	private static String maskPhone(String phone) {
		return phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	private static String orDefault(String s, String def) {
		return empty(s) ? def : s;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double toDouble(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String join(List<String> list, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) sb.append(sb.length() == 0 ? "" : sep).append(s);
		return sb.toString();
	}

	private static String urlEncode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String today() {
		return LocalDate.now().toString();
	}

	private static String month() {
		return today().substring(0, 7);
	}

	static String now() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	private static String format(long ms) {
		return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), java.time.ZoneId.systemDefault()).format(DATE_TIME);
	}
}
