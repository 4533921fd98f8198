/*
 * Call-log backup listing: a count and records with id, call type, start time, duration, name and
 * number.
 */
package cn.com.evrevia.model.http;

import java.util.List;

/**
 * Does not extend BaseModel, so it has no return code or message fields.
 */
public class HttpCallLogBackupModel {

    public int count;
    public List<Info> info;

    public class Info {
        public int id;              // 记录的id
        public int type;            // 电话呼出类型
        public long date;           // 电话的开始时间
        public long duration;       // 电话的持续时间
        public String name;         // 联系人姓名
        public String number;       // 电话的号码
    }

}
