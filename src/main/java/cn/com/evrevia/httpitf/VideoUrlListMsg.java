/*
 * Parses the video-list reply with Gson rather than fastjson. VideoUrlListRsp maps its fields
 * through Gson's @SerializedName, so the media key lands in info.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;

public class VideoUrlListMsg extends ItfMsg<VideoUrlListRsp>
{
	public VideoUrlListMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req){
		super(context, method, url, req);
	}
	
	@Override
	public VideoUrlListRsp parseRespone(String result) throws Exception {
		return new Gson().fromJson(result, VideoUrlListRsp.class);
	}


}
