/*
 * Lays out one ImageView and one TagViewLeft per model inside a custom ViewGroup. setImage and
 * setTagInfoModels change state and call requestLayout; onMeasure then sizes the view from the
 * width and the bitmap, and onLayout places the image over the whole area and each tag at its
 * fractional point. tagViews and tagInfoModels are parallel lists that onLayout pairs by index, so
 * they must keep the same order and length.
 */
package com.lanmedex.bubble.bluehole.view.tagview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmedex.bubble.bluehole.entity.TagInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture with its tags. Each tag's x and y are fractions of the picture's width and height
 * (as NearFlagTagActivity records them): a tag with x = 0.5, y = 0.25 has its top-left corner at
 * half the width and a quarter of the height. The picture fills the view; when the height is not
 * fixed by the layout it follows the picture's aspect ratio.
 */
public class TagsView extends ViewGroup {

    private ImageView imageView;
    private Bitmap bitmap;
    /**
     * Holds the models' order so that entry i positions tagViews entry i.
     */
    private final List<TagInfoModel> tagInfoModels = new ArrayList<TagInfoModel>();
    private final List<TagView> tagViews = new ArrayList<TagView>();

    public TagsView(Context context) {
        super(context);
        init(context);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        // FIT_XY stretches the bitmap to exactly the view's size, so a fraction of the view's
        // width or height is the same fraction of the picture, even when a fixed height distorts
        // it.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);
    }

    /**
     * The picture the tags sit on.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        requestLayout();
    }

    /**
     * Replaces the shown tags with these.
     */
    public void setTagInfoModels(List<TagInfoModel> models) {
        // Only the tag views are removed; imageView stays as the first child.
        for (TagView tagView : tagViews) {
            removeView(tagView);
        }
        tagViews.clear();
        tagInfoModels.clear();
        // Copies the entries into this view's own list, so later changes to the caller's list do
        // not shift the tags.
        tagInfoModels.addAll(models);
        for (TagInfoModel model : tagInfoModels) {
            TagInfo info = new TagInfo();
            info.bname = model.tag_name;
            info.direct = TagInfo.Direction.Left;
            TagView tagView = new TagViewLeft(getContext(), null);
            tagView.setData(info);
            tagViews.add(tagView);
            addView(tagView);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (bitmap != null && bitmap.getWidth() > 0) {
            // The product is taken as a long so a wide view times a tall bitmap cannot overflow
            // int. Example: width 1080 with an 800x600 bitmap gives 1080*600/800 = 810.
            height = (int) ((long) width * bitmap.getHeight() / bitmap.getWidth());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        } else {
            // With no bitmap, AT_MOST takes all the room offered and UNSPECIFIED gives height 0.
            height = heightMode == MeasureSpec.AT_MOST ? heightSize : 0;
        }
        imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Tags are measured with no limit so each takes its natural size, independent of the
        // picture's size.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (TagView tagView : tagViews) {
            tagView.measure(unspecified, unspecified);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        imageView.layout(0, 0, width, height);
        for (int i = 0; i < tagViews.size(); i++) {
            View tagView = tagViews.get(i);
            TagInfoModel model = tagInfoModels.get(i);
            // Example: width 1080 and x = 0.5 give left 540; height 810 and y = 0.25 give 202.5,
            // truncated to 202.
            int left = (int) (model.x * width);
            int top = (int) (model.y * height);
            tagView.layout(left, top, left + tagView.getMeasuredWidth(), top + tagView.getMeasuredHeight());
        }
    }
}
