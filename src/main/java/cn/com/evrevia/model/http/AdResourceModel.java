/*
 * Advertising-resource response. A static nested Info holds up to three ad image addresses with
 * their jump URLs, plus merchant details and an is_ads marker. Both classes override toString to
 * print every field, with Info's text nested inside the outer one.
 */
package cn.com.evrevia.model.http;

public class AdResourceModel extends BaseModel {

	public Info info;

	/**
	 * Static nested, so an Info can be created without an enclosing AdResourceModel.
	 */
	public static class Info {
		
		public String first_ads; // 第一个广告图片地址
		public String first_abs_url; // 第一个广告跳转url
		public String second_ads;// 第2个广告图片地址
		public String second_ads_url; // 第2个广告跳转url
		/**
		 * third_ads and third_ads2 are separate slots, each paired with its own URL field below.
		 */
		public String third_ads2;// 第3个广告图片地址
		public String third_ads; // 第3个广告图片地址
		public String third_ads2_url; // 第3个广告跳转url
		public String third_ads_url; // 第3个广告跳转url
		public String merchant; // 商家名称
		public String tel; // 联系方式
		public String createtim; // 创建时间
		public String id; // id
		/**
		 * Kept as a string, so compare it with "1" rather than treating it as a number or boolean.
		 */
		public String is_ads; // 这个资源是否是广告， 如果是广告等于"1" 如果不是广告等于"0"

		public String address; // 商家地址
		
		@Override
		public String toString() {
			return "Info [first_ads=" + first_ads + ", first_abs_url="
					+ first_abs_url + ", second_ads=" + second_ads
					+ ", second_ads_url=" + second_ads_url + ", third_ads2="
					+ third_ads2 + ", third_ads=" + third_ads
					+ ", third_ads2_url=" + third_ads2_url + ", third_ads_url="
					+ third_ads_url + ", merchant=" + merchant + ", tel=" + tel
					+ ", createtim=" + createtim + ", id=" + id + ", is_ads="
					+ is_ads + ", address=" + address + "]";
		}

	}

	@Override
	public String toString() {
		return "AdResourceModel [info=" + info + "]";
	}
	
	
}
