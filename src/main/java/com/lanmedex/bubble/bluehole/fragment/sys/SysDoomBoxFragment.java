/*
 * Shows a penalty box by reusing the advert box layout and its view ids. It fills them with a
 * fixed title and link label, the detail image, the detail text and a red line stating the lost
 * score. Tapping the link opens the score detail screen, and the close icon finishes the host
 * activity. vo and activity must be set through init before the view is built.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.sysbox.SysBoxMainActivity;
import com.lanmedex.bubble.bluehole.activity.user.JifenDetailActivity_;
import com.lanmedex.bubble.bluehole.entity.SysBoxVO;
import com.lanmedex.bubble.bluehole.entity.SysDoomBox;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SysDoomBoxFragment extends Fragment {
    SysBoxMainActivity activity;
    SysBoxVO vo;
    SysDoomBox doomBox;

    public static SysDoomBoxFragment_ init(SysBoxVO vo, SysBoxMainActivity activity) {
        SysDoomBoxFragment_ fragment = new SysDoomBoxFragment_();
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

    @ViewById
    TextView link;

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
            doomBox = vo.getDoomBox();
            advert_title.setText("厄运箱...囧");
            link.setText("查看积分详情");
            ImageManager.getImageLoader().displayImage("http://img.files.example/" +doomBox.getSysDoomDetail().getDoomImgUrl(),advert_img,ImageManager.options);
            // For a doom score of 5 the line reads 本次损失积分5分, with the score placed between the two
            // fixed parts.
            String socreInfo="本次损失积分"+doomBox.getDoomScore()+"分";
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.red));
            SpannableStringBuilder sp = new SpannableStringBuilder(socreInfo);
            // The span covers the whole score line, from 0 to its length. EXCLUSIVE_EXCLUSIVE
            // keeps the span from growing onto text inserted at either edge.
            sp.setSpan(span,0, socreInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // setText followed by append keeps the detail text in the default colour, with two
            // line breaks before the red score line. Appending the SpannableStringBuilder carries
            // its span into the view.
            advert_content.setText(doomBox.getSysDoomDetail().getDoomContent()+"\n\n");
            advert_content.append(sp);
        }
    }

    @Click(R.id.close_icon)
    void closeIconClick() {
        activity.finish();
    }

    @Click(R.id.advert_link)
    void advertLinkClick(){
        // Reaches the host through getActivity rather than the stored activity field, and passes
        // the current user code as the userCode extra.
        Intent intent=JifenDetailActivity_.intent(getActivity()).get();
        intent.putExtra("userCode", MyApplication.userCode);
        getActivity().startActivity(intent);
    }
}
