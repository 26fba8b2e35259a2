/*
 * Loads a box's image by the box code passed in the intent, lets the user place up to five text
 * labels on it, and on completion sends the label names and positions to the server and opens the
 * label display screen. A touch on the image records the press point in onTouch; the click that
 * follows opens a picker over the fixed choices, and a confirmed choice goes to addTag, which
 * draws a label at that point. Tapping a label opens a confirm dialog whose answer drives
 * removeTag. The label list, tagsCount and the container's children change together. The image
 * size read in onWindowFocusChanged turns label margins into fractions at save time.
 */
package com.lanmedex.bubble.bluehole.activity.nearby;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.TagInfoModel;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.ContentsUtils;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.customview.HGAlertDlg;
import com.lanmedex.bubble.bluehole.view.customview.HGTagPickerView;
import com.lanmedex.bubble.bluehole.view.customview.HGTipsDlg;
import com.lanmedex.bubble.bluehole.view.tagview.TagInfo;
import com.lanmedex.bubble.bluehole.view.tagview.TagView;
import com.lanmedex.bubble.bluehole.view.tagview.TagViewLeft;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.apache.http.Header;

@EActivity
public class NearFlagTagActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnTouchListener
        , TagView.TagViewListener, HGAlertDlg.HGAlertDlgClickListener
        , HGTagPickerView.HGTagPickerViewListener {
    private ImageView headLeft;
    private TextView headTitle;
    private TextView headRight;
    private FrameLayout tagsContainer;
    private View destView;
    private ImageView image;
    /**
     * Last ACTION_DOWN coordinates on the image, recorded by onTouch and used by addTag as the new
     * label's margins.
     */
    private float positionX = 0;
    private float positionY = 0;
    /**
     * The dialog and picker references double as open flags: each is non-null while shown, checked
     * before reopening, and cleared by its callback or by onBackPressed.
     */
    private HGAlertDlg dlg;
    private HGTagPickerView tagPickerView;
    private HGTipsDlg tipsDlg;
    /**
     * Labels currently on the image, kept in step with tagsCount and the views in tagsContainer;
     * goToEditFootprints reads positions from it.
     */
    private List<TagView> tagViews = new ArrayList<TagView>();
    String imagePath = "";

    public Bitmap bitmap;

    String image_url;
    String boxCode;

    /**
     * Measured size of the image, used to turn label margins into fractions.
     */
    private int width;
    private int height;

    private static final String boxCodeExter = "boxCode";

    private int tagsCount = 0;
    /**
     * Fixed choices offered by the label picker.
     */
    private List<String> base = Arrays.asList("时尚流", "小清新", "复古风","甜美风", "中性风", "作死", "这就是我", "清晨的宁静", "下午茶", "后会无期", "no zuo no die", "随心所欲");

    /**
     * Name chosen in the picker, read by addTag.
     */
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_flag_tag);

        // The progress dialog is created before the intent is read because loadBox shows it at
        // once.
        pDialog = getDialog(this);
        if (getIntent() != null) {
            boxCode = getIntent().getStringExtra(boxCodeExter);
            loadBox(boxCode);

        }
        getViews();
        initViews();
        setListeners();

    }

    protected void getViews() {
        headLeft = (ImageView) findViewById(R.id.tv_head_left);
        headTitle = (TextView)findViewById(R.id.tv_head_title);
        headRight = (TextView)findViewById(R.id.tv_head_right);
        headRight.setVisibility(View.VISIBLE);
        image = (ImageView) findViewById(R.id.image);
        tagsContainer = (FrameLayout) findViewById(R.id.tagsContainer);
    }

    protected void initViews() {
        headTitle.setText("添加标签");
        headRight.setText("完成");
    }

    protected void setListeners() {
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        image.setOnClickListener(this);
        image.setOnTouchListener(this);
    }
    /**
     *
     * 加载盒子内容
     */
    private void loadBox(String code) {
        // Shows the progress dialog; onSuccess and onFailure both hide it.
        pDialog.show();
        String URL = "http://203.0.113.1/box/boxdata/loadBoxInfo.do";
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("code", code);

        RequestParams pSet = TokenUtil.getRequestParams(paramMap);
        getClient().get(URL, pSet, new BaseJsonHttpResponseHandler<Result<BoxContent, Box>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxContent, Box> obj) {
                pDialog.hide();

                if (obj != null && obj.success) {
                    // Keeps the returned image path so goToEditFootprints can pass it on; the view
                    // loads it prefixed with the image host.
                    image_url = obj.getBzseObj().getImages();
                    ImageManager.imageLoader.displayImage("http://images.example/" + obj.getBzseObj().getImages(), image, ImageManager.options);

                } else {
                    CaoNiMeiToast.makeShortText("获取数据失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxContent, Box> errorResponse) {
                pDialog.hide();
                CaoNiMeiToast.makeShortText("获取数据失败");

            }

            @Override
            protected Result<BoxContent, Box> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return gson.fromJson(rawJsonData, new TypeToken<Result<BoxContent, Box>>() {
                }.getType());
            }
        });
    }

    /**
     *
     *保存标签名
     */
    private void saveBoxTag(String boxCode, String tagNames, String pointXs, String pointYs) {
        // Sends nothing unless a user base is present; the caller still goes on to open the next
        // screen.
        if (MyApplication.getUserBase() != null) {
            pDialog.show();
            String URL = "http://203.0.113.1/box/boxdata/saveBoxImageTags.do";
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("tagNames", tagNames);
            paramMap.put("pointXs", pointXs);
            paramMap.put("pointYs", pointYs);
            paramMap.put("boxCode", boxCode);
            paramMap.put("userCode", MyApplication.userCode);


            RequestParams pSet = TokenUtil.getRequestParams(paramMap);
            getClient().post(URL, pSet, new BaseJsonHttpResponseHandler<Result<BoxContent, Box>>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result<BoxContent, Box> obj) {
                    pDialog.hide();

                    if (obj != null && obj.success) {
                        CaoNiMeiToast.makeShortText("添加标签成功");

                    } else {
                        CaoNiMeiToast.makeShortText("获取数据失败");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxContent, Box> errorResponse) {
                    pDialog.hide();
                    CaoNiMeiToast.makeShortText("获取数据失败");

                }

                @Override
                protected Result<BoxContent, Box> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return gson.fromJson(rawJsonData, new TypeToken<Result<BoxContent, Box>>() {
                    }.getType());
                }
            });
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reads the image's measured size whenever window focus changes, by which point layout has
        // run; until then width and height stay 0.
        width = image.getMeasuredWidth();
        height = image.getMeasuredHeight();

    }

    @Override
    public void onDestroy() {
        // Recycles the bitmap if one was assigned and not yet recycled, before the superclass
        // teardown.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:

                // Tapping the image opens the picker unless five labels exist. At five, a tips
                // dialog appears if none is showing. The tap point was already stored by onTouch.
                if (tagsCount >= 5) {
                    if (!HGTipsDlg.hasDlg(this)) {
                        tipsDlg = HGTipsDlg.showDlg("最多添加5个标签~", this);
                    }
                } else {
                    if (tagPickerView == null) {
                        tagPickerView = HGTagPickerView.showDlg(base, this, this);
                    }
                }
                break;
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.tv_head_right:
               // Requires an account before saving. Otherwise it shows a prompt and opens the
               // login screen, leaving this screen and its labels in place.
               if (MyApplication.getUser_2().getAccount() != null) {
                   goToEditFootprints();
               } else {
                   ToastUtil.showCenterToast(NearFlagTagActivity.this, "请先登录后再操作");
                   LoginActivity_.intent(NearFlagTagActivity.this).start();
               }
                break;
            default:
                break;
        }
    }



    private void goToEditFootprints() {
        List<TagInfoModel> tagInfoModels = new ArrayList<TagInfoModel>();

        String tagNames = "";
        String pointXs = "";
        String pointYs = "";


        // For each label, divides its margins by the image size to get a fraction. For example,
        // leftMargin 270 on a 1080-wide image gives 0.25. Each value is appended with a trailing
        // comma, so two labels give names like "下午茶,作死,".
        for (TagView tagView : tagViews) {
            TagInfoModel tagInfoModel = new TagInfoModel();
            tagInfoModel.tag_name = tagView.getData().bname;

            tagInfoModel.x = (float) ((tagView.getData().leftMargin * 1.0f) / (width * 1.0f));
            tagInfoModel.y = (float) ((tagView.getData().topMargin * 1.0f) / (height * 1.0f));

            tagInfoModels.add(tagInfoModel);

            tagNames += tagInfoModel.tag_name + ",";
            pointXs += tagInfoModel.x + ",";
            pointYs += tagInfoModel.y + ",";
        }
        // Starts the save request, then hands the models and image path to ContentsUtils, opens
        // the tag display screen with the image URL and box code, and finishes this one without
        // waiting for the response.
        saveBoxTag(boxCode, tagNames, pointXs, pointYs);

        ContentsUtils.addTagInfos(tagInfoModels);
        ContentsUtils.path = imagePath;

        Intent intent = ActivityTagsShow_.intent(this).get();
        intent.putExtra("image_url", image_url);
        intent.putExtra("boxCode", boxCode);
        startActivity(intent);
        finish();
    }



    private void addTag() {
        // Counts the label before building it; removeTag undoes the count.
        tagsCount++;

        TagInfo tagInfo = new TagInfo();
        tagInfo.bid = 2L;
        tagInfo.bname = content;
        tagInfo.pic_x = 50;
        tagInfo.pic_y = 50;
        tagInfo.type = TagInfo.Type.CustomPoint;
        // Truncates the touch point to whole pixels, so 123.7 becomes 123. The same margins go
        // into the layout params, so the data read back at save time matches where the label is
        // drawn.
        tagInfo.leftMargin = (int) positionX;
        tagInfo.topMargin = (int) positionY;
        tagInfo.direct = TagInfo.Direction.Left;

        TagView tagView = new TagViewLeft(this, null);

        tagView.setData(tagInfo);
        tagView.setTagViewListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = tagInfo.leftMargin;
        params.topMargin = tagInfo.topMargin;
        tagViews.add(tagView);
        tagsContainer.addView(tagView, params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is recorded. Returning false leaves the event unconsumed, so the click
        // listener still fires and opens the picker with the fresh position.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                positionX = event.getX();
                positionY = event.getY();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onTagViewClicked(View v, TagInfo info) {
        // Remembers the tapped label for removeTag and asks for confirmation unless a confirm
        // dialog is already open.
        destView = v;
        if (dlg == null) {
            dlg = HGAlertDlg.showDlg("确定删除该标签?",
                    null, this, this);
        }
    }

    private void removeTag() {
        // Removes the label remembered by onTagViewClicked from both the list and the container,
        // keeping them in step with the count.
        tagsCount--;

        tagViews.remove(destView);
        tagsContainer.removeView(destView);
    }

    @Override
    public void onAlertDlgClicked(boolean confirm) {
        // Clears dlg whatever the answer, so a later label tap can open a new dialog.
        if (confirm) {
            removeTag();
        }
        dlg = null;
    }

    @Override
    public void onBackPressed() {
        // Back closes the open dialog first, checking tips, then confirm, then picker. It leaves
        // the screen only when none is open.
        if (tipsDlg != null) {
            HGTipsDlg.onBackPressed(this);
            tipsDlg = null;
        } else if (dlg != null) {
            HGAlertDlg.onBackPressed(this);
            dlg = null;
        } else if (tagPickerView != null) {
            tagPickerView.onBackPressed(this);
            tagPickerView = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTagPickerViewClicked(String bname, boolean confirm) {
        // Adds a label only on confirm. Clearing tagPickerView either way lets the next image tap
        // reopen the picker.
        if (confirm) {
            content = bname;
            addTag();
        }
        tagPickerView = null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_near_flag_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
