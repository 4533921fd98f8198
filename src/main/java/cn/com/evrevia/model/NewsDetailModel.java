/*
 * A response model that adds an error number, a message, an action time and one detail bean to
 * BaseRsp. The detail holds a list of image URLs and a list of related items, and each item
 * carries ids, a type, a source URL and a title.
 */
package cn.com.evrevia.model;

import cn.com.evrevia.httpitf.BaseRsp;

import java.util.List;

public class NewsDetailModel extends BaseRsp implements Cloneable {
	public String errno;
	public String msg;
	public String actiontime;
	public NewsDetailBean data;

	@Override
	public String toString() {
		// NewsDetailBean does not override toString, so data prints in Object's default form.
		return "NewsDetailModel [errno=" + errno + ", msg=" + msg
				+ ", actiontime=" + actiontime + ", data=" + data + "]";
	}

	public static class NewsDetailBean implements Cloneable {
		public String source;
		public long publish_time;
		public String cid;
		public String aid;
		public String[] image_list;
		public String cname;
		public String source_url;
		public String title;
		public long behot_time;
		public String share_url;
		public String desc;
		public int praisesum;
		/**
		 * Each element is one related item, with its own ids, source URL and title.
		 */
		public List<HotData> hot_data;

	}

	public static class HotData implements Cloneable {
		public String aid;
		public String flagid;
		public String cid;
		public String ju_type;
		public String source_url;
		public String title;

		@Override
		public String toString() {
			return "HotData [aid=" + aid + ", cid=" + cid + ", flagid="
					+ flagid + ", ju_type=" + ju_type + ", source_url="
					+ source_url + ", title=" + title + "]";
		}
	}

}
