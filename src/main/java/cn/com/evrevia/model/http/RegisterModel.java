/*
 * Login or registration response holding the user's account data. Setting phone looks up the
 * number's attribution through AttributionDao. That writes the result to the outer model and
 * passes it to PrefsUtil2. Setting userkey passes it to PrefsUtil2.putEncryptedStrings only when
 * getString2("user_key") returns null. Inner classes hold reward information and third-party
 * logins.
 */
package cn.com.evrevia.model.http;

import android.text.TextUtils;

import cn.com.evrevia.dao.attribution.AttributionDao;
import cn.com.evrevia.util.PrefsUtil2;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class RegisterModel extends BaseModel implements Serializable {
	public Info info;
	/** 归属地 */
	public String attribution;
	
	/**
	 * USER, GOLD and THIRD are mutable static ints 0, 1 and 2, shared by every instance.
	 */
	public static int USER = 0;
	public static int GOLD = 1;
	public static int THIRD = 2;
	
	@Override
	public String toString() {
		return "RegisterModel [info=" + info + ", attribution=" + attribution
				+ "]";
	}

	/**
	 * Non-static inner class, so its setters can write the outer model's attribution field.
	 */
	public class Info implements Serializable {
		
		public String city;// 城市
		public String area_code;// 区号
		public int callLife; // 通话时长
		public int callMinutes; // 剩余时长
		public String idNumber; // 身份证号
		public double netcall_balance; // 余额1
		public double netcall_balance2; // 余额2
		public double netcall_rate; // 通话费率
		public String nickname; // 昵称
		public String userkey; // ID
		public String openid;
		public String phone;
		public String password; // 密码
		public String portraiturl; // 服务器头像地址
		public int points; // 我的积分
		public String regTime; //  注册时间
		public int sex; // 性别
		public int vip; // VIP等级
		public String loginTime; // 登录时间
		public int app_version; // 版本号
		public int recharge_version; // 充值账单版本号
		public String expiretime; // 过期时间
		public int mark; // 0表示没有使用过默认密码 1表示使用过默认密码
		/**
		 * Keeps 1000 unless the response supplies a value.
		 */
		public int vipAmount = 1000; // 升级vip需要的金额
		public int usetime;//使用时长
		public List<ThirdpartyLogin> thirdpartyLogins; // 第三方数组
		
		public UserPresent userPresent;// 用户奖励信息
		public int gold;// 我的金币
		
		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
			
			// 根据号码查询归属地
			if (!TextUtils.isEmpty(phone)) {
				// The result goes into the enclosing RegisterModel's attribution, not into Info.
				attribution = AttributionDao.getInstance().queryAttribution(
						phone);
				// 保存个人归属地
				if (!TextUtils.isEmpty(attribution)) {
					// Passes the key "self_attributon" and the attribution in one string array.
					PrefsUtil2.putStrings(new String[]{"self_attributon", attribution});
				}
			}
		}

		public String getUserkey() {
			return userkey;
		}

		public void setUserkey(String userkey){
			this.userkey = userkey;
			// Writes only when the stored user_key reads back as null, so a later userkey does not
			// replace one that is already saved.
			if (!TextUtils.isEmpty(userkey) && PrefsUtil2.getString2("user_key") == null) {
				PrefsUtil2.putEncryptedStrings(new String[]{"user_key", userkey});
			}
		}

		@Override
		public String toString() {
			// Prints every field, including password and the nested objects' text.
			return "Info [city=" + city + ", area_code=" + area_code
					+ ", callLife=" + callLife + ", callMinutes=" + callMinutes
					+ ", idNumber=" + idNumber + ", netcall_balance="
					+ netcall_balance + ", netcall_balance2="
					+ netcall_balance2 + ", netcall_rate=" + netcall_rate
					+ ", nickname=" + nickname + ", userkey=" + userkey
					+ ", openid=" + openid + ", phone=" + phone + ", password="
					+ password + ", portraiturl=" + portraiturl + ", points="
					+ points + ", regTime=" + regTime + ", sex=" + sex
					+ ", vip=" + vip + ", loginTime=" + loginTime
					+ ", app_version=" + app_version + ", recharge_version="
					+ recharge_version + ", expiretime=" + expiretime
					+ ", mark=" + mark + ", vipAmount=" + vipAmount
					+ ", usetime=" + usetime + ", thirdpartyLogins="
					+ thirdpartyLogins + ", userPresent=" + userPresent
					+ ", gold=" + gold + "]";
		}

		/**
		 * 用户奖励信息
		 */
		public class UserPresent implements Serializable{

			/**
			 * The amounts are ints, and the two return times and now are strings.
			 */
			public  int  invitationPersent;   //   邀请奖励
			public  int  amonthawayPersent;
			public  int  isScratch;           //   红包状态
			public  int  scratchPersent;      //   我的红包
			public  int  frozenPersent;
			public  int  returnPersent;
			public  int  beenReturnPersent;   //   已返额
			public  String returnEndTime;
			public  String returnStartTime;   //   返额开始时间
			public  String now;				  //   当前时间	
			
			@Override
			public String toString() {
				return "UserPresent [invitationPersent=" + invitationPersent
						+ ", amonthawayPersent=" + amonthawayPersent
						+ ", isScratch=" + isScratch + ", scratchPersent="
						+ scratchPersent + ", frozenPersent=" + frozenPersent
						+ ", returnPersent=" + returnPersent + ", beenReturnPersent="
						+ beenReturnPersent + ", returnEndTime=" + returnEndTime
						+ ", returnStartTime=" + returnStartTime + ", now="
						+ now + "]";
			}
		}

		/**
		 * 第三方登录帐号信息
		 */
		public class ThirdpartyLogin implements Serializable{
			
			public String tp_platform; // 第三方账号平台
			public String tp_nickname; // 第三方用户名
			
			public String tp_clientflag;
			public String tp_createtime;
			public String tp_id;
			public String tp_other;
			public String tp_portrait;
			public String tp_userid;
			public String tp_userkey;
			
			public ThirdpartyLogin() {
			}

			/**
			 * Fills only platform and nickname; every other tp_ field stays null.
			 */
			public ThirdpartyLogin(String tp_platform, String tp_nickname) {
				super();
				this.tp_platform = tp_platform;
				this.tp_nickname = tp_nickname;
			}
		}
	}

}
