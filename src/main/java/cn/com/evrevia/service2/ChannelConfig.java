/*
 * Answers channel and feature questions from two sources in the analytics library: the install
 * channel from AnalyticsConfig, and online parameters from MobclickAgent.getConfigParams. A flag
 * is on only when its parameter equals "on" ignoring case, and a missing parameter (null) reads as
 * off. Ad flags have two levels: each per-screen check first asks isGdtAdShow, so turning that
 * master parameter off disables all of them whatever their own values. Nothing is stored here, and
 * every call reads the library again.
 */
package cn.com.evrevia.service2;

import android.content.Context;

import cn.com.evrevia.util.EmptyUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class ChannelConfig {

	/**
	 * A null or empty channel gives false. Otherwise the channel must equal the literal ignoring
	 * case, so an upper-case channel name matches too.
	 */
	public static boolean isWangbaChannel(Context ctx){
		boolean isWanba = false;
		String channel = AnalyticsConfig.getChannel(ctx);
		if(!EmptyUtils.isEmpty(channel)){
			isWanba = "wangba".equalsIgnoreCase(channel);
		}
		return isWanba;
	}

	/**
	 * Same test as the method above against a different literal. The three channel checks differ
	 * only in the string they compare.
	 */
	public static boolean isTaobaoChannel(Context ctx){
		boolean isTaobao = false;
		String channel = AnalyticsConfig.getChannel(ctx);
		if(!EmptyUtils.isEmpty(channel)){
			isTaobao = "taobao".equalsIgnoreCase(channel);
		}
		return isTaobao;
	}

	public static boolean isWandoujiaChannel(Context ctx){
		boolean isTaobao = false;
		String channel = AnalyticsConfig.getChannel(ctx);
		if(!EmptyUtils.isEmpty(channel)){
			isTaobao = "wandoujia".equalsIgnoreCase(channel);
		}
		return isTaobao;
	}

	/**
	 * Master switch read by each per-screen ad check below. Example: "On" or "ON" give true, while
	 * "1", "yes" or an absent parameter give false.
	 */
	public static boolean isGdtAdShow(Context ctx){
		String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_show");
		return result != null && result.equalsIgnoreCase("on");
	}

    /**
     * Per-screen ad flags need two parameters, the master and their own. Example: master "on" with
     * gdt_ad_splash_show "off" gives false. With the master absent the result is false and the
     * second key is never read.
     */
    public static boolean isGdtAdSplashShow(Context ctx){
        boolean isShow = false;
        if (isGdtAdShow(ctx)) {
            String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_splash_show");
            isShow = result != null && result.equalsIgnoreCase("on");
        }
        return isShow;
    }

	public static boolean isGdtAdCallendSplashShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_callend_splash_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}
	public static boolean isGdtAdCallendDetailShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_callend_detail_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}
	public static boolean isGdtAdSigninShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_signin_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}
	public static boolean isGdtAdGoldShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_gold_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}
	public static boolean isGdtAdShareShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_share_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}
	public static boolean isGdtAdRechargeShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_recharge_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}
	public static boolean isGdtAdMeShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_me_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}
	public static boolean isGdtAdTopicShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_topic_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}

	public static boolean isGdtAdNotRechargeDialShow(Context ctx){
		boolean isShow = false;
		if (isGdtAdShow(ctx)){
			String result = MobclickAgent.getConfigParams(ctx,"gdt_ad_not_recharge_dial_show");
			isShow = result != null && result.equalsIgnoreCase("on");
		}
		return isShow;
	}

    /**
     * Standalone switches read one parameter with no master check, so they do not depend on
     * isGdtAdShow.
     */
    public static boolean isRechargeEnabled(Context ctx){
        String result = MobclickAgent.getConfigParams(ctx,"recharge");
        return result != null && result.equalsIgnoreCase("on");
    }

	public static boolean isFlowRechargeEnabled(Context ctx){
		String result = MobclickAgent.getConfigParams(ctx,"flowRecharge");
		return result != null && result.equalsIgnoreCase("on");
	}

	/**
	 * Each of the four SMS switches has its own parameter, so the register, login, bind and change
	 * flows can be toggled separately.
	 */
	public static boolean isUseRegisterMobSms(Context ctx){
		String result = MobclickAgent.getConfigParams(ctx,"useRegisterMobSMS");
		return result != null && result.equalsIgnoreCase("on");
	}
	public static boolean isUseLoginMobSms(Context ctx){
		String result = MobclickAgent.getConfigParams(ctx,"useLoginMobSMS");
		return result != null && result.equalsIgnoreCase("on");
	}
	public static boolean isUseBindMobSms(Context ctx){
		String result = MobclickAgent.getConfigParams(ctx,"useBindMobSMS");
		return result != null && result.equalsIgnoreCase("on");
	}
	public static boolean isUseChangeMobSms(Context ctx){
		String result = MobclickAgent.getConfigParams(ctx,"useChangeMobSMS");
		return result != null && result.equalsIgnoreCase("on");
	}

}
