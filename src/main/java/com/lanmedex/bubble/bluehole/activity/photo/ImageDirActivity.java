/*
 * Lets the user pick local pictures, grouped by the folder they sit in, and returns the picked set
 * to the caller. onCreate seeds the selection from the incoming list and wires the grid and
 * buttons. loadImages then queries the media store on a worker thread and hands the grouped lists
 * back to the UI thread, where showDir points the adapter at one folder. Tapping a cell toggles
 * that path in selected within the size limit, and the adapter redraws check marks by looking each
 * path up in selected. The preview screen can return a trimmed selection that replaces the current
 * one.
 */
package com.lanmedex.bubble.bluehole.activity.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 按文件夹选择本地图片, 最多 MyApplication.MAX_SIZE 张.
 * 传入和返回的都是 MyApplication.ARG_PHOTO_LIST / RES_PHOTO_LIST 下的 Photo 列表:
 * 传入的是已经选过的 (imgPath 为空的 "添加" 占位不算), 点 "完成" 返回现在选中的.
 */
public class ImageDirActivity extends AppCompatActivity {

    /**
     * Request code used to recognise the preview screen's answer in onActivityResult.
     */
    private static final int REQUEST_PREVIEW = 1;

    GridView dir_grid;
    TextView dir_ok, dir_choose, mToolBarTextView;

    //文件夹 (第 0 个是 "所有图片") 和每个文件夹里的图片路径, 下标对应
    List<Dir> dirs = new ArrayList<Dir>();
    /**
     * Index 0 is the all-pictures entry. Index i+1 holds the folder whose bucket id was the i-th
     * one met while loading. dirs and dirImages are replaced together, so their indices stay
     * aligned.
     */
    List<ArrayList<String>> dirImages = new ArrayList<ArrayList<String>>();
    //当前显示的图片
    ArrayList<String> images = new ArrayList<String>();
    //已选中的图片
    ArrayList<Photo> selected = new ArrayList<Photo>();

    ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dir);

        // Entries without an image path are dropped, so a placeholder in the caller's list never
        // counts toward the limit. For example, two photos plus a placeholder start the counter at
        // 2.
        ArrayList<Photo> list = (ArrayList<Photo>) getIntent().getSerializableExtra(MyApplication.ARG_PHOTO_LIST);
        if (list != null) {
            for (Photo p : list) {
                if (p.imgPath != null) {
                    selected.add(p);
                }
            }
        }

        initToolbar();
        dir_grid = (GridView) findViewById(R.id.dir_grid);
        dir_ok = (TextView) findViewById(R.id.dir_ok);
        dir_choose = (TextView) findViewById(R.id.dir_choose);
        adapter = new ImageAdapter();
        // images is still empty at this point, so the grid stays blank until loadImages publishes
        // its result.
        dir_grid.setAdapter(adapter);
        dir_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the folder currently shown, which is the same list the adapter
                // draws from.
                onClickImage(images.get(position));
            }
        });
        dir_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The list arrived as a serializable extra but is returned as a parcelable list.
                // Photo supports both.
                data.putParcelableArrayListExtra(MyApplication.RES_PHOTO_LIST, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        dir_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDir();
            }
        });
        findViewById(R.id.dir_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview();
            }
        });
        // Shows the seeded count before any image is loaded, e.g. 3/MAX_SIZE when three photos
        // were passed in.
        showCount();
        // Images appear asynchronously. Until they do, dirs is empty and chooseDir does nothing.
        loadImages();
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
        mToolBarTextView.setText("选择图片");
    }

    //查询手机里的图片, 按文件夹分组 (新的在前)
    private void loadImages() {
        // A plain thread keeps the media-store query off the UI thread. Results are built in local
        // lists and published only inside runOnUiThread, so the adapter never sees a half-filled
        // list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Dir> allDirs = new ArrayList<Dir>();
                final List<ArrayList<String>> allDirImages = new ArrayList<ArrayList<String>>();
                // Bucket ids in first-seen order. Because rows come newest first, the folder
                // holding the most recently modified picture follows the all-pictures entry.
                List<String> bucketIds = new ArrayList<String>();
                Dir all = new Dir();
                all.name = "所有图片";
                ArrayList<String> allImages = new ArrayList<String>();
                allDirs.add(all);
                allDirImages.add(allImages);

                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                                MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                        null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        String bucketId = cursor.getString(1);
                        // Rows without a file path are skipped entirely, so they appear neither in
                        // all pictures nor in any folder.
                        if (path == null) {
                            continue;
                        }
                        allImages.add(path);
                        // indexOf scans every bucket id seen so far, so grouping costs grow with
                        // rows times folders.
                        int index = bucketIds.indexOf(bucketId);
                        if (index < 0) {
                            Dir dir = new Dir();
                            // The folder name is taken from the first row of that bucket.
                            dir.name = cursor.getString(2);
                            bucketIds.add(bucketId);
                            allDirs.add(dir);
                            allDirImages.add(new ArrayList<String>());
                            index = bucketIds.size() - 1;
                        }
                        // The offset of one skips the all-pictures slot. For example, the first
                        // new bucket gets index 0 in bucketIds, and its pictures go to
                        // allDirImages.get(1).
                        allDirImages.get(index + 1).add(path);
                    }
                    cursor.close();
                }
                for (int i = 0; i < allDirs.size(); i++) {
                    // length is the count shown in the folder chooser, so a folder with 12
                    // pictures is listed as its name followed by (12).
                    allDirs.get(i).length = allDirImages.get(i).size();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dirs = allDirs;
                        dirImages = allDirImages;
                        // Each completed load opens on the all-pictures folder.
                        showDir(0);
                    }
                });
            }
        }).start();
    }

    private void showDir(int index) {
        images = dirImages.get(index);
        dir_choose.setText(dirs.get(index).name);
        adapter.notifyDataSetChanged();
    }

    //选择文件夹
    private void chooseDir() {
        // Before loading finishes dirs is still empty, so no chooser is shown.
        if (dirs.isEmpty()) {
            return;
        }
        String[] items = new String[dirs.size()];
        for (int i = 0; i < dirs.size(); i++) {
            items[i] = dirs.get(i).name + " (" + dirs.get(i).length + ")";
        }
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in items, and items was built in dirs order, so it
                        // is directly a dirs and dirImages index.
                        showDir(which);
                    }
                })
                .show();
    }

    /**
     * Matches by path string, so the same file seen in all pictures and in its own folder is one
     * selection. Returns -1 when the path is not selected.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (path.equals(selected.get(i).imgPath)) {
                return i;
            }
        }
        return -1;
    }

    private void onClickImage(String path) {
        int index = indexOfSelected(path);
        // An already selected image is deselected even when the limit has been reached. Only new
        // picks are refused at the limit.
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() >= MyApplication.MAX_SIZE) {
            ToastUtil.showCenterToast(this, "最多只能选择" + MyApplication.MAX_SIZE + "张图片");
            return;
        } else {
            Photo photo = new Photo();
            photo.imgPath = path;
            selected.add(photo);
        }
        showCount();
        // Refreshes the whole grid so the tapped cell's check mark follows the new selection.
        adapter.notifyDataSetChanged();
    }

    private void showCount() {
        dir_ok.setText("完成(" + selected.size() + "/" + MyApplication.MAX_SIZE + ")");
    }

    //预览已选的图片, 在预览里可以取消选中
    private void preview() {
        // An empty selection is not sent to the preview. The user gets a prompt instead.
        if (selected.isEmpty()) {
            ToastUtil.showCenterToast(this, "还没有选择图片");
            return;
        }
        Intent intent = new Intent(this, PreviewActivity.class);
        // Starts at the first selected photo. No addIndex is passed, because entries in selected
        // always carry a path and so none is a placeholder.
        intent.putExtra("position", 0);
        // Sent as a serializable extra because PreviewActivity reads it with getSerializableExtra.
        intent.putExtra(MyApplication.ARG_PHOTO_LIST, selected);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data replaces the selection. Leaving the preview any other way
        // keeps the current picks.
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            ArrayList<Photo> list = data.getParcelableArrayListExtra(MyApplication.RES_PHOTO_LIST);
            if (list != null) {
                // The returned list holds the photos still checked in the preview. For example, 4
                // sent with 1 unchecked gives 3 back, and the counter drops to 3.
                selected = list;
                showCount();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Draws whichever list images currently refers to. showDir swaps that reference and then
     * notifies the adapter.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are recycled through the ViewHolder tag, so both the picture and the check
            // mark are set again on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_dir, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.dir_item_image);
                holder.check = (ImageView) convertView.findViewById(R.id.dir_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = images.get(position);
            // Media-store paths are plain file paths, so the file scheme is added for the image
            // loader.
            ImageManager.imageLoader.displayImage("file://" + path, holder.image, ImageManager.photoOptions);
            // Each visible cell does a linear lookup against the selection to decide its check
            // mark.
            if (indexOfSelected(path) >= 0) {
                holder.check.setImageResource(R.mipmap.check_box_checked);
            } else {
                holder.check.setImageResource(R.mipmap.check_box__unchecked);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView image;
        ImageView check;
    }
}
