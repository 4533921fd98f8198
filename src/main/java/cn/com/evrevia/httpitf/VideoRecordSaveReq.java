package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/VideoManage/saveVideoRecord 视频记录
 * @apiName saveVideoRecord
 * 
 * @apiParam {String} userKey 用户key
 * @apiParam {String} ids 视频ids
 */
public class VideoRecordSaveReq extends BaseReq {

	public String userKey;
	public String ids;
	/**
	 * ids is one pre-joined string. Callers must format the list before passing it in.
	 */
	public VideoRecordSaveReq(String userKey, String ids){
		super("VideoManage", "saveVideoRecord");
		this.userKey = userKey;
		this.ids = ids;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey",userKey);
		paramsMap.put("ids", ids); //id1;ids2
	}

}
