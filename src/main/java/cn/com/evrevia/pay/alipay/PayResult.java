/*
 * Splits the raw text on semicolons and keeps the braced value of each known key; a key that never
 * appears, or an empty input, leaves its field null.
 */
package cn.com.evrevia.pay.alipay;

import android.text.TextUtils;

/**
 * Parses the Alipay result text "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus=")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result=")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo=")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    /**
     * Takes the text between key={ and the last closing brace: for resultStatus={9000} the value
     * starts at index 14 and ends at 18, giving 9000. With no closing brace, the rest of the text
     * is returned.
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = content.lastIndexOf("}");
        return end < start ? content.substring(start) : content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
