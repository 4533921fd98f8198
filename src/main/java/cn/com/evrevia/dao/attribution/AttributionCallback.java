/*
 * The batch attribution lookup in AttributionDao calls this callback once, passing all of its
 * results.
 */
package cn.com.evrevia.dao.attribution;

public interface AttributionCallback {
    /**
     * 查询结束后，将返回的结果通过数组保存起来，数组中的数据顺序与查询时参数的数组保持一致。保存的值中如果有为空的，是这条号码没有查询到归属地。
     */
    public void onResult(String... results);
}
