/*
 * Carries the data for one user's center view as a serializable set of fields, read and written
 * through plain accessors. It groups a UserBase, several Integer counters, an ExpVO, and lists of
 * PostSection, UserPhoto and GiftStore entries. No method computes or checks anything: each getter
 * returns the field as stored and each setter overwrites it. Callers can therefore fill the object
 * in any order, and any field left unset stays null.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the shape of the class.
 * Adding or removing a field changes that value, and instances serialized before the change then
 * fail to deserialize.
 */
public class UserCenterVO  implements Serializable {

    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly without going through the accessors.
     */
    String account;
    String postId;
    UserBase uBase;
    /**
     * The counters are boxed Integers, so an unset one is null and unboxing it into an int throws
     * a NullPointerException.
     */
    Integer dongtai;
    Integer caifu;
    Integer meili;

    Integer dianzanNum;
    Integer shifoudianzan;
    String post;
    ExpVO exp;

    Integer huatiNum;

    List<PostSection> sectionList;
    List<UserPhoto> photoList;
    List<GiftStore> storeList;
    /**
     * photoNum and giftNum are stored separately from photoList and storeList. Nothing here keeps
     * them equal to the list sizes, so whoever sets a list must also set its count.
     */
    Integer photoNum;
    Integer giftNum;

    Integer unreadMessages;
    Integer loginState; //用户登录信息


    public Integer getLoginState() {
        return loginState;
    }

    public void setLoginState(Integer loginState) {
        this.loginState = loginState;
    }

    public Integer getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(Integer unreadMessages) {
        this.unreadMessages = unreadMessages;
    }


    public String getPost() {
        return post;
    }
    public void setPost(String post) {
        this.post = post;
    }

    public ExpVO getExp() {
        return exp;
    }

    public void setExp(ExpVO exp) {
        this.exp = exp;
    }

    public List<PostSection> getSectionList() {
        return sectionList;
    }
    public void setSectionList(List<PostSection> sectionList) {
        this.sectionList = sectionList;
    }

    public Integer getHuatiNum() {
        return huatiNum;
    }

    public void setHuatiNum(Integer huatiNum) {
        this.huatiNum = huatiNum;
    }

    public Integer getShifoudianzan() {
        return shifoudianzan;
    }

    public void setShifoudianzan(Integer shifoudianzan) {
        this.shifoudianzan = shifoudianzan;
    }

    public Integer getDianzanNum() {
        return dianzanNum;
    }

    public void setDianzanNum(Integer dianzanNum) {
        this.dianzanNum = dianzanNum;
    }

    public Integer getMeili() {
        return meili;
    }
    public void setMeili(Integer meili) {
        this.meili = meili;
    }

    public Integer getCaifu() {
        return caifu;
    }

    public void setCaifu(Integer caifu) {
        this.caifu = caifu;
    }

    public Integer getDongtai() {
        return dongtai;
    }

    public void setDongtai(Integer dongtai) {
        this.dongtai = dongtai;
    }

    /**
     * The accessor names keep the lowercase u, so bean introspection reports the property as
     * uBase. Renaming the field or these accessors changes the property name that callers see.
     */
    public UserBase getuBase() {
        return uBase;
    }

    public void setuBase(UserBase uBase) {
        this.uBase = uBase;
    }

    public Integer getPhotoNum() {
        return photoNum;
    }
    public void setPhotoNum(Integer photoNum) {
        this.photoNum = photoNum;
    }
    public Integer getGiftNum() {
        return giftNum;
    }
    public void setGiftNum(Integer giftNum) {
        this.giftNum = giftNum;
    }

    public List<UserPhoto> getPhotoList() {
        return photoList;
    }

    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * later changes the caller makes to the list also show up here.
     */
    public void setPhotoList(List<UserPhoto> photoList) {
        this.photoList = photoList;
    }

    public List<GiftStore> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<GiftStore> storeList) {
        this.storeList = storeList;
    }

    public String getPostId() {
        return postId;
    }
    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
