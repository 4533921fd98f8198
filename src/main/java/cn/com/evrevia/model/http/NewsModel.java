/*
 * News-feed response based on BaseRsp, with its own errno and msg fields. It holds paging fields,
 * a tips block and a list of articles. Tips, Newspacket and MoreInfo each override toString.
 */
package cn.com.evrevia.model.http;

import cn.com.evrevia.httpitf.BaseRsp;

import java.util.List;

public class NewsModel extends BaseRsp {

    /**
     * Only 0 means success; every other value is an error.
     */
    public int errno;                   // 0：正常，其他：出错
    public String msg;
    /**
     * maxtime and mintime bound the timestamps of the returned page.
     */
    public long maxtime;               // 最大时间戳
    public long mintime;
    public String actiontime;
    public String cid;                  // 新闻分类
    public int total_number;            // 总数
    /**
     * 1 when this is the last page, 0 otherwise.
     */
    public int is_last;                 // 是否是最后一页1：是，0：否
    public Tips tips;                   // 提示信息
    public List<NewsBean> data;

    public static class NewsBean {
        public String cid;              // 文章类别分类
        public String aid;              // 文章唯一的id标识
        public String source;           // 文章来源
        public String title;
        public long behot_time;         // 文章时间
        public long publish_time;       // 在原站点发表时间
        public String cname;            // 文章类别的汉字描述
        public String praisesum;        // 顶的次数
        public String source_url;
        /**
         * Array of image addresses; it may be null when the response has none.
         */
        public String[] image_list;
    }

    public static class Tips {
        public String display_info;     // 提示信息
        public String type;             // 类型
        public String open_url;

        @Override
        public String toString() {
            return "Tips [display_info=" + display_info + ", type=" + type
                    + ", open_url=" + open_url + "]";
        }
    }

    /**
     * Not referenced by any field of NewsModel.
     */
    public static class Newspacket {
        public String mis;

        @Override
        public String toString() {
            return "Newspacket [mis=" + mis + "]";
        }
    }

    /**
     * Not referenced by any field of NewsModel.
     */
    public static class MoreInfo {
        public String type;
        public String lt;               // lefttext
        public String rt;               // righttext

        @Override
        public String toString() {
            return "MoreInfo [type=" + type + ", lt=" + lt + ", rt=" + rt + "]";
        }
    }

    @Override
    public String toString() {
        // Leaves out mintime, is_last and data.
        return "NewsModel [errno=" + errno + ", msg=" + msg + ", maxtime="
                + maxtime + ", actiontime=" + actiontime + ", cid=" + cid
                + ", total_number=" + total_number + ", tips=" + tips + "]";
    }

}
