/*
 * Splash screen with three box images. They are made invisible at once, then each plays a
 * two-second drop-in animation starting one second after onCreate.
 */
package com.lanmedex.bubble.bluehole.activity.init;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanmedex.bubble.bluehole.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class WelcomeActivity extends AppCompatActivity {

    @ViewById
    ImageView box_1,box_2,box_3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // 把三个立体 图片 设置 透明
        YoYo.with(Techniques.FadeOut).duration(0).playOn(box_1);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(box_2);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(box_3);
        // 使用对箱子进行一些控制
        showBoxFloor(box_1);
        showBoxFloor(box_2);
        showBoxFloor(box_3);

    }

    /**
     * 显示立体箱子
     * @param _image
     */
    @UiThread(delay = 1000)
    void showBoxFloor(ImageView _image){
        YoYo.with(Techniques.DropOut).duration(2000).playOn(_image);
    }
}
