/*
 * Pairs a UserPostVO with a list of String entries named oss. Both fields are package-private and
 * start null. Unlike its neighbours, this class does not implement Serializable.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.util.List;

public class PostUserInfo {
    UserPostVO postVO;
    List<String> oss;

    public UserPostVO getPostVO() {
        return postVO;
    }

    public void setPostVO(UserPostVO postVO) {
        this.postVO = postVO;
    }

    public List<String> getOss() {
        return oss;
    }

    public void setOss(List<String> oss) {
        this.oss = oss;
    }
}
