/*
 * Holds two lists of SomeGoodVO, shuizanwo and wozanshui, that travel together as one Serializable
 * result. Both start null, and the getters hand back the stored lists themselves.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 赠送赞扔出的结果
 */
public class ReslutSomeGoodVO implements Serializable{
    private List<SomeGoodVO> shuizanwo;
    private List<SomeGoodVO> wozanshui;

    public List<SomeGoodVO> getShuizanwo() {
        return shuizanwo;
    }

    public void setShuizanwo(List<SomeGoodVO> shuizanwo) {
        this.shuizanwo = shuizanwo;
    }

    public List<SomeGoodVO> getWozanshui() {
        return wozanshui;
    }

    public void setWozanshui(List<SomeGoodVO> wozanshui) {
        this.wozanshui = wozanshui;
    }
}
