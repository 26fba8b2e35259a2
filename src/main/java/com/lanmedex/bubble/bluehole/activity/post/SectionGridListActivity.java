/*
 * Shows the topic screen: two grids of sections plus an image slider above them, all filled from
 * POST requests. onCreate sets the layout and calls initToolbar, which shows a blocking progress
 * dialog, requests the first page through addMoreData and requests the slider images through
 * initSlider. Touch-up events on the scroll view ask for the next page once the view nears the
 * bottom. The fields page, pageTotal and loadCount are shared with the response handler, which
 * uses them to decide whether to append, update or report that nothing more remains. Slider
 * cycling starts in two delayed steps, stops in onStop and resumes in onRestart.
 */
package com.lanmedex.bubble.bluehole.activity.post;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.adapter.SectionGridViewAdapter;
import com.lanmedex.bubble.bluehole.entity.ResultList;
import com.lanmedex.bubble.bluehole.entity.SectionVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.InnerGridView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class SectionGridListActivity extends BaseActionBarActivity implements BaseSliderView
        .OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {
    /**
     * Both lists are replaced by each successful list response; myList fills the upper grid and
     * list fills the lower one.
     */
    List<SectionVO> myList;
    List<SectionVO> list;
    public SweetAlertDialog pDialog;
    @ViewById
    InnerGridView my_like_section_list;
    @ViewById
    InnerGridView section_grid_view;
    @ViewById
    ImageView go_back_btn;
    @ViewById
    TextView my_like_empty;
    @ViewById
    TextView section_grid_empty;
    @ViewById
    TextView head_title;
    @ViewById
    RelativeLayout search_view;
    @ViewById
    RelativeLayout footer_view;
    @ViewById
    ScrollView grid_view_scroll;
    public SectionGridViewAdapter gridViewAdapter;
    public SectionGridViewAdapter myAdapter;
    View childView;
    /**
     * Zero-based page index; the request offset is page * pageSize, so page 2 with pageSize 6 asks
     * for start 12.
     */
    int page = 0;
    int pageSize = 6;
    /**
     * Set from the response's code value, and compared with page both before a new page is
     * requested and when a response arrives.
     */
    Integer pageTotal = 0;//总页数
    int lastY = 0;
    /**
     * Counts responses that arrive with page >= pageTotal; the end-of-list toast appears only when
     * this count reaches page, after which it is reset to 0.
     */
    int loadCount = 0;

    SliderLayout slider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound when the content view is set, so initToolbar, which touches the grids
        // and the dialog, must run after this line.
        setContentView(R.layout.activity_section_view);
        slider = (SliderLayout) findViewById(R.id.slider);
        initToolbar();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id
                .text_view_toolbar_title);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            //应用程序图标区域是否可点击
            getSupportActionBar().setHomeButtonEnabled(true);
            //应用程序图标左方显示一个返回箭头
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //设置不显示标题
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mToolbar.setNavigationIcon(R.mipmap
                    .audio_button_return_nomal);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBarTextView.setText("话题");
        // Not cancelable, so the screen stays blocked until a list response hides it; a slider
        // response alone never hides it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("请稍等...");
        pDialog.setCancelable(false);
        pDialog.show();
        // Each grid shows its empty text view while its adapter has no items.
        my_like_section_list.setEmptyView(my_like_empty);
        section_grid_view.setEmptyView(section_grid_empty);
        //初始化第一次加载
        addMoreData();

        // Runs independently of the list request, so the slider may be filled before or after the
        // grids.
        initSlider();
    }


    @Click(R.id.go_back_btn)
    void backClick() {
        finish();
    }

    @Click(R.id.search_view)
    void searchViewClick() {
        SectionSearchActivity_.intent(this).start();
    }

    @Touch(R.id.grid_view_scroll)
    boolean scrollViewTouch(View view, MotionEvent ev) {
        // Only finger lift is checked, so one lift past the threshold sends at most one request,
        // but each further lift past it sends another.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastY = grid_view_scroll.getScrollY();
            childView = grid_view_scroll.getChildAt(0);
            if (null != childView) {
                // load the next page once the visible bottom passes two thirds of the content
                if (childView.getMeasuredHeight() / 1.5 <= (grid_view_scroll.getScrollY() + grid_view_scroll.getHeight())) {
                    // Once page has gone beyond pageTotal it is pulled back to pageTotal and no
                    // request is sent; page can therefore reach pageTotal + 1 at most.
                    if (page > pageTotal) {
                        page = pageTotal;
                    } else {
                        footer_view.setVisibility(View.VISIBLE);
                        page++;
                        //加载更多数据
                        addMoreData();
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the ScrollView still scrolls and flings
        // normally.
        return false;
    }

    /**
     * 加载更多数据
     */
    private void addMoreData() {
        Map<String, Object> param = new HashMap<>();
        param.put("start", page * pageSize);
        param.put("number", pageSize);
        param.put("userCode", MyApplication.userCode);
        // TokenUtil turns the map into the request parameters; start, number and userCode are the
        // only values supplied here.
        RequestParams params = TokenUtil.getRequestParams(param);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/findSectionList.do", params, new BaseJsonHttpResponseHandler<ResultList<SectionVO, SectionVO>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResultList<SectionVO, SectionVO> res) {
                // Both success and failure hide the dialog and the loading footer before anything
                // else.
                pDialog.hide();
                footer_view.setVisibility(View.GONE);
                // When isSuccess is false, adapters, page and pageTotal are all left unchanged.
                if (res.isSuccess()) {
                    pageTotal = res.getCode();
                    myList = res.getOneList();
                    list = res.getTwoList();
                    if (myList.size() == 0) {
                        my_like_empty.setText("还没有关注的话题~~~");
                    }
                    // The first successful response creates both adapters; later responses pass
                    // their lists to the existing adapters.
                    if (myAdapter == null) {
                        myAdapter = new SectionGridViewAdapter(myList, SectionGridListActivity.this);
                        my_like_section_list.setAdapter(myAdapter);
                    } else {
                        myAdapter.add(myList);
                    }

                    if (list.size() == 0) {
                        section_grid_empty.setText("还没有推荐的话题~~~");
                    }
                    if (gridViewAdapter == null) {
                        gridViewAdapter = new SectionGridViewAdapter(list, SectionGridListActivity.this);
                        section_grid_view.setAdapter(gridViewAdapter);
                    } else {
                        // For the lower grid, page 0 passes the list to add, a page below
                        // pageTotal passes it to update, and a page at or past pageTotal only
                        // counts toward the end-of-list toast.
                        if (page == 0) {
                            gridViewAdapter.add(list);
                        } else {
                            // Example: with pageTotal 1 and page 1, loadCount goes from 0 to 1,
                            // equals page, so the toast appears and loadCount returns to 0.
                            if (page >= pageTotal) {
                                loadCount++;
                                if (loadCount == page) {
                                    ToastUtil.showCenterToast(SectionGridListActivity.this, "没有更多话题了");
                                    loadCount = 0;
                                }
                            } else {
                                gridViewAdapter.update(list);
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResultList<SectionVO, SectionVO> errorResponse) {
                footer_view.setVisibility(View.GONE);
                pDialog.hide();
                // Rolls back the increment made in scrollViewTouch, so the next touch-up asks for
                // the same page again.
                if (page > 0) {
                    page--;
                }
                ToastUtil.showCenterToast(SectionGridListActivity.this, "网络错误，请稍后再试");
            }

            @Override
            protected ResultList<SectionVO, SectionVO> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The TypeToken keeps the generic arguments of ResultList, which the erased class
                // alone could not give Gson.
                ResultList<SectionVO, SectionVO> resultList = GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<ResultList<SectionVO, SectionVO>>() {
                }.getType());
                return resultList;
            }
        });
    }

    private void initSlider() {
        Map<String, Object> param = new HashMap<>();
        param.put("userCode", MyApplication.userCode);
        RequestParams params = TokenUtil.getRequestParams(param);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/showSectionImg.do", params, new BaseJsonHttpResponseHandler<List<SectionVO>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<SectionVO> res) {
                // An empty list hides the slider completely instead of showing an empty pager.
                if (res.size() == 0) {
                    slider.setVisibility(View.GONE);
                } else {
                    initHeaderImg(res);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<SectionVO> errorResponse) {
                ToastUtil.showCenterToast(SectionGridListActivity.this, "网络错误，请稍后再试");
            }

            @Override
            protected List<SectionVO> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                List<SectionVO> list = GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<List<SectionVO>>() {
                }.getType());
                return list;
            }
        });
    }

    /**
     * AndroidAnnotations posts this call to the UI thread one second after it is made.
     */
    @UiThread(delay = 1000)
    void initHeaderImg(List<SectionVO> sectionList) {
        if (sectionList != null) {
            for (SectionVO sectionVO : sectionList) {
                TextSliderView textSliderView = new TextSliderView(this);
                String imgUrl = "http://pictures.example/" + sectionVO.getAdvertImgUrl();
                textSliderView
                        .description(sectionVO.getSectionName() + "—" + sectionVO.getProfile())
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
                // When the image loader already holds a disk-cached file for this URL, the slide
                // is given that file instead of the URL.
                if (ImageManager.getImageLoader().getDiskCache().get(imgUrl) != null) {
                    textSliderView
                            .image(ImageManager.getImageLoader().getDiskCache().get(imgUrl));
                } else {
                    textSliderView
                            .image(imgUrl);
                    // On a cache miss the URL is also handed to the image loader through a hidden
                    // view, so the fetch uses ImageManager.options.
                    createImageView(imgUrl);
                }
                //add your extra information
                Bundle bundle = new Bundle();
                // onSliderClick reads the section back from this bundle under the same "section"
                // key.
                bundle.putSerializable("section", sectionVO);
                textSliderView.bundle(bundle);
                slider.addSlider(textSliderView);
            }
            slider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Because of its own @UiThread delay, cycling starts 2.5 seconds after the slides are
            // added.
            laterShowHeadImg();
        }
    }

    @UiThread(delay = 2500)
    void laterShowHeadImg() {
        slider.setCustomAnimation(new DescriptionAnimation());
        slider.addOnPageChangeListener(this);
        // In this slider library the arguments are the initial delay and the cycle duration in
        // milliseconds, and the flag lets cycling resume after the user touches the slider.
        slider.startAutoCycle(3000, 6000, true);
    }

    /**
     * The ImageView is never added to a layout; it exists only as a target for the image loader's
     * displayImage call.
     */
    void createImageView(String url) {
        ImageView imageView = new ImageView(this);
        imageView.setVisibility(View.GONE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageManager.getImageLoader().displayImage(url, imageView, ImageManager.options);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_section_grid_list, menu);
        return true;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The bundle was filled in initHeaderImg, so the cast matches what was stored there.
        SectionVO sectionVO = (SectionVO) slider.getBundle().getSerializable("section");
        Intent intent = PostListActivity_.intent(this).get();
        Bundle bundle = new Bundle();
        bundle.putSerializable("section", sectionVO);
        // Id and name are added only when a section was found; the section entry and the "ok" flag
        // are always set.
        if (null != sectionVO) {
            bundle.putString("sectionId", sectionVO.getId());
            bundle.putString("sectionName", sectionVO.getSectionName());
        }
        bundle.putBoolean("ok", true);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the cycling that onStop paused when the screen left view.
        slider.startAutoCycle();
    }

    @Override
    protected void onStop() {
        // Stops cycling while the activity is hidden, before the superclass call.
        slider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stopping the slider here ends auto-cycling before the dialog is dismissed.
        onStop();
        // Dismissing, not just hiding, removes the dialog window before the activity is destroyed.
        pDialog.dismiss();
        super.onDestroy();
    }
}
