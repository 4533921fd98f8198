/*
 * Uploads a portrait image. The user key travels as an ordinary parameter, and toRequestParams
 * attaches the image file as a multipart body part named photo.
 */
package cn.com.evrevia.httpitf;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.Map;

public class UpdatePortraitReq extends BaseReq 
{
	public String userKey;
	public File imageFile;
	

	public UpdatePortraitReq(String userKey, File imageFile)
	{
		super("UserInfoManage","updatePortrait");
		this.userKey=userKey;
		this.imageFile=imageFile;
		// Both flags are set in the constructor, so they already hold when toRequestParams calls
		// the superclass version.
		useDes=false;
		addQuery=true;
	}

	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey", userKey);		
	}
	
	@Override
	public RequestParams toRequestParams() 
	{
		RequestParams params=super.toRequestParams();
		// The file is always labelled image/png.
		params.addBodyParameter("photo", imageFile,"image/png");
		return params;
	}

	

}
