/*
 * Carries one picture as an id and an image path. It can travel in an Intent either parcelled or
 * serialized, since the screens pass lists of it both ways.
 */
package com.lanmedex.bubble.bluehole.activity.photo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

//一张照片(本地路径或网络地址); 在Intent里既作为Parcelable也作为Serializable传递
public class Photo extends Bean implements Parcelable, Serializable {

    //id为"add"时表示"添加照片"按钮
    public String id;
    //图片路径
    public String imgPath;

    public Photo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Swapping either side would put
     * the path into id.
     */
    protected Photo(Parcel in) {
        id = in.readString();
        imgPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imgPath);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
