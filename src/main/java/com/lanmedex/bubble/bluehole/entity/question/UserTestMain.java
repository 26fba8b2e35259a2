/*
 * Describes one test entry as a serializable bean: its id, typeId, testName, delFlag and
 * nameIndex. It has a no-argument constructor and a convenience constructor.
 */
package com.lanmedex.bubble.bluehole.entity.question;

import java.io.Serializable;

public class UserTestMain implements Serializable{
    private Integer id;
    private Integer typeId; //测试类型
    private String testName;
    private Integer delFlag; //删除标记
    private Integer nameIndex; //名称检索索引

    /**
     * Leaves every field null, so an object built this way is filled only through the setters.
     */
    public UserTestMain() {

    }

    /**
     * Sets every field except id, which stays null until setId is called, so a freshly built
     * object has no identity yet.
     */
    public UserTestMain(Integer typeId, String testName, Integer delFlag, Integer nameIndex) {
        this.typeId = typeId;
        this.testName = testName;
        this.delFlag = delFlag;
        this.nameIndex = nameIndex;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public Integer getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }

    public Integer getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(Integer nameIndex) {
        this.nameIndex = nameIndex;
    }
}
