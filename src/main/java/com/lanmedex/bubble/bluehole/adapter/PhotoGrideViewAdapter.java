/*
 * Shows a user's photos in a grid for UserPhotoActivity. The constructor reads the still-null list
 * field, so the grid stays empty until setmDummyStrings supplies photos. Tapping a photo builds a
 * Photo list of every photo's full URL and opens WebImageActivity at the tapped position. When
 * type is 0, a long press shakes the image and opens a dialog that sets it as the background or
 * deletes it, both handled by the activity; each dialog exit clears the shake.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.WebImageActivity;
import com.lanmedex.bubble.bluehole.activity.user.UserPhotoActivity;
import com.lanmedex.bubble.bluehole.entity.UserPhoto;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class PhotoGrideViewAdapter extends BaseAdapter {
	/**
	 * Scratch fields reused by the click handler; photoList is rebuilt from the whole grid on
	 * every tap.
	 */
	Photo photo;
	ArrayList<Photo> photoList = new ArrayList<Photo>();
	private UserPhotoActivity mContext;
	private List<UserPhoto> mDummyStrings;
	/**
	 * Compared with 0 in getView; only then is the long-press menu attached.
	 */
	String type;

	public PhotoGrideViewAdapter(UserPhotoActivity context, String type) {
		mContext = context;
		mDummyStrings = getDummyStrings();
		this.type = type;
	}

	@Override
	public int getCount() {
		return mDummyStrings == null ? 0 : mDummyStrings.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check, so it is only valid once the list is set.
		return mDummyStrings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserPhoto obj = mDummyStrings.get(position);
		ViewHolder holder;
		if (convertView == null) {

			convertView = mContext.getLayoutInflater().inflate(
					R.layout.photo_grideview, parent, false);
			holder = new ViewHolder();
			holder.mImage = (ImageView) convertView.findViewById(R.id.photo_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each photo's stored path is appended to the image host URL and loaded with the photo
		// display options.
		ImageManager.imageLoader.displayImage(
				"http://img.host.example/" + obj.getPhotoImg(), holder.mImage,
				ImageManager.photoOptions);

		holder.mImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared first so repeated taps do not pile up duplicates; with 3 photos and
				// position 1 the viewer gets 3 entries and opens on the second.
				photoList.clear();
				for (int j = 0; j < mDummyStrings.size(); j++) {
					photo = new Photo();
					photo.imgPath = "http://img.host.example/"
							+ mDummyStrings.get(j).getPhotoImg();
					photoList.add(photo);
				}
				Intent intent = new Intent(mContext, WebImageActivity.class);
				intent.putExtra("position", position);
				intent.putParcelableArrayListExtra("photos", photoList);
				intent.putExtra("images", "true");
				mContext.startActivity(intent);
			}
		});
		if (type.equals("0")) {
			holder.mImage.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Animation shakeAnima = AnimationUtils.loadAnimation(
							mContext, R.anim.left_right_small);
					// setFillAfter keeps the shaken end state on screen until clearAnimation runs
					// on one of the dialog's exit paths.
					shakeAnima.setFillAfter(true);
					holder.mImage.startAnimation(shakeAnima);
					showDialog(obj.getPhotoImg(), holder.mImage);
					return true;
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView mImage;
	}

	public void setmDummyStrings(List<UserPhoto> mDummyStrings) {
		this.mDummyStrings = mDummyStrings;
	}

	public List<UserPhoto> getDummyStrings() {
		return mDummyStrings;
	}

	/**
	 * 图片操作选择框
	 */
	public void showDialog(final String photoImage, final ImageView imageView) {
		// The dialog is shown before setContentView replaces its window content, and the two
		// option rows are looked up in that new layout.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.user_photo_manager);
		LinearLayout showPhoto = (LinearLayout) window
				.findViewById(R.id.show_photo);
		LinearLayout deletePhoto = (LinearLayout) window
				.findViewById(R.id.delete_photo);
		showPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将图片设置为背景图
				dialog.dismiss();
				mContext.setBackGroundImg(photoImage);
				imageView.clearAnimation();
			}
		});

		deletePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 删除该图
				mContext.deletePhoto(photoImage);
				imageView.clearAnimation();
			}
		});
		// Back or an outside touch cancels without passing through the button handlers, so this
		// clears the shake for that path.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				imageView.clearAnimation();

			}
		});
	}
}
