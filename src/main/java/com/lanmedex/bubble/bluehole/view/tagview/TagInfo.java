package com.lanmedex.bubble.bluehole.view.tagview;

/**
 * Data of one tag placed on a picture: its label, where it sits, and how it is drawn.
 */
public class TagInfo {
    /** Id of the label. */
    public long bid;
    /** Label text. */
    public String bname;
    /** Point on the picture, in percent of its width and height. */
    public int pic_x;
    public int pic_y;
    /** Where the tag view is placed in its container, in pixels from the left and top. */
    public int leftMargin;
    public int topMargin;
    /** Kind of point the tag marks. */
    public Type type;
    /** Side the dot is on (Left: dot on the left, label to its right). */
    public Direction direct;

    public enum Direction {
        Left
    }

    public enum Type {
        CustomPoint
    }
}
