/*
 * Invitation-record response: a count, invitees with phone, pending money and time, a total in
 * yuan, and share texts held at the top level.
 */
package cn.com.evrevia.model.http;

import java.util.List;

/**
 * 邀请记录返回的实体类
 *
 * @see BaseModel
 */
public class InvitationModel extends BaseModel {

    public int count; // 总数
    public List<Info> info;
    /**
     * A string, not a number, so format or parse it before doing arithmetic.
     */
    public String totalmoney; //返回为元

    public String shareURL; // 分享的url
    public String shareSite;// 分享到哪
    public String shareText; // 分享的文案
    public String shareTitle; // 分享的标题
    public String shareImage; // 分享的图片

    public InvitationModel() {
    }

    /**
     * Inner class, so Info instances belong to an InvitationModel.
     */
    public class Info {

        public String phone; // 电话号码
        public String money; // 待收金额
        public String createtime; // 时间

        public Info() {
        }

        public Info(String phone, String money, String createtime) {
            super();
            this.phone = phone;
            this.money = money;
            this.createtime = createtime;
        }

    }

}
