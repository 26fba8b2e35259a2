/*
 * Holds one gift the user received, with the sender's code, name and head image and the gift's
 * name, image, price and charm.
 */
package com.lanmedex.bubble.bluehole.entity;

//我收到的礼物
public class MyLiwuDetailVO {
    //送礼用户code
    private String fromUserCode;
    //送礼用户昵称
    private String nickName;
    //送礼用户头像
    private String headImg;
    //礼物名称
    private String giftName;
    //礼物图片
    private String giftUrl;
    //价格(积分)
    private Integer giftMoney;
    //魅力值
    private Integer giftMeili;
    //送礼时间(毫秒数)
    private String createDate;

    public String getFromUserCode() {
        return fromUserCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    /**
     * Boxed Integers, so either may be null.
     */
    public Integer getGiftMoney() {
        return giftMoney;
    }

    public Integer getGiftMeili() {
        return giftMeili;
    }

    /**
     * A millisecond count kept as a String, so it must be parsed before formatting as a date.
     */
    public String getCreateDate() {
        return createDate;
    }
}
