/*
 * Holds one item in the gift store, with its code, name, image, price in points and the charm it
 * adds. Being Serializable, it can travel whole in an Intent or Bundle.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

//礼物商店里的礼物
public class GiftStore implements Serializable {
    //礼物code
    private String giftCode;
    //礼物名称
    private String giftName;
    //礼物图片
    private String giftUrl;
    //价格(积分)
    private Integer giftMoney;
    //增加的魅力值
    private Integer giftMeili;

    public String getGiftCode() {
        return giftCode;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    /**
     * Price and charm are boxed Integers, so callers must handle null before using them in
     * arithmetic.
     */
    public Integer getGiftMoney() {
        return giftMoney;
    }

    public Integer getGiftMeili() {
        return giftMeili;
    }
}
