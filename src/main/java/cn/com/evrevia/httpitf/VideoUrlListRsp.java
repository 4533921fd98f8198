/*
 * Holds a parsed video list through Gson field mapping: the JSON array under media becomes info,
 * and each element becomes a static MediaInfo. MediaInfo equality is by id, so list lookups match
 * entries from separate replies that share an id.
 */
package cn.com.evrevia.httpitf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoUrlListRsp extends BaseRsp {

    @SerializedName("media")
    public List<MediaInfo> info;

    public static class MediaInfo {

        @SerializedName("id")
        public String id;

        @SerializedName("recommendCaption")
        public String recommendCaption;

        @SerializedName("recommendCoverPic")
        public String recommendCoverPic;
        
        //对应视屏的点赞数
        @SerializedName("likesCount")
        public int likesCount;
        
        //对应视屏的分享数
        @SerializedName("repostsCount")
        public int repostsCount;

        @SerializedName("video")
        public String video;
        
        @SerializedName("time")
        public int time;

		@Override
		public boolean equals(Object o) {
			// A MediaInfo with a null id throws NullPointerException here. Any non-MediaInfo
			// argument, including null, falls back to identity comparison and returns false unless
			// it is the same object.
			if(o != null && o instanceof MediaInfo)
			{
				return this.id.equals(((MediaInfo)o).id);
			}
			return super.equals(o);
		}

		@Override
		public String toString() {
			return "MediaInfo{" +
					"id='" + id + '\'' +
					", recommendCaption='" + recommendCaption + '\'' +
					", recommendCoverPic='" + recommendCoverPic + '\'' +
					", likesCount=" + likesCount +
					", repostsCount=" + repostsCount +
					", video='" + video + '\'' +
					", time=" + time +
					'}';
		}
	}
}
