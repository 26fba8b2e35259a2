/*
 * Shows an advert box inside SysBoxMainActivity. init stores the box data and the host activity,
 * and initData fills the title, image and text once the views are bound. The two click handlers
 * either close the host activity or open the advert's link. advertBox is assigned only in
 * initData, so the link handler depends on it having run with a non-null vo.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.sysbox.SysBoxMainActivity;
import com.lanmedex.bubble.bluehole.entity.SysAdvertBox;
import com.lanmedex.bubble.bluehole.entity.SysBoxVO;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SysAdvertBoxFragment extends Fragment {
    SysBoxMainActivity activity;
    SysBoxVO vo;
    SysAdvertBox advertBox;

    public static SysAdvertBoxFragment_ init(SysBoxVO vo, SysBoxMainActivity activity) {
        SysAdvertBoxFragment_ fragment = new SysAdvertBoxFragment_();
        fragment.activity = activity;
        fragment.vo = vo;
        return fragment;
    }


    @ViewById
    ImageView close_icon;
    @ViewById
    TextView advert_title;
    @ViewById
    ImageView advert_img;

    @ViewById
    TextView advert_content;

    @ViewById
    LinearLayout advert_link;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_advert_box,container,false);
    }

    @AfterViews
    void initData() {
        if (vo != null) {
            advertBox = vo.getAdvertBox();
            advert_title.setText(advertBox.getAdvertTitle());
            // The stored image path is appended to a fixed host prefix, so it is expected to be a
            // relative path.
            ImageManager.getImageLoader().displayImage("http://img.files.example/" +advertBox.getAdvertImgUrl(),advert_img,ImageManager.options);
            advert_content.setText(advertBox.getAdvertContent());
        }
    }

    @Click(R.id.close_icon)
    void closeIconClick() {
        activity.finish();
    }

    @Click(R.id.advert_link)
    void advertLinkClick(){
        // Covers both a skipped initData (null vo) and an advert without a link. In either case
        // the tap is ignored.
        if (advertBox == null || advertBox.getAdvertLink() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(advertBox.getAdvertLink());
        intent.setData(content_url);
        startActivity(intent);
    }
}
