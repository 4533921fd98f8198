/*
 * Response with a list of platform entries and one block of share texts: URL, site, text, title
 * and image.
 */
package cn.com.evrevia.model.http;

import java.util.List;

public class GetJackArooModel extends BaseModel {

	public List<Info> info;
	public Share share;

	/**
	 * Inner class holding the share fields for this response.
	 */
	public class Share {
		public String shareURL; // 分享的url
		public String shareSite;// 分享到哪
		public String shareText; // 分享的文案
		public String shareTitle; // 分享的标题
		public String shareImage; // 分享的图片
	}

	public class Info {
		public String platform;
	}

}
