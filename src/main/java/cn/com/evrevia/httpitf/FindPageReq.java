/*
 * Request for the find page; it takes no input and always sends one fixed key-value pair.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class FindPageReq extends BaseReq {
	public FindPageReq() {
		super("FindPageManage", "getFindPage");
	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("sajk", "jkasd");
	}
}
