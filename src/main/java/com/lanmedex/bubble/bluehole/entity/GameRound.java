/*
 * Holds one number-guessing round as the options chosen by the two players. Both sides have
 * setters, so a round can be filled in as each choice arrives.
 */
package com.lanmedex.bubble.bluehole.entity;

//猜数字的一个回合
public class GameRound {
    //我的选择
    private String playerMeOption;
    //对方的选择
    private String playerYouOption;

    public String getPlayerMeOption() {
        return playerMeOption;
    }

    /**
     * The two choices are set independently, so a round with only one side set is valid and the
     * missing side reads as null.
     */
    public void setPlayerMeOption(String playerMeOption) {
        this.playerMeOption = playerMeOption;
    }

    public String getPlayerYouOption() {
        return playerYouOption;
    }

    public void setPlayerYouOption(String playerYouOption) {
        this.playerYouOption = playerYouOption;
    }
}
