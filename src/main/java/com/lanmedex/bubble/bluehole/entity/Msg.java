/*
 * Stores one chat message locally as a database row and is Serializable, so it can also be passed
 * between screens. The column names differ from the field names in case, for example ToUser for
 * toUser, and any query has to use the column names. The bak fields carry sender and receiver
 * details: NearMapSendsAdapter reads bak1 as the head image, bak3 as the name shown, bak4 as the
 * sender code and bak5 as the name after "@". giftId and questionId link a message to separate
 * rows holding gift or question details.
 */
package com.lanmedex.bubble.bluehole.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

//一条消息(本地数据库)
@Table(name = "Msg")
public class Msg extends Model implements Serializable {
    //发送方
    @Column(name = "FromUser")
    private String fromUser;
    //接收方
    @Column(name = "ToUser")
    private String toUser;
    //发送方昵称
    @Column(name = "FromName")
    private String fromName;
    //发送方头像
    @Column(name = "FromHead")
    private String fromHead;
    //内容
    @Column(name = "Content")
    private String content;
    //时间
    @Column(name = "Date")
    private String date;
    //消息类型
    @Column(name = "Type")
    private String type;
    //0 收到的 1 自己发的 9 系统通知 10 战绩通知
    @Column(name = "IsComing")
    private int isComing;
    //是否已读
    @Column(name = "IsReaded")
    private String isReaded;
    //消息id
    @Column(name = "MsgId")
    private int msgId;
    //对应的GiftMsg的giftMsgId
    @Column(name = "GiftId")
    private String giftId;
    //对应的QuestionMsg的questionMsgId
    @Column(name = "QuestionId")
    private String questionId;
    //发送方头像
    @Column(name = "Bak1")
    private String bak1;
    //发送方性别
    @Column(name = "Bak2")
    private String bak2;
    //发送方昵称
    @Column(name = "Bak3")
    private String bak3;
    //发送方code
    @Column(name = "Bak4")
    private String bak4;
    //接收方昵称
    @Column(name = "Bak5")
    private String bak5;
    //接收方头像
    @Column(name = "Bak6")
    private String bak6;

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromHead() {
        return fromHead;
    }

    public void setFromHead(String fromHead) {
        this.fromHead = fromHead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * isComing tells apart received (0), own (1), system notice (9) and match-result notice (10);
     * any other value falls into none of these groups.
     */
    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    /**
     * Read state is a String column with no getter, so it can only be queried through the
     * database.
     */
    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    /**
     * A primitive int, so a message stored without an id keeps the id 0.
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     * Matches GiftMsg.giftMsgId for gift messages; it stays null for other kinds of message.
     */
    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * A path, not a full URL: NearMapSendsAdapter prefixes a host to it, and a null path shows the
     * placeholder image instead.
     */
    public String getBak1() {
        return bak1;
    }

    public void setBak1(String bak1) {
        this.bak1 = bak1;
    }

    public void setBak2(String bak2) {
        this.bak2 = bak2;
    }

    public String getBak3() {
        return bak3;
    }

    public void setBak3(String bak3) {
        this.bak3 = bak3;
    }

    /**
     * NearMapSendsAdapter passes this code as the "userCode" extra when the head image is tapped,
     * to open the sender's page.
     */
    public String getBak4() {
        return bak4;
    }

    public void setBak4(String bak4) {
        this.bak4 = bak4;
    }

    /**
     * Used in the "@" prefix shown before the content, as "@" + bak5 + ":".
     */
    public String getBak5() {
        return bak5;
    }

    public void setBak5(String bak5) {
        this.bak5 = bak5;
    }

    public String getBak6() {
        return bak6;
    }

    public void setBak6(String bak6) {
        this.bak6 = bak6;
    }
}
