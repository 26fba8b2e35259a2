/*
 * Serializable record for one box: its Integer type and status, a record code, a Long creation
 * time and the creator's code. Only the implicit no-arg constructor exists, so all fields start
 * null and are filled by setters. SysBoxVO carries one of these next to the box payloads.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

public class SysBox implements Serializable{
    private String id;
    /** 盒子类型 */
    private Integer sysBoxType;
    /** 纪录Code */
    private String boxCode;
    /** 创建时间 */
    private Long createDate;
    /** 盒子状态 */
    private Integer sysBoxStatus;
    /** 创建人code */
    private String userCode;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getSysBoxType() {
        return sysBoxType;
    }

    public void setSysBoxType(Integer sysBoxType) {
        this.sysBoxType = sysBoxType;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Integer getSysBoxStatus() {
        return sysBoxStatus;
    }

    public void setSysBoxStatus(Integer sysBoxStatus) {
        this.sysBoxStatus = sysBoxStatus;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
