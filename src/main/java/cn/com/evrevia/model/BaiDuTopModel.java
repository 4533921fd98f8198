/*
 * Models a ranked board that fastjson parses: board text fields plus a data object whose fifty
 * entries arrive under the JSON keys "1" to "50". After parsing, accessDataList must be called to
 * flatten those fifty fields into dataList in rank order, and until then dataList stays null. Each
 * entry holds a word, URLs, flags and a links object, whose three string arrays come from the keys
 * "4", "5" and "6".
 */
package cn.com.evrevia.model;

import cn.com.evrevia.util.ReflectUtil;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiDuTopModel {
    public String boardname;
    public String boarddesc;
    public String updatetime;
    public String boardurl;
    public BiDuTopData data;
    /**
     * Holds only the non-null ranks, in ascending order, so if there are gaps, position i need not
     * be rank i+1.
     */
    public List<BaiDuTopBean> dataList;
    /**
     * Rebuilds the list on each call by passing the field names "top1" to "top50" to
     * ReflectUtil.getFieldValue; if data only has "1" and "3", the list holds top1 then top3, and
     * a null data gives an empty list rather than null.
     */
    public void accessDataList() {
        dataList = new ArrayList<BaiDuTopModel.BaiDuTopBean>();
        // The bound of 50 matches the fifty topN fields in BiDuTopData, so adding ranks means
        // raising both.
        for (int i = 1; i <= 50; i++) {
            if (data != null) {
                try {
                    // A lookup or cast failure is printed and that rank is skipped; the loop goes
                    // on with the next one.
                    BaiDuTopBean temp = (BaiDuTopBean) ReflectUtil.getFieldValue(data, "top" + i);
                    if (temp != null)
                        dataList.add(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class BiDuTopData {
        @JSONField(name = "1")
        public BaiDuTopBean top1;
        @JSONField(name = "2")
        public BaiDuTopBean top2;
        @JSONField(name = "3")
        public BaiDuTopBean top3;
        @JSONField(name = "4")
        public BaiDuTopBean top4;
        @JSONField(name = "5")
        public BaiDuTopBean top5;
        @JSONField(name = "6")
        public BaiDuTopBean top6;
        @JSONField(name = "7")
        public BaiDuTopBean top7;
        @JSONField(name = "8")
        public BaiDuTopBean top8;
        @JSONField(name = "9")
        public BaiDuTopBean top9;
        @JSONField(name = "10")
        public BaiDuTopBean top10;
        @JSONField(name = "11")
        public BaiDuTopBean top11;
        @JSONField(name = "12")
        public BaiDuTopBean top12;
        @JSONField(name = "13")
        public BaiDuTopBean top13;
        @JSONField(name = "14")
        public BaiDuTopBean top14;
        @JSONField(name = "15")
        public BaiDuTopBean top15;
        @JSONField(name = "16")
        public BaiDuTopBean top16;
        @JSONField(name = "17")
        public BaiDuTopBean top17;
        @JSONField(name = "18")
        public BaiDuTopBean top18;
        @JSONField(name = "19")
        public BaiDuTopBean top19;
        @JSONField(name = "20")
        public BaiDuTopBean top20;
        @JSONField(name = "21")
        public BaiDuTopBean top21;
        @JSONField(name = "22")
        public BaiDuTopBean top22;
        @JSONField(name = "23")
        public BaiDuTopBean top23;
        @JSONField(name = "24")
        public BaiDuTopBean top24;
        @JSONField(name = "25")
        public BaiDuTopBean top25;
        @JSONField(name = "26")
        public BaiDuTopBean top26;
        @JSONField(name = "27")
        public BaiDuTopBean top27;
        @JSONField(name = "28")
        public BaiDuTopBean top28;
        @JSONField(name = "29")
        public BaiDuTopBean top29;
        @JSONField(name = "30")
        public BaiDuTopBean top30;
        @JSONField(name = "31")
        public BaiDuTopBean top31;
        @JSONField(name = "32")
        public BaiDuTopBean top32;
        @JSONField(name = "33")
        public BaiDuTopBean top33;
        @JSONField(name = "34")
        public BaiDuTopBean top34;
        @JSONField(name = "35")
        public BaiDuTopBean top35;
        @JSONField(name = "36")
        public BaiDuTopBean top36;
        @JSONField(name = "37")
        public BaiDuTopBean top37;
        @JSONField(name = "38")
        public BaiDuTopBean top38;
        @JSONField(name = "39")
        public BaiDuTopBean top39;
        @JSONField(name = "40")
        public BaiDuTopBean top40;
        @JSONField(name = "41")
        public BaiDuTopBean top41;
        @JSONField(name = "42")
        public BaiDuTopBean top42;
        @JSONField(name = "43")
        public BaiDuTopBean top43;
        @JSONField(name = "44")
        public BaiDuTopBean top44;
        @JSONField(name = "45")
        public BaiDuTopBean top45;
        @JSONField(name = "46")
        public BaiDuTopBean top46;
        @JSONField(name = "47")
        public BaiDuTopBean top47;
        @JSONField(name = "48")
        public BaiDuTopBean top48;
        @JSONField(name = "49")
        public BaiDuTopBean top49;
        @JSONField(name = "50")
        public BaiDuTopBean top50;
        @Override
        public String toString() {
            // Prints all fifty fields, and any that are absent print as "null".
            return "BiDuTopData [top1=" + top1 + ", top2=" + top2 + ", top3=" + top3 + ", top4=" + top4 + ", top5="
                    + top5 + ", top6=" + top6 + ", top7=" + top7 + ", top8=" + top8 + ", top9=" + top9 + ", top10="
                    + top10 + ", top11=" + top11 + ", top12=" + top12 + ", top13=" + top13 + ", top14=" + top14
                    + ", top15=" + top15 + ", top16=" + top16 + ", top17=" + top17 + ", top18=" + top18 + ", top19="
                    + top19 + ", top20=" + top20 + ", top21=" + top21 + ", top22=" + top22 + ", top23=" + top23
                    + ", top24=" + top24 + ", top25=" + top25 + ", top26=" + top26 + ", top27=" + top27 + ", top28="
                    + top28 + ", top29=" + top29 + ", top30=" + top30 + ", top31=" + top31 + ", top32=" + top32
                    + ", top33=" + top33 + ", top34=" + top34 + ", top35=" + top35 + ", top36=" + top36 + ", top37="
                    + top37 + ", top38=" + top38 + ", top39=" + top39 + ", top40=" + top40 + ", top41=" + top41
                    + ", top42=" + top42 + ", top43=" + top43 + ", top44=" + top44 + ", top45=" + top45 + ", top46="
                    + top46 + ", top47=" + top47 + ", top48=" + top48 + ", top49=" + top49 + ", top50=" + top50 + "]";
        }

    }

    public static class BaiDuTopLinks {
        /**
         * Only the JSON keys "4", "5" and "6" are mapped, onto news, video and image in that
         * order.
         */
        @JSONField(name = "4")
        public String[] news;
        @JSONField(name = "5")
        public String[] video;
        @JSONField(name = "6")
        public String[] image;

        @Override
        public String toString() {
            // Arrays.toString prints "null" for an array that is absent, so partial links still
            // print.
            return "BaiDuTopLinks [news=" + Arrays.toString(news) + ", video=" + Arrays.toString(video) + ", image="
                    + Arrays.toString(image) + "]";
        }

    }

    public static class BaiDuTopBean {
        public String change;
        public String detailurl;
        public String isnew;
        public String m_detailurl;
        public String srchs;
        public String word;
        /**
         * topIndex has no JSON name mapping and is left out of toString.
         */
        public int topIndex;
        public BaiDuTopLinks links;
        @Override
        public String toString() {
            return "BaiDuTopBean [change=" + change + ", detailurl=" + detailurl + ", isnew=" + isnew
                    + ", m_detailurl=" + m_detailurl + ", srchs=" + srchs + ", word=" + word + ", links=" + links + "]";
        }

    }
}
