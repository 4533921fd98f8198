/*
 * Invite-reward screen that shows the user's invite count and the fare earned from invites, above
 * a grid of six share targets. onCreate builds the grid and ShareHelper, fills the texts with zero
 * defaults, then posts an async share-info request. The response replaces shareInfo and refreshes
 * the texts. It also broadcasts a call-log change when there is at least one invite, and passes
 * the share content to ShareHelper. A grid click turns its position into a platform name and
 * shares only when the network is up and the helper reports it is prepared.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.evrevia.adapter.InviteGridListAdapter;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.ShareInfoMsg;
import cn.com.evrevia.httpitf.ShareInfoReq;
import cn.com.evrevia.httpitf.ShareInfoRsp;
import cn.com.evrevia.model.ShareGridItem;
import cn.com.evrevia.service2.AdManager;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.share.ShareHelper;
import cn.com.evrevia.util.AppUtils;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class GiveTelephoneFareActivity extends ChildBaseActivity implements android.widget.AdapterView.OnItemClickListener
{

	private GridView shareGrid;
	private InviteGridListAdapter shareAdapter;
	private ShareHelper shareHelper;
	private List<ShareGridItem> shareItems;
	private TextView inviteCountText;
	private TextView giveFareText;
	private TextView awardText;
	private TextView needText;
	/**
	 * Stays null until the request succeeds; updateTexts shows zeros while it is null.
	 */
	private ShareInfoRsp shareInfo;

	@Override
	protected void setConView()
	{
		setContentView(R.layout.activity_givetelephonefare);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Clears a progress dialog that may still be showing when the user returns from another
		// screen.
		dismissProgressBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.givetelephone_fare);
		showToolBar(1);
		inviteCountText = (TextView) findViewById(R.id.activity_give_telephonefare_counttv);
		giveFareText = (TextView) findViewById(R.id.activity_give_telephonefare_givetpfaretv);
		awardText = (TextView) findViewById(R.id.activity_give_telephonefare_awardtv);
		needText = (TextView) findViewById(R.id.activity_give_telephonefare_needtv);
		shareGrid = (GridView) findViewById(R.id.activity_give_telephonefare_gridview);
		// Must run before requestShareInfo, because the response handler calls
		// shareHelper.setShareData.
		initShareGrid();
		// At this point shareInfo is still null, so both counts first show 0.
		updateTexts();
		requestShareInfo();

		if (ChannelConfig.isGdtAdShareShow(mInstance))
		{
			AdManager.showBanner(this);
		}
	}

	private void requestShareInfo()
	{
		ShareInfoReq post = new ShareInfoReq(mUserManager.getUserId());
		ShareInfoMsg msg = new ShareInfoMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", post);
		msg.commitAsync(new ItfMsg.OnItfListener()
		{
			@Override
			public void onSuccess(BaseRsp respone, String rawString, boolean isFromCache)
			{
				handleShareInfo((ShareInfoRsp) respone, rawString, isFromCache);
			}

			@Override
			public void onStart()
			{
				showProgressBar("正在获取分享信息");
			}

			public void handleShareInfo(ShareInfoRsp respone, String rawString, boolean isFromCache)
			{
				dismissProgressBar();
				shareInfo = respone;
				updateTexts();
				// The broadcast carries the value 1 and is sent only when the server reports at
				// least one invite.
				if (shareInfo.count > 0)
				{
					Intent intent = new Intent("cn.com.evrevia_calllog_change");
					intent.putExtra("string_data1", 1);
					sendBroadcast(intent);
				}
				// Because of short-circuit evaluation, an empty share site skips setShareData
				// entirely; either an empty site or a false return from setShareData shows the
				// share-failed toast.
				if (TextUtils.isEmpty(shareInfo.shareSite) || !shareHelper.setShareData(shareInfo.shareSite, shareInfo.shareTitle, shareInfo.shareURL, shareInfo.shareText, shareInfo.shareImage))
				{
					showToast(R.string.share_failed);
				}
			}

			@Override
			public void onFailure(int code, String msg)
			{
				dismissProgressBar();
				showToast(msg);
			}

		});
	}

	private void initShareGrid()
	{
		// The order here must match the shareName array in onItemClick, because the clicked
		// position indexes that array.
		shareItems = new ArrayList<ShareGridItem>();
		shareItems.add(new ShareGridItem("微信好友", R.drawable.logo_wechat, null));
		shareItems.add(new ShareGridItem("朋友圈", R.drawable.logo_wechatmoments, null));
		shareItems.add(new ShareGridItem("QQ空间", R.drawable.logo_qzone, null));
		shareItems.add(new ShareGridItem("QQ", R.drawable.logo_qq, null));
		shareItems.add(new ShareGridItem("新浪微博", R.drawable.logo_sinaweibo, null));
		shareItems.add(new ShareGridItem("短信", R.drawable.logo_message, null));

		shareAdapter = new InviteGridListAdapter(this);
		shareAdapter.setData(shareItems);
		shareGrid.setAdapter(shareAdapter);
		shareGrid.setOnItemClickListener(this);
		shareHelper = new ShareHelper(this);
	}

	private void updateTexts()
	{
		String str = null;
		str = getString(R.string.invite_result);
		str = String.format(str, (shareInfo == null ? 0 : shareInfo.count));
		inviteCountText.setText(str);

		str = getString(R.string.invite_give_telephonefare);
		// A blank or all-whitespace totalmoney becomes "0"; otherwise the trimmed text is parsed,
		// so " 40 " shows 40. Text that is not an integer throws NumberFormatException.
		str = String.format(str, (shareInfo == null ? 0 : (Integer.parseInt(shareInfo.totalmoney.trim().equals("")?"0":shareInfo.totalmoney.trim()))));
		giveFareText.setText(str);

		// This award text is fixed in code and does not come from the server response.
		awardText.setText("成功邀请1人获得20分钟话费");

		str = getString(R.string.invite_need);
		// The app name is filled into the invite-requirement template.
		str = String.format(str, getString(R.string.app_name));
		needText.setText(str);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The network check comes first; with no connection the toast shows and the share helper
		// is never consulted.
		if (AppUtils.isNetworkConnected(this))
		{
			if (!shareHelper.isPrepared())
			{
				showToast(R.string.share_not_init);
			}
			else
			{
				// Platform names in the same order as the grid items
				String[] shareName = new String[]
				{
						Wechat.NAME, WechatMoments.NAME, QZone.NAME, QQ.NAME, SinaWeibo.NAME, "sms"
				};
				// Position 5, the last grid item, maps to the literal "sms" rather than a platform
				// constant.
				shareHelper.share(shareName[position]);
			}
		}
		else
		{
			showToast(R.string.network_net_available_do_set);
		}
	}
}
