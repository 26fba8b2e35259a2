/*
 * Shows topics in a ListView whose header holds a second list and an image slider; data comes from
 * two POST requests sent during init. Swiping down at the top reloads page 0, and swiping up at
 * the bottom asks for the next page. Both swipes go through findSectionList, which shares page
 * with the response handlers. The header slider is filled directly from the image response, and
 * its auto-cycle is stopped in onStop and resumed in onRestart.
 */
package com.lanmedex.bubble.bluehole.activity.post;

import android.support.v7.app.AppCompatActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.adapter.SectionAdapter;
import com.lanmedex.bubble.bluehole.entity.PostSection;
import com.lanmedex.bubble.bluehole.entity.ResultList;
import com.lanmedex.bubble.bluehole.entity.SectionVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.GsonUtil;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.InnerListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity
public class SectionListActivity extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener,
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {
    /**
     * Both stay null until the first successful list response assigns them.
     */
    List<SectionVO> myList;
    List<SectionVO> list;
    public SweetAlertDialog pDialog;
    @ViewById
    ListView section_list;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    @ViewById
    ImageView go_back_btn;
    @ViewById
    ImageView success_btn;
    @ViewById
    TextView head_title;
    InnerListView my_like_section_list;
    public SectionAdapter myAdapter;
    public SectionAdapter sectionAdapter;
    /**
     * Zero-based page index; the request offset is page * pageSize, so page 1 with pageSize 20
     * asks for start 20.
     */
    int page = 0;
    int pageSize = 20;
    SliderLayout slider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_list);
        init();
    }

    private void init() {

        // The dialog cannot be cancelled and stays up until a list response hides it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("请稍等...");
        pDialog.setCancelable(false);
        pDialog.show();

        head_title.setText("话题");
        success_btn.setVisibility(View.GONE);
        go_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // Inflated with the list as parent but not attached, so its layout parameters suit the
        // ListView; the list adds it as a header below.
        View headView = getLayoutInflater().inflate(R.layout.layout_section_list_header, section_list, false);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("headView", "click");
            }
        });
        // Both views are looked up in the header, not in the activity layout, because they live
        // only inside headView.
        my_like_section_list = (InnerListView) headView.findViewById(R.id.my_like_section_list);
        slider = (SliderLayout) headView.findViewById(R.id.slider);
        slider.setClickable(true);
        slider.requestFocus();
        initSlider();


        // The header is added before setAdapter, the order older ListView versions require.
        section_list.addHeaderView(headView);
        // Both adapters are created while myList and list are still null; responses later pass
        // their data through add or update.
        myAdapter = new SectionAdapter(myList, this);
        my_like_section_list.setAdapter(myAdapter);
        sectionAdapter = new SectionAdapter(list, this);
        section_list.setAdapter(sectionAdapter);
        findSectionList();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top resets page to 0 and reloads; a pull from the bottom moves to the
        // next page.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            // The spinner is shown explicitly here and cleared again in both response handlers.
            refreshLayout.setRefreshing(true);
            pDialog.show();
            page = 0;
            findSectionList();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            refreshLayout.setRefreshing(true);
            pDialog.show();
            page++;
            findSectionList();
        }
    }

    private void initSlider() {
        Map<String, Object> param = new HashMap<>();
        // Built from an empty map, so only what TokenUtil adds is sent; unlike the list request,
        // no userCode is included.
        RequestParams params = TokenUtil.getRequestParams(param);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/showSectionImg.do", params, new BaseJsonHttpResponseHandler<List<PostSection>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<PostSection> res) {
                // Passed straight on; initHeaderImg skips slide creation when the list is null but
                // still attaches its listeners.
                initHeaderImg(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<PostSection> errorResponse) {
                Toast.makeText(SectionListActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected List<PostSection> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The TypeToken keeps the element type of the list for Gson.
                List<PostSection> list = GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<List<PostSection>>() {
                }.getType());
                return list;
            }
        });
    }

    private void findSectionList() {
        // These parameters are put into RequestParams directly instead of going through TokenUtil.
        RequestParams params = new RequestParams();
        params.put("start", page * pageSize);
        params.put("number", pageSize);
        params.put("userCode", MyApplication.userCode);
        AsyncHttpUtil.getClient().post("http://203.0.113.10/box/web/findSectionList.do", params, new BaseJsonHttpResponseHandler<ResultList<SectionVO, SectionVO>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResultList<SectionVO, SectionVO> res) {
                // The spinner and the dialog are cleared first, whatever the result.
                refreshLayout.setRefreshing(false);
                pDialog.hide();
                if (res.isSuccess()) {
                    myList = res.getOneList();
                    list = res.getTwoList();
                    // Every successful response passes its first list to myAdapter.add, including
                    // reloads of page 0.
                    myAdapter.add(myList);
                    // Page 0 passes the second list to add, and any later page passes it to
                    // update.
                    if (page == 0) {
                        sectionAdapter.add(list);
                    } else {
                        sectionAdapter.update(list);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResultList<SectionVO, SectionVO> errorResponse) {
                refreshLayout.setRefreshing(false);
                pDialog.hide();
                // Undoes the page++ from a bottom swipe, so the next swipe asks for the same page
                // again.
                if (page > 0) {
                    page--;
                }
                Toast.makeText(SectionListActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected ResultList<SectionVO, SectionVO> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                ResultList<SectionVO, SectionVO> resultList = GsonUtil.getGson().fromJson(rawJsonData, new TypeToken<ResultList<SectionVO, SectionVO>>() {
                }.getType());
                return resultList;
            }
        });
    }

    private void initHeaderImg(List<PostSection> sectionList) {
        if (sectionList != null) {
            // Every slide's image URL is the fixed prefix plus the section's advert image path.
            for (PostSection sectionVO : sectionList) {
                TextSliderView textSliderView = new TextSliderView(this);
                textSliderView
                        .description(sectionVO.getSectionName() + "—" + sectionVO.getProfile())
                        .image("http://pictures.example/" + sectionVO.getAdvertImgUrl())
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop);
                slider.addSlider(textSliderView);
            }
            // Transformer, indicator and description animation are set only when slides were
            // added, and then cycling starts.
            slider.setPresetTransformer(SliderLayout.Transformer.RotateUp);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new DescriptionAnimation());
            slider.setDuration(4000);
            slider.startAutoCycle();
        }
        // These listeners are registered even when the image response was null.
        slider.addOnPageChangeListener(this);
        slider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("aaaa", "aaaa");
            }
        });
        // The listener is set on the outer list, whose first position is the header view.
        section_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("listView", "click---> " + id);
            }
        });
    }

    @Override
    protected void onStop() {
        // Stops the slider while the activity is hidden, before the superclass call.
        slider.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        // Restarts the cycling that onStop paused.
        super.onRestart();
        slider.startAutoCycle();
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
        // Slides are built here without setOnSliderClickListener, so this method receives no slide
        // clicks from them.
        Log.e("ds", "dsfds");
        Toast.makeText(this, "click", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before destruction removes its window from the activity.
        pDialog.dismiss();
        super.onDestroy();
    }
}
