/*
 * Backs the photo strip on the post editor, holding picked photos plus one "add" placeholder tile.
 * getView marks a Photo whose imgPath is null as the placeholder by setting its id to "add".
 * Tapping the placeholder opens the image directory picker for a result, and tapping a real photo
 * opens the preview with the current list. Deleting a photo makes sure a placeholder exists,
 * removes the photo and rebuilds the scroll view from this adapter.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.photo.ImageDirActivity;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.PreviewActivity;
import com.lanmedex.bubble.bluehole.activity.post.AddPostActivity;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.view.MyHorizontalScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HorizontalScrollViewAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    ArrayList<Photo> mDatas;
    AddPostActivity mContext;
    /**
     * Recomputed on each del call from the ids in the current list.
     */
    boolean isHasAdd = false;
    ImageLoader imageLoader;
    MyHorizontalScrollView mHorizontalScrollView;

    public HorizontalScrollViewAdapter(AddPostActivity context, ArrayList<Photo> mDatas, MyHorizontalScrollView mHorizontalScrollView) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.imageLoader = ImageLoader.getInstance();
        this.mHorizontalScrollView = mHorizontalScrollView;
    }

    /**
     * The incoming list is used directly when it has six or more items; shorter lists are copied
     * into the cleared existing list. For example, a 3-item list leaves mDatas as the same object
     * with 3 items.
     */
    public void add(ArrayList<Photo> list) {
        mDatas.clear();
        if (list.size() >= 6) {
            mDatas = list;
        } else {
            for (int i = 0; i < list.size(); i++) {
                mDatas.add(i, list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With 6 photos and no "add" item, a blank Photo is appended to make 7 and the chosen one is
     * removed, leaving 5 photos plus a placeholder. A placeholder is recognised only after getView
     * has set its id.
     */
    public void del(Photo photo){
        isHasAdd=false;
        for (Photo p : mDatas) {
            if (null != p.id&&p.id.equals("add")) {
                isHasAdd=true;
            }
        }
        if(!isHasAdd){
            mDatas.add(mDatas.size(),new Photo());
        }
        mDatas.remove(photo);
        notifyDataSetChanged();
        // The custom scroll view is rebuilt from the adapter, since it lays out its children from
        // the adapter data.
        mHorizontalScrollView.initDatas(this);
    }


    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Photo getItem(int position) {
        return mDatas == null ? null : (Photo) mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Photo photo = mDatas.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_index_gallery_item, parent,
                    false);
            viewHolder.mImg = (ImageView) convertView
                    .findViewById(R.id.id_index_gallery_item_image);
            viewHolder.delImg= (ImageView) convertView
                    .findViewById(R.id.item_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A Photo with no path is the placeholder; it gets its "add" id here and shows the add
        // image with no delete button.
        if (photo.imgPath == null) {
            photo.id = "add";
            viewHolder.mImg.setImageBitmap(BitmapUtil.readBitMap(mContext, R.mipmap.add_img));
            viewHolder.delImg.setVisibility(View.GONE);
        } else {
            // Real photos load from local storage through the file scheme.
            imageLoader.displayImage("file://"+photo.imgPath, viewHolder.mImg);
            viewHolder.delImg.setVisibility(View.VISIBLE);
            final Photo p=photo;
            viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    del(p);
                }
            });
        }
        // Every bind sets the listener again, because a recycled view may have belonged to the
        // other kind of tile.
        if(photo.id!=null&&photo.id.equals("add")){
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageDirActivity.class);
                    intent.putExtra("com.lanmedex.bubble.bluehole.PHOTO_LIST",mDatas);
                    // Request code 2 identifies the picker result in AddPostActivity.
                    mContext.startActivityForResult(intent, 2);
                }
            });
        }else {
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    intent.putExtra("position", position);
                    // Passes the index of the "add" item so the preview can tell it apart; if more
                    // than one exists, the last index wins.
                    for (int i = 0; i < mDatas.size(); i++) {
                        Photo p=mDatas.get(i);
                        if (null != p.id&&p.id.equals("add")) {
                            intent.putExtra("addIndex", i);
                        }
                    }
                    intent.putExtra("com.lanmedex.bubble.bluehole.PHOTO_LIST", mDatas);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mImg;
        ImageView delImg;
    }

}
