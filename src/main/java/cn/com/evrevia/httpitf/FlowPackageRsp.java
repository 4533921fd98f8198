/*
 * Response model for the flow-package list: operator and province names plus a data list of
 * FlowPackageEntity. Each entry has a code, a numeric type, flow and province code, a float money
 * amount and discount fields kept as strings. Gson fills all of these by their SerializedName
 * keys, which match the field names.
 */
package cn.com.evrevia.httpitf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FlowPackageRsp extends BaseRsp {

    @SerializedName("data")
    public List<FlowPackageEntity> data;

    @SerializedName("operator")
    public String operator;

    @SerializedName("province")
    public String province;

    public static class FlowPackageEntity {
        @SerializedName("code")
        public String code;

        @SerializedName("type")
        public int type;

        @SerializedName("flow")
        public int flow;

        /**
         * money is a float, so a price such as 9.9 is held only approximately; discountsPrice
         * stays text and is never parsed here.
         */
        @SerializedName("money")
        public float money;

        @SerializedName("province")
        public String province;

        @SerializedName("provinceCode")
        public int provinceCode;

        @SerializedName("discountsPrice")
        public String discountsPrice;

        @SerializedName("discounts")
        public String discounts;

        @Override
        public String toString() {
            return "FlowPackageEntity{" +
                    "code='" + code + '\'' +
                    ", type=" + type +
                    ", flow=" + flow +
                    ", money=" + money +
                    ", province='" + province + '\'' +
                    ", provinceCode=" + provinceCode +
                    ", discountsPrice='" + discountsPrice + '\'' +
                    ", discounts='" + discounts + '\'' +
                    '}';
        }
    }
}
