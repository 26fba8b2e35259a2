/*
 * Shows a first-run guide as swipeable full-screen images, and reveals a start button only on the
 * last page; tapping it opens InitActivity_ and closes the guide. onCreate sets the layout first,
 * and only after that are guide_pager and guide_start injected and initPages called, so the views
 * are never touched before they exist. initPages builds every page up front into pages, and the
 * inner adapter and the page listener both read that one list.
 */
package com.lanmedex.bubble.bluehole.activity.welcome;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.init.InitActivity_;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 第一次启动时的引导页 (InitActivity 在没有保存账号且 first_time 为 true 时打开).
 * 最后一页的按钮回到 InitActivity, 由它做静默登录后进入主页.
 */
@EActivity
public class GuideActivity extends AppCompatActivity {

    @ViewById
    ViewPager guide_pager;
    @ViewById
    Button guide_start;

    //引导图片
    int[] images = {R.mipmap.yd_1, R.mipmap.yd_2};
    /**
     * Filled once by initPages, one ImageView per entry of images in the same order, and then
     * reused for the life of the activity; the adapter never creates views of its own.
     */
    List<View> pages = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @AfterViews
    void initPages() {
        // Every page is decoded and kept in memory at once, so each added image adds a full bitmap
        // to the activity's footprint.
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(BitmapUtil.readBitMap(this, images[i]));
            pages.add(imageView);
        }
        guide_pager.setAdapter(new GuidePagerAdapter());
        // onPageSelected is not fired for the page shown first, so the button's starting
        // visibility comes from the layout. With the two images here, pages.size() - 1 is 1:
        // swiping to page 1 shows the button and swiping back to page 0 hides it.
        guide_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //最后一页显示进入按钮
                if (position == pages.size() - 1) {
                    guide_start.setVisibility(View.VISIBLE);
                } else {
                    guide_start.setVisibility(View.GONE);
                }
            }
        });
    }

    @Click(R.id.guide_start)
    void onClickStart() {
        InitActivity_.intent(this).start();
        // Finishing keeps the guide off the back stack, so Back from InitActivity does not return
        // here.
        finish();
    }

    /**
     * Hands out the prebuilt views from pages; a page is its own key object.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            // The same view object is added each time its page comes back, which works only
            // because destroyItem detached it first; a view may have only one parent at a time.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
