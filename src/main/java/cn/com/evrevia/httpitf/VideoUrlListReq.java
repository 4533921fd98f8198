package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/VideoManage/getVideoUrlList 获取视频列表
 * @apiName getVideoUrlList
 * 
 * @apiParam {String} userKey 用户key
 */
public class VideoUrlListReq extends BaseReq {

	public String userKey;
	/**
	 * userKey is the only parameter. Paging is not part of this request.
	 */
	public VideoUrlListReq(String userKey){
		super("VideoManage", "getVideoUrlList");
		this.userKey = userKey;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey",userKey);
	}

}
