/*
 * Holds the parsed result of the user-info request: one Info object with profile fields, balances
 * and nested groups for presents, third-party logins, scratch data and VIP status. Each nested
 * type is a non-static inner class, so its instances are tied to an enclosing Info, which is tied
 * to the enclosing response. The toString methods chain downward, so logging the response prints
 * every nested field.
 */
package cn.com.evrevia.httpitf;

import java.io.Serializable;
import java.util.List;

public class UserInfoRsp extends BaseRsp implements Serializable {

	private static final long serialVersionUID = 1L;
	public Info info;

	@Override
	public String toString() {
		return "UserInfoRsp [info=" + info + ", retCode=" + retCode
				+ ", retMsg=" + retMsg + "]";
	}

	/**
	 * gold is an int here, while the bill replies carry gold as a string, so values from different
	 * endpoints need conversion before they are compared.
	 */
	public class Info implements Serializable {

		//联系电话国家区号
		public String area_code;

		//或者导入通话的分钟数
		public int callMinutes=0;

		public String nickname;

		public String userKey;
		public String openId;
		public String phone;
		public String portraiturl;

		public int gold;

		public String now;

		/**
		 * Both balances are kept exactly as parsed, without the two-decimal formatting that
		 * UserBillRsp setters apply.
		 */
		public double netcall_balance;
		public double netcall_balance2;
		

		public double netcall_rate;
		public String useTime;

		/**
		 * userPresent, thirdpartyLogin, scratch and vipObj stay null when the reply omits them, so
		 * check each one before dereferencing it.
		 */
		public UserPresent userPresent;

		public List<ThirdpartyLogin> thirdpartyLogin;

		public Scratch scratch;
		
		public Vip vipObj;

		@Override
		public String toString() {
			return "Info [area_code=" + area_code + ", callMinutes="
					+ callMinutes + ", nickname=" + nickname + ", userKey="
					+ userKey + ", openId=" + openId + ", phone=" + phone
					+ ", portraiturl=" + portraiturl + ", gold=" + gold
					+ ", now=" + now + ", netcall_balance=" + netcall_balance
					+ ", netcall_balance2=" + netcall_balance2
					+ ", netcall_rate=" + netcall_rate + ", useTime=" + useTime
					+ ", userPresent=" + userPresent + ", thirdpartyLogin="
					+ thirdpartyLogin + ", scratch=" + scratch + ", vipObj="
					+ vipObj + "]";
		}

		public class Scratch implements Serializable {

			public int isScratch;

			public int scratchMinuter;

			public int scratchCondition;

			public String show;

			@Override
			public String toString() {
				return "Scratch [isScratch=" + isScratch + ", scratchMinuter="
						+ scratchMinuter + ", scratchCondition="
						+ scratchCondition + ", show=" + show + "]";
			}
		}

		public class Vip implements Serializable {
			public String expiretime;
			//0 非vip 1 vip 
			public int mark;
			/**
			 * Starts at 1000 and keeps that value unless the parsed reply supplies vipAmount.
			 */
			public int vipAmount=1000;
			
			@Override
			public String toString() {
				return "Vip [expiretime=" + expiretime + ", mark=" + mark
						+ ", vipAmount=" + vipAmount + "]";
			}
		}	
		public class UserPresent implements Serializable {

			public int invitationPersent;
			
			public int amonthawayPersent;
			
			public int frozenPersent;
			
			public int returnPersent;
			
			public int beenReturnPersent;
			
			public String returnEndTime;
			
			public String returnStartTime;
			
			public String endTime;

			@Override
			public String toString() {
				return "UserPresent [invitationPersent=" + invitationPersent
						+ ", amonthawayPersent=" + amonthawayPersent
						+ ", frozenPersent=" + frozenPersent
						+ ", returnPersent=" + returnPersent
						+ ", beenReturnPersent=" + beenReturnPersent
						+ ", returnEndTime=" + returnEndTime
						+ ", returnStartTime=" + returnStartTime
						+ ", endTime=" + endTime + "]";
			}
		}

		public class ThirdpartyLogin implements Serializable {

			public String tp_createtime;
			public String tp_platform;
			public String tp_other;
			public String tp_clientflag;
			public String tp_userkey;
			public String tp_userid;
			public String tp_id;
			public String tp_nickname;
			public String tp_portrait;

			public ThirdpartyLogin() {

			}

			/**
			 * Fills only tp_platform and tp_nickname; the other seven fields stay null.
			 */
			public ThirdpartyLogin(String tp_platform, String tp_nickname) {
				this.tp_platform = tp_platform;
				this.tp_nickname = tp_nickname;
			}

			@Override
			public String toString() {
				return "ThirdpartyLogin [tp_createtime=" + tp_createtime
						+ ", tp_platform=" + tp_platform + ", tp_other="
						+ tp_other + ", tp_clientflag=" + tp_clientflag
						+ ", tp_userkey=" + tp_userkey + ", tp_userid="
						+ tp_userid + ", tp_id=" + tp_id + ", tp_nickname="
						+ tp_nickname + ", tp_portrait=" + tp_portrait + "]";
			}

		}
	}
}
