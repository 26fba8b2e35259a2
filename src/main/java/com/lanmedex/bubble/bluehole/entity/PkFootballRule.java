/*
 * Holds one player's penalty-shootout plan: a direction code for each of five shots and each of
 * five saves, plus the user type. Each round has its own field instead of an array, so code that
 * walks the rounds must call the getters in order from One to Five. Every value is a boxed
 * Integer, so a round left unset reads as null and must be checked before unboxing. Being
 * Serializable, the plan can be passed whole in an Intent or Bundle.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

//点球大战中一个用户的规则(5次射门和5次扑救的方向)
public class PkFootballRule implements Serializable {
    //用户类型
    private Integer userType;
    //第1次射门
    private Integer shotOneCode;
    //第2次射门
    private Integer shotTwoCode;
    //第3次射门
    private Integer shotThreeCode;
    //第4次射门
    private Integer shotFourCode;
    //第5次射门
    private Integer shotFiveCode;
    //第1次扑救
    private Integer keeperOneCode;
    //第2次扑救
    private Integer keeperTwoCode;
    //第3次扑救
    private Integer keeperThreeCode;
    //第4次扑救
    private Integer keeperFourCode;
    //第5次扑救
    private Integer keeperFiveCode;

    /**
     * The user type is a boxed code returned as it was received.
     */
    public Integer getUserType() {
        return userType;
    }

    /**
     * The first of the five shot codes; the other four follow the same pattern.
     */
    public Integer getShotOneCode() {
        return shotOneCode;
    }

    public Integer getShotTwoCode() {
        return shotTwoCode;
    }

    public Integer getShotThreeCode() {
        return shotThreeCode;
    }

    public Integer getShotFourCode() {
        return shotFourCode;
    }

    public Integer getShotFiveCode() {
        return shotFiveCode;
    }

    /**
     * The first of the five save codes, kept separately from the shot codes of the same round.
     */
    public Integer getKeeperOneCode() {
        return keeperOneCode;
    }

    public Integer getKeeperTwoCode() {
        return keeperTwoCode;
    }

    public Integer getKeeperThreeCode() {
        return keeperThreeCode;
    }

    public Integer getKeeperFourCode() {
        return keeperFourCode;
    }

    /**
     * The last save code, which completes the ten direction values a plan can hold.
     */
    public Integer getKeeperFiveCode() {
        return keeperFiveCode;
    }
}
