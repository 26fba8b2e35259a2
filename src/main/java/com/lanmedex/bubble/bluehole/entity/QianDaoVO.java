/*
 * Serializable bean of Integer counters (todayNum, todayAll, day, award, jifen), a gift code and a
 * gift URL. It also holds a list of further QianDaoVO objects, so instances can nest: an outer
 * object can hold inner ones of the same shape, each with its own fields.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;
import java.util.List;

public class QianDaoVO implements Serializable{
    private Integer todayNum;
    private Integer todayAll;
    private Integer day;
    private Integer award;
    private String giftCode;
    private Integer jifen ;
    private String giftUrl;
    /**
     * This is a self-typed list, stored and returned by reference. Changing the list that getList
     * hands back changes this object's contents, and it starts null until setList runs.
     */
    private List<QianDaoVO> list;

    public List<QianDaoVO> getList() {
        return list;
    }

    public void setList(List<QianDaoVO> list) {
        this.list = list;
    }

    public Integer getTodayNum() {
        return todayNum;
    }

    public void setTodayNum(Integer todayNum) {
        this.todayNum = todayNum;
    }

    public Integer getTodayAll() {
        return todayAll;
    }

    public void setTodayAll(Integer todayAll) {
        this.todayAll = todayAll;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getAward() {
        return award;
    }

    public void setAward(Integer award) {
        this.award = award;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public Integer getJifen() {
        return jifen;
    }

    public void setJifen(Integer jifen) {
        this.jifen = jifen;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }
}
