/*
 * Stores locally, as a database row, a user's choice about showing the penalty-shootout rules. It
 * is write-only through setters here, and the save is done by the inherited Model methods.
 */
package com.lanmedex.bubble.bluehole.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

//用户选了"不再显示"点球大战规则(本地数据库)
@Table(name = "FootballRule")
public class FootballRule extends Model {
    /**
     * The key the row is looked up by, one per user.
     */
    @Column(name = "userCode")
    private String userCode;
    //是否显示规则
    @Column(name = "show")
    private boolean show;

    /**
     * Both values need to be set before saving; an unset show stays false.
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
