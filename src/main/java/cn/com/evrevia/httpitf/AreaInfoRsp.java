/*
 * Area-info response: fastjson fills a list of areas, each holding an id, a district name and a
 * type name.
 */
package cn.com.evrevia.httpitf;

import java.util.List;

public class AreaInfoRsp extends BaseRsp {
    public List<AreaInfo> info;

    public static class AreaInfo{
        public String ID;
        public String DistrictName;
        public String TypeName;
        @Override
        public String toString() {
            return "AreaInfo [ID=" + ID + ", DistrictName=" + DistrictName + ", TypeName="
                            + TypeName + "]";
        }
    }
}
