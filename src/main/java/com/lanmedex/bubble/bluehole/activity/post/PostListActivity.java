/*
 * Shows the posts of one section in three swipeable pages, each a PostItemFragment_ built for
 * position 0, 1 or 2 with the section. Tab headers and the three underline layouts stay in step
 * both ways: a tab click moves the pager, a swipe updates the underlines, and tabIndex records the
 * page. The create button opens AddPostActivity with request code 1 when an account is set, or
 * sends the user to login otherwise. When that activity returns RESULT_OK, the fragment on the
 * current page receives the new post and its uploaded image names.
 */
package com.lanmedex.bubble.bluehole.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.entity.SectionVO;
import com.lanmedex.bubble.bluehole.entity.UserPost;
import com.lanmedex.bubble.bluehole.fragment.PostItemFragment;
import com.lanmedex.bubble.bluehole.fragment.PostItemFragment_;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PostListActivity extends BaseActionBarActivity implements View.OnClickListener {
	SectionVO section;
	/**
	 * Set, together with sectionName and section, only when the launching intent carries "ok";
	 * otherwise all three stay null.
	 */
	String sectionId;// 传过来的话题id

	/**
	 * Latest post handed back by AddPostActivity in onActivityResult.
	 */
	UserPost userPost;
	String sectionName;
	@ViewById
	ViewPager view_pager;
	@ViewById
	RelativeLayout line_one, line_two, line_three;
	/**
	 * Selected page: 0 for all_post, 1 for near_post, 2 for hot_post. It starts on the first page.
	 */
	private Integer tabIndex = 0;
	@ViewById
	ImageView go_back_btn;
	@ViewById
	Button create_post;

	@ViewById
	TextView all_post, near_post, hot_post, head_title;
	/**
	 * Kept as fields so that onActivityResult can call refreshFirstItem on the fragment that is
	 * showing.
	 */
	PostItemFragment_ allFragment, nearFragment, hotFragment;
	List<Fragment> voList;
	PostPageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_list);
		init();
	}

	private void initToolbar( String sectionName) {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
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
				PostListActivity.this.onBackPressed();
			}
		});
		mToolBarTextView.setText(sectionName);

	}

	void init() {

		Intent it = getIntent();

		if (it.hasExtra("ok")) {
			sectionId = it.getStringExtra("sectionId");
			sectionName = it.getStringExtra("sectionName");
			section = (SectionVO) it.getSerializableExtra("section");
		}
		// Called after the extras are read, so the title is the section name, or null when no "ok"
		// extra was passed.
		initToolbar(sectionName);

		getDialog(this);
		voList = new ArrayList<Fragment>();

		// Positions must match the order in which fragments are added to voList, because the pager
		// tags fragments by position.
		allFragment = findOrCreateFragment(0);
		nearFragment = findOrCreateFragment(1);
		hotFragment = findOrCreateFragment(2);
		voList.add(allFragment);
		voList.add(nearFragment);
		voList.add(hotFragment);

		adapter = new PostPageAdapter(getSupportFragmentManager(), voList);

		view_pager.setAdapter(adapter);
		view_pager.setCurrentItem(tabIndex);
		view_pager.addOnPageChangeListener(new MyOnPageChangeListener());
		create_post.setOnClickListener(this);

	}

	/**
	 * After recreation, the FragmentManager already holds the pager's fragments under the tag that
	 * FragmentPagerAdapter assigns, "android:switcher:<pager id>:<position>". Reusing them keeps
	 * these fields pointing at the fragments on screen. Otherwise a new fragment is made from the
	 * position and the section.
	 */
	private PostItemFragment_ findOrCreateFragment(int position) {
		Fragment restored = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + view_pager.getId() + ":" + position);
		if (restored instanceof PostItemFragment_) {
			return (PostItemFragment_) restored;
		}
		return PostItemFragment.newInstance(position, section);
	}

	/**
	 * Sets tabIndex, shows only its own underline and moves the pager; the page change listener
	 * then applies the same underline state.
	 */
	@Click(R.id.all_post)
	void allPostClick() {
		tabIndex = 0;
		line_one.setVisibility(View.VISIBLE);
		line_two.setVisibility(View.GONE);
		line_three.setVisibility(View.GONE);
		view_pager.setCurrentItem(tabIndex);
	}

	@Click(R.id.near_post)
	void nearPostClick() {
		tabIndex = 1;
		line_one.setVisibility(View.GONE);
		line_two.setVisibility(View.VISIBLE);
		line_three.setVisibility(View.GONE);
		view_pager.setCurrentItem(tabIndex);
	}

	@Click(R.id.hot_post)
	void hotPostClick() {
		tabIndex = 2;
		line_one.setVisibility(View.GONE);
		line_two.setVisibility(View.GONE);
		line_three.setVisibility(View.VISIBLE);
		view_pager.setCurrentItem(tabIndex);
	}

	/**
	 * Serves the fixed list of three fragments; a null list yields zero pages.
	 */
	private class PostPageAdapter extends FragmentPagerAdapter {
		List<Fragment> voList;

		public PostPageAdapter(FragmentManager fm, List<Fragment> voList) {
			super(fm);
			this.voList = voList;
		}

		@Override
		public int getCount() {
			return voList == null ? 0 : voList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return voList == null ? null : voList.get(position);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {

			// Mirrors the tab click handlers, so swiping and tapping leave the same underline
			// visible; indices outside 0 to 2 change nothing.
			switch (index) {
			case 0:
				tabIndex = 0;
				line_one.setVisibility(View.VISIBLE);
				line_two.setVisibility(View.GONE);
				line_three.setVisibility(View.GONE);
				break;
			case 1:
				tabIndex = 1;
				line_one.setVisibility(View.GONE);
				line_two.setVisibility(View.VISIBLE);
				line_three.setVisibility(View.GONE);

				break;

			case 2:
				tabIndex = 2;
				line_one.setVisibility(View.GONE);
				line_two.setVisibility(View.GONE);
				line_three.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.create_post:

			// A non-null account counts as logged in; request code 1 is the code that
			// onActivityResult checks.
			if (MyApplication.getUser_2().getAccount() != null) {
				Intent intent = AddPostActivity_.intent(this).get();
				intent.putExtra("section", section);
				startActivityForResult(intent, 1);
			} else {
				ToastUtil.showCenterToast(this, "请先登录再来发布话题吧");
				LoginActivity_.intent(this).start();
			}
			break;
		default:
			break;
		}

	}

	// 重新刷新第一项数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the create screen is handled, so backing out of it refreshes
		// nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.e("success", "run in onActivityResult");
			// localImages holds the JSON list of uploaded names and userPost holds the new post;
			// AddPostActivity puts both in its result.
			String jsonImages = data.getStringExtra("localImages");
			userPost = (UserPost) data.getSerializableExtra("userPost");
			// 根据当前选中的某个项，刷新
			switch (view_pager.getCurrentItem()) {
			case 0:
				allFragment.refreshFirstItem(jsonImages, userPost);
				break;
			case 1:
				nearFragment.refreshFirstItem(jsonImages, userPost);
				break;
			case 2:
				hotFragment.refreshFirstItem(jsonImages, userPost);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_box_good_list, menu);
		return true;
	}
}
