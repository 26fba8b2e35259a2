/*
 * Serializable luck box with four SysLuckContent cards in fixed slots one to four, a SysLuckDetail
 * with text and image, and a Long creation time. The cards are separate fields, not a list, so
 * code that walks them must name each slot. Any slot can be null, because nothing fills the slots
 * by default.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

public class SysLuckBox implements Serializable {
    private String id;
    /** 第一张卡 */
    private SysLuckContent sysLuckContentByLuckCodeOne;
    /** 第二张卡 */
    private SysLuckContent sysLuckContentByLuckCodeTwo;
    /** 第三张卡 */
    private SysLuckContent sysLuckContentByLuckCodeThree;
    /** 第四张卡 */
    private SysLuckContent sysLuckContentByLuckCodeFour;
    /** 注释 */
    private SysLuckDetail sysLuckDetail;
    /** 创建时间 */
    private Long createDate;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    /**
     * The accessors appear from slot four down to slot one, so the name, not the order in the
     * file, tells which card is meant.
     */
    public SysLuckContent getSysLuckContentByLuckCodeFour() {
        return sysLuckContentByLuckCodeFour;
    }
    public void setSysLuckContentByLuckCodeFour(SysLuckContent sysLuckContentByLuckCodeFour) {
        this.sysLuckContentByLuckCodeFour = sysLuckContentByLuckCodeFour;
    }
    /**
     * A single detail serves the whole box, not each card.
     */
    public SysLuckDetail getSysLuckDetail() {
        return sysLuckDetail;
    }
    public void setSysLuckDetail(SysLuckDetail sysLuckDetail) {
        this.sysLuckDetail = sysLuckDetail;
    }
    public SysLuckContent getSysLuckContentByLuckCodeThree() {
        return sysLuckContentByLuckCodeThree;
    }
    public void setSysLuckContentByLuckCodeThree(SysLuckContent sysLuckContentByLuckCodeThree) {
        this.sysLuckContentByLuckCodeThree = sysLuckContentByLuckCodeThree;
    }
    public SysLuckContent getSysLuckContentByLuckCodeTwo() {
        return sysLuckContentByLuckCodeTwo;
    }
    public void setSysLuckContentByLuckCodeTwo(SysLuckContent sysLuckContentByLuckCodeTwo) {
        this.sysLuckContentByLuckCodeTwo = sysLuckContentByLuckCodeTwo;
    }
    public SysLuckContent getSysLuckContentByLuckCodeOne() {
        return sysLuckContentByLuckCodeOne;
    }
    public void setSysLuckContentByLuckCodeOne(SysLuckContent sysLuckContentByLuckCodeOne) {
        this.sysLuckContentByLuckCodeOne = sysLuckContentByLuckCodeOne;
    }
    public Long getCreateDate() {
        return createDate;
    }
    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

}
