package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/VersionManage/updateAppBeta 版本更新查询
 * @apiName updateAppBeta
 * 
 * @apiParam {String} packName 包名
 */
public class VersionCheckReq extends BaseReq {

	public String packName;
	/**
	 * Sends packName only. No version number goes with it.
	 */
	public VersionCheckReq(String packName){
		super("VersionManage","updateAppBeta");
		this.packName = packName;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("packName", packName);
	}

}
