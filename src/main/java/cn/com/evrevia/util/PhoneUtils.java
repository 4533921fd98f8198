package cn.com.evrevia.util;

public class PhoneUtils {

    /**
     * 
     * @param number 待检测号码
     * @return <code>true</code> 手机号码; <code>false</code> 非手机号
     */
    public static boolean isMobileNumber(String number) {
        if (EmptyUtils.isEmpty(number)) {
            return false;
        } else {
            // The whole string must be 11 digits starting with 1; spaces, dashes or a leading +
            // fail.
            return number.matches("[1]\\d{10}");
        }
    }

}
