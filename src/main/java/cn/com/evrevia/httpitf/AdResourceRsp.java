/*
 * Response model for the ad query: fastjson fills the inherited return code and message, plus an
 * info object whose public string fields carry ad image addresses, detail URLs and merchant
 * contact data.
 */
package cn.com.evrevia.httpitf;

/**
 * 获取广告资源 <br/>
 */
public class AdResourceRsp extends BaseRsp {

    /**
     * Stays null when the JSON has no info object; toString then prints null.
     */
    public Info info;

    public static class Info {
        @Override
        public String toString() {
            // Builds a debug string of all fields in a fixed order, so new fields must be added
            // here to keep logs complete.
            return "Info [first_ads=" + first_ads + ", first_abs_url=" + first_abs_url
                            + ", second_ads=" + second_ads + ", second_ads_url=" + second_ads_url
                            + ", third_ads2=" + third_ads2 + ", third_ads=" + third_ads
                            + ", third_ads2_url=" + third_ads2_url + ", third_ads_url="
                            + third_ads_url + ", merchant=" + merchant + ", tel=" + tel
                            + ", createtim=" + createtim + ", id=" + id + ", is_ads=" + is_ads
                            + ", address=" + address + "]";
        }

        /**
         * 一级弹出广告图片地址
         */
        public String first_ads;
        /**
         * 一级弹出广告详情url
         */
        public String first_abs_url;
        /**
         * 二级广告图片地址
         */
        public String second_ads;
        /**
         * 二级广告详情url
         */
        public String second_ads_url;
        /**
         * 三级广告图片地址
         */
        public String third_ads2;
        /**
         * 三级. 原页面广告图片地址
         */
        public String third_ads;
        /**
         * 三级点击广告上架webview详情url
         */
        public String third_ads2_url;
        /**
         * 三级.原页面广告webview详情url
         */
        public String third_ads_url;
        /**
         * 商家
         */
        public String merchant;
        /**
         * 客服电话
         */
        public String tel;
        /**
         * 创建时间
         */
        public String createtim;
        /**
         * 广告id
         */
        public String id;
        /**
         * 状态
         */
        public String is_ads;
        /**
         * 客服地址
         */
        public String address;

    }

    @Override
    public String toString() {
        // Labels the output AdResourceModel rather than the class name and delegates to
        // Info.toString.
        return "AdResourceModel [info=" + info + "]";
    }
}
