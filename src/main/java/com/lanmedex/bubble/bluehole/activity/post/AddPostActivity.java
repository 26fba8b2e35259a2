/*
 * Lets a user write a post for a section, attach photos and publish it. onCreate reads the section
 * from the "section" extra, builds the progress dialog and seeds the horizontal photo strip with
 * one blank Photo. onActivityResult replaces the strip's data with the photos returned for request
 * code 2. The menu's send item calls clickSubmit, which passes each photo to FileUploadUtil,
 * collects the uploaded names in imageList and then calls postComment. postComment sends the text,
 * section id, optional location and image names to the server and, on success, hands the new post
 * back to the caller as the activity result.
 */
package com.lanmedex.bubble.bluehole.activity.post;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.adapter.HorizontalScrollViewAdapter;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.SectionVO;
import com.lanmedex.bubble.bluehole.entity.UserPost;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.FileUploadUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.PictureUtil;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;
import com.lanmedex.bubble.bluehole.util.StreamUtil;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.MyHorizontalScrollView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class AddPostActivity extends AppCompatActivity {
	@ViewById
	EditText post_content;
	@ViewById
	TextView section_name;

	@ViewById
	ImageView weibo, qq, what;
	@ViewById
	RelativeLayout choose_section;
	/**
	 * Progress dialog shown while photos upload and the post is sent; the user cannot cancel it,
	 * so every path that ends the attempt in clickSubmit and postComment hides it.
	 */
	SweetAlertDialog pDialog;
	/**
	 * 存放照片
	 */
	ArrayList<Photo> mDatas;
	/** 选中的图片 */
	ArrayList<Photo> list;
	/**
	 * Feeds mDatas to mHorizontalScrollView; onActivityResult pushes new data through mAdapter.add
	 * and then reinitialises the view with it.
	 */
	HorizontalScrollViewAdapter mAdapter;
	@ViewById(R.id.id_horizontalScrollView)
	MyHorizontalScrollView mHorizontalScrollView;

	/**
	 * Section the post belongs to, read from the "section" extra; postComment and the result
	 * intent read its id and name.
	 */
	SectionVO sectionVO;
	/**
	 * Names of the uploaded files under user_post/, in upload order; sent as a JSON array with the
	 * post, returned to the caller, and cleared on each failure so that a retry starts from an
	 * empty list.
	 */
	private List<String> imageList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_post);
		Intent it = getIntent();
		if (it.hasExtra("section")) {
			sectionVO = (SectionVO) it.getSerializableExtra("section");
			section_name.setText(sectionVO.getSectionName());
		}
		pDialog = new SweetAlertDialog(AddPostActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setTitleText("上传中...");
		pDialog.setCancelable(false);
		// 初始化滚动条数据
		if (mDatas == null) {
			mDatas = new ArrayList<>();
			Photo photo = new Photo();
			mDatas.add(photo);
		}
		mAdapter = new HorizontalScrollViewAdapter(this, mDatas, mHorizontalScrollView);
		mHorizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
			@Override
			public void onCurrentImgChanged(int position, View viewIndicator) {
			}
		});
		// 添加点击回调
		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
			}
		});
		// 设置滚动条初始化数据
		mHorizontalScrollView.initDatas(mAdapter);
		// Runs after setContentView so that findViewById can locate the toolbar views.
		initToolbar();
	}

	private void initToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
		setSupportActionBar(mToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			mToolbar.setNavigationIcon(R.mipmap.audio_button_return_nomal);
		}
		// Navigation taps go through onBackPressed, so leaving through the toolbar behaves like
		// the back key and sets no result.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddPostActivity.this.onBackPressed();
			}
		});
		mToolBarTextView.setText("发布新话题");

	}

	// 选择图片后返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 carries the picked photos under the PHOTO_LIST extra; a null intent
		// leaves the strip as it was.
		if (requestCode == 2 && data != null) {
			list = data.getParcelableArrayListExtra("com.lanmedex.bubble.bluehole.PHOTO_LIST");
			// 选中了图片，先把所有的数据都刷掉，然后再添加
			mDatas.clear();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Photo p = list.get(i);
					// Entries whose id is "add" are dropped so that only picked photos remain
					// before the trailing blank entry is appended.
					if (p.id != null && p.id.equals("add")) {
						list.remove(i);
					}
				}
				// 添加按钮
				if (list.size() < 6) {
					Photo end = new Photo();
					list.add(list.size(), end);
				}
				// mDatas now refers to the returned list itself, which clickSubmit later reads and
				// edits. The adapter receives it, the view is rebuilt, and the view is told the
				// current image changed.
				mDatas = list;
				mAdapter.add(mDatas);
				mHorizontalScrollView.initDatas(mAdapter);
				mHorizontalScrollView.notifyCurrentImgChanged();
			}

		}

	}

	/**
	 * Checks the text, then calls doUploadFile for each photo and afterwards postComment. Empty
	 * text refocuses the editor and shows a hint instead.
	 */
	private void clickSubmit() {
		// Because of trim(), text made only of spaces counts as empty.
		String content = post_content.getText().toString().trim();
		if (content.equals("")) {
			ToastUtil.showCenterToast(this, "请跟大家说两句吧！");
			post_content.setFocusable(true);
			post_content.setFocusableInTouchMode(true);
			post_content.requestFocus();
			post_content
					.findFocus();
		} else {
			// Only the first entry is checked for an imgPath, so a strip whose first entry has no
			// path is rejected with a hint.
			if (mDatas != null && !mDatas.isEmpty() && mDatas.get(0).imgPath != null) {
				try {
					pDialog.show();
					String fileName;
					ContentResolver resolver = getContentResolver();
					for (int j = 0; j < mDatas.size(); j++) {
						Photo p = mDatas.get(j);
						if (p.id != null && p.id.equals("add")) {
							mDatas.remove(j);
						} else {
							// Each upload gets a random UUID name under user_post/ with a .jpg
							// suffix. That name, not the local path, is what the server later
							// receives.
							fileName = "user_post/" + UUID.randomUUID() + ".jpg";
							String filePath = "file:///" + p.imgPath;
							// The local path becomes a file URI and goes through
							// PictureUtil.getSmallImagePath; the path it returns is the one read
							// and uploaded.
							filePath = PictureUtil.getSmallImagePath(resolver, Uri.parse(filePath));
							File file = new File(filePath);
							Uri newUri = Uri.fromFile(file);
							InputStream is = resolver.openInputStream(newUri);
							byte[] bs = StreamUtil.readStream(is);
							FileUploadUtil.doUploadFile(bs, fileName);
							imageList.add(fileName);
						}

					}
					// Reached only if the loop finishes without throwing, so imageList then holds
					// one name per uploaded photo.
					postComment(content);
				} catch (Exception e) {
					// Any exception while reading or uploading lands here. The dialog is hidden
					// and the partial name list is cleared, so the next submit does not send names
					// from this attempt.
					pDialog.hide();
					imageList.clear();
					ToastUtil.showCenterToast(this, "网络错误，请稍后再试");
					Log.e("aly error", e.toString());
				}
			} else {
				ToastUtil.showCenterToast(this, "至少上传个图片吧！");
			}
		}

	}

	/**
	 * Builds the form map, turns it into request parameters through TokenUtil.getRequestParams and
	 * posts it asynchronously. Gson parses the response into Result<String, UserPost>.
	 */
	private void postComment(final String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sectionId", sectionVO.getId());
		String longitude = PreferencesUtils.getSharePreStr(this, "longitude");
		String latitude = PreferencesUtils.getSharePreStr(this, "latitude");
		// Location is sent only when both coordinates are stored in preferences; if one is
		// missing, neither is sent.
		if (longitude != null && latitude != null) {
			map.put("longitude", longitude);
			map.put("latitude", latitude);
		}
		map.put("postContent", content);
		// All image names travel as one JSON-encoded string, e.g. ["user_post/<uuid>.jpg"] for a
		// single photo.
		map.put("images", GsonUtil.getGson().toJson(imageList));
		map.put("userCode", MyApplication.userCode);

		RequestParams params = TokenUtil.getRequestParams(map);
		AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/userPostCommit.do", params,
				new BaseJsonHttpResponseHandler<Result<String, UserPost>>() {

					@Override
					protected Result<String, UserPost> parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return GsonUtil.getGson().fromJson(rawJsonData,
								new TypeToken<Result<String, UserPost>>() {
								}.getType());
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							Result<String, UserPost> res) {
						pDialog.hide();
						// A parsed response whose success flag is false is treated like a network
						// error: the names are cleared and the activity stays open for another
						// try.
						if (res.success) {
							ToastUtil.showCenterToast(AddPostActivity.this, "发布话题成功");
							// This intent becomes the result for whichever activity started this
							// one for a result. PostListActivity reads userPost and localImages
							// from it to refresh its current page.
							Intent intent = PostListActivity_.intent(AddPostActivity.this).get();
							intent.putExtra("ok", true);
							intent.putExtra("userPost", res.getObj());// 放入新的对象
							intent.putExtra("section", sectionVO);
							intent.putExtra("sectionId", sectionVO.getId());
							intent.putExtra("sectionName", sectionVO.getSectionName());
							intent.putExtra("localImages", GsonUtil.getGson().toJson(imageList));
							AddPostActivity.this.setResult(RESULT_OK, intent);
							AddPostActivity.this.finish();
						} else {
							imageList.clear();
							ToastUtil.showCenterToast(AddPostActivity.this, "网络错误，请稍后再试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Result<String, UserPost> errorResponse) {
						pDialog.hide();
						imageList.clear();
						Toast.makeText(AddPostActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so that the dialog does not outlive the activity's
		// window.
		pDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_post, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The send item is the only action handled here; every item, including this one, still
		// falls through to the superclass.
		case R.id.success_btn:
			clickSubmit();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
