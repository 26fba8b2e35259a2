/*
 * Shows pictures full screen in a pager, loading them from web addresses or from local files, with
 * a page counter. A tap on any picture closes the screen. onCreate reads the photo list, the start
 * position and the images flag from the intent. The adapter uses that flag to decide whether to
 * add the file scheme.
 */
package com.lanmedex.bubble.bluehole.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import java.util.ArrayList;

/**
 * 全屏看图, 左右滑动切换, 点图片关闭.
 * 传入: "photos" (Photo 列表, imgPath 为图片地址), "position" (先显示哪一张, 默认 0),
 * "images" (true / "true": imgPath 是网络地址; 否则是本地文件路径).
 */
public class WebImageActivity extends AppCompatActivity {

    ViewPager web_image_pager;
    TextView web_image_index;

    ArrayList<Photo> photos = new ArrayList<Photo>();
    boolean isWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_image);

        Intent intent = getIntent();
        //调用方有的放 boolean true, 有的放字符串 "true"
        isWeb = intent.getExtras() != null && "true".equals(String.valueOf(intent.getExtras().get("images")));
        // Read as a serializable extra. A missing list leaves the pager empty.
        ArrayList<Photo> list = (ArrayList<Photo>) intent.getSerializableExtra("photos");
        if (list != null) {
            photos.addAll(list);
        }
        int position = intent.getIntExtra("position", 0);

        web_image_pager = (ViewPager) findViewById(R.id.web_image_pager);
        web_image_index = (TextView) findViewById(R.id.web_image_index);
        web_image_pager.setAdapter(new ImagePagerAdapter());
        web_image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An out-of-range start position is ignored and page 0 is shown.
        if (position >= 0 && position < photos.size()) {
            web_image_pager.setCurrentItem(position);
        }
        showIndex(web_image_pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // The counter is blank for one picture or none. Otherwise it is 1-based, so page index 2
        // of 5 shows 3/5.
        if (photos.size() > 1) {
            web_image_index.setText((position + 1) + "/" + photos.size());
        } else {
            web_image_index.setText("");
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(WebImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = photos.get(position).imgPath;
            // Web addresses are used as given. Local paths get the file scheme the image loader
            // expects.
            ImageManager.imageLoader.displayImage(isWeb ? path : "file://" + path, imageView, ImageManager.photoOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the picture closes the viewer.
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
