package cn.com.evrevia.util;

import java.util.Random;

public class RandomUtil {

	/**
	 * 生成0-bound之间的数值
	 * @param bound
	 * @return
	 */
	public static int randomInt(int bound) {
		// Result lies in [0, bound). A negative bound gives 0.
		return randomInt(0, bound);
	}

	/**
     * 产生一个介于from与to之间的随机数
     *
     * @param from 最小值
     * @param to   最大值
     * @return 介于from与to之间的随机数
     */
    public static int randomInt(int from, int to) {
        // from > to yields 0, and from == to yields from. Otherwise the result is in [from, to),
        // e.g. (3, 7) gives 3 to 6, never 7.
        if (from>to) {
            from = 0;
        } else if (from == to) {
        	if (from == 0) {
        		return 0;
        	}
        } else {
        	from = from + new Random().nextInt(to-from);
        }
        return from;
    }
}
