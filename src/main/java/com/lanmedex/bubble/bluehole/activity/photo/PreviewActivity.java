/*
 * Shows a swipeable full-size preview of chosen local photos and lets the user uncheck some,
 * returning only those still checked. onCreate copies the incoming list, removes the add
 * placeholder and shifts the start position to match, then marks every photo as checked in a
 * parallel boolean array. The check button flips the current page's flag, and showPage redraws the
 * title and check mark. onBackPressed is reached from the back key, the toolbar arrow and the done
 * button, and it builds the result from the flags.
 */
package com.lanmedex.bubble.bluehole.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;

import java.util.ArrayList;

/**
 * 预览已选的本地图片, 可以取消选中.
 * 传入: MyApplication.ARG_PHOTO_LIST (Photo 列表), "position" (先显示哪一张),
 * "addIndex" ("添加" 占位在列表里的下标, 不显示; 没有占位时不传).
 * 返回: MyApplication.RES_PHOTO_LIST 下仍然选中的图片.
 */
public class PreviewActivity extends AppCompatActivity {

    ViewPager preview_pager;
    ImageView preview_check;
    TextView mToolBarTextView;

    ArrayList<Photo> photos = new ArrayList<Photo>();
    /**
     * Same length and order as photos after the placeholder is removed. checked[i] tells whether
     * photos.get(i) is kept.
     */
    boolean[] checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        // -1 means the caller passed no placeholder.
        int addIndex = intent.getIntExtra("addIndex", -1);
        ArrayList<Photo> list = (ArrayList<Photo>) intent.getSerializableExtra(MyApplication.ARG_PHOTO_LIST);
        if (list != null) {
            photos.addAll(list);
        }
        //去掉 "添加" 占位
        if (addIndex >= 0 && addIndex < photos.size()) {
            photos.remove(addIndex);
            // Pages after the removed placeholder move down by one. For example, with the
            // placeholder at 2, position 4 opens page 3 while position 1 stays 1.
            if (position > addIndex) {
                position--;
            }
        }
        // Sized after the removal so indices line up with photos. Every photo starts out checked.
        checked = new boolean[photos.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = true;
        }

        initToolbar();
        preview_pager = (ViewPager) findViewById(R.id.preview_pager);
        preview_check = (ImageView) findViewById(R.id.preview_check);
        preview_pager.setAdapter(new PreviewPagerAdapter());
        preview_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        preview_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = preview_pager.getCurrentItem();
                // With an empty list the current item is 0 and checked has length 0, so the click
                // does nothing.
                if (current < checked.length) {
                    checked[current] = !checked[current];
                    showPage(current);
                }
            }
        });
        findViewById(R.id.preview_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An out-of-range position is ignored and the pager stays on page 0.
        if (position >= 0 && position < photos.size()) {
            preview_pager.setCurrentItem(position);
        }
        // Drawn explicitly because no page-change event arrives when the start page is already 0.
        showPage(preview_pager.getCurrentItem());
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    //标题 "第几张/共几张" 和当前这张的选中状态
    private void showPage(int position) {
        // An empty list shows 0/0 and leaves the check image untouched, so the empty flag array is
        // never indexed.
        if (photos.isEmpty()) {
            mToolBarTextView.setText("0/0");
            return;
        }
        // Page numbers in the title start at 1, so position 0 of 5 photos shows 1/5.
        mToolBarTextView.setText((position + 1) + "/" + photos.size());
        if (checked[position]) {
            preview_check.setImageResource(R.mipmap.check_box_checked);
        } else {
            preview_check.setImageResource(R.mipmap.check_box__unchecked);
        }
    }

    @Override
    public void onBackPressed() {
        // The original order is kept. For example, photos A, B and C with B unchecked return A and
        // C.
        ArrayList<Photo> result = new ArrayList<Photo>();
        for (int i = 0; i < photos.size(); i++) {
            if (checked[i]) {
                result.add(photos.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(MyApplication.RES_PHOTO_LIST, result);
        // The result is set before super.onBackPressed finishes the activity, so each of the three
        // exits returns RESULT_OK with the list.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    class PreviewPagerAdapter extends PagerAdapter {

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
            ImageView imageView = new ImageView(PreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Every imgPath is treated as a local file path.
            ImageManager.imageLoader.displayImage("file://" + photos.get(position).imgPath, imageView, ImageManager.photoOptions);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
