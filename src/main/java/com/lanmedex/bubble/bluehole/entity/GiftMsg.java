/*
 * Stores locally the gift details that go with a gift message. A Msg points here through its
 * giftId, which matches giftMsgId, so both rows must use the same id string for the lookup to find
 * the gift. The name and image can be changed after creation.
 */
package com.lanmedex.bubble.bluehole.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

//收到的礼物消息(本地数据库)
@Table(name = "GiftMsg")
public class GiftMsg extends Model {
    //对应Msg的giftId
    @Column(name = "giftMsgId")
    private String giftMsgId;
    //礼物名称
    @Column(name = "giftName")
    private String giftName;
    //礼物图片
    @Column(name = "giftImg")
    private String giftImg;

    /**
     * The link key to Msg.giftId; without it the gift cannot be found from its message.
     */
    public void setGiftMsgId(String giftMsgId) {
        this.giftMsgId = giftMsgId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }
}
