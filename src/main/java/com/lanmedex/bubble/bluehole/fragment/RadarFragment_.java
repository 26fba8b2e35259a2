/*
 * Binds RadarFragment's layout views and click handlers once its view exists, and makes four of
 * its UI steps run later on the main thread after fixed delays. During onCreate, init_ registers
 * this fragment with its own OnViewChangedNotifier. onCreateView caches the root view, and
 * findViewById searches only that root. onViewCreated then fires the notifier, which calls
 * onViewChanged. onViewChanged assigns the inherited view fields, attaches the click listeners and
 * finally calls initData. showImage, radarViewChangeState, showBox and finishDig each queue the
 * base implementation on a main-looper handler instead of running it at once.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.view.BaiduMapContainer;
import com.lanmedex.bubble.bluehole.view.RadarView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RadarFragment_
        extends RadarFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered during onCreate and is fired from onViewCreated to start view
     * binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from the base onCreateView. It is null before creation and after onDestroyView, so
     * findViewById returns null outside that window.
     */
    private View contentView_;
    /**
     * Bound to the main looper, so the delayed base calls run on the UI thread whichever thread
     * called the override.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current lets the registration in init_ attach to it. The previous
        // notifier is restored afterwards so that later registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * onViewChanged looks up every view through this method, so lookups resolve only inside this
     * fragment's own layout.
     */
    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that lookups made after the view is torn down return null rather than
        // views from a dead hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated, so code in that base method still sees unbound view
        // fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * A lookup returns null when the layout lacks that id, and each listener is attached only if
     * its view was found. The casts assume each id belongs to the named widget type.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        imgLargAvatar = ((CircleImageView) hasViews.findViewById(R.id.cimg_nearby_avatar_detail));
        sex = ((RadioGroup) hasViews.findViewById(R.id.sex));
        round = ((RadioGroup) hasViews.findViewById(R.id.round));
        txt_nearby_user_distance = ((TextView) hasViews.findViewById(R.id.txt_nearby_user_distance));
        radar_view = ((RadarView) hasViews.findViewById(R.id.radar_view));
        female = ((RadioButton) hasViews.findViewById(R.id.female));
        reload = ((ImageView) hasViews.findViewById(R.id.reload));
        no_filter_round = ((RadioButton) hasViews.findViewById(R.id.no_filter_round));
        search_view = ((RelativeLayout) hasViews.findViewById(R.id.search_view));
        near = ((RadioButton) hasViews.findViewById(R.id.near));
        viewDetail = ((LinearLayout) hasViews.findViewById(R.id.viewDetail));
        no_filter_sex = ((RadioButton) hasViews.findViewById(R.id.no_filter_sex));
        btn_index = ((ImageView) hasViews.findViewById(R.id.btn_index));
        viewRadar = ((RelativeLayout) hasViews.findViewById(R.id.viewRadar));
        txt_nearby_age = ((TextView) hasViews.findViewById(R.id.txt_nearby_age));
        filter_btn = ((ImageView) hasViews.findViewById(R.id.filter_btn));
        mapView = ((MapView) hasViews.findViewById(R.id.mapView));
        rada_line = ((ImageView) hasViews.findViewById(R.id.rada_line));
        male = ((RadioButton) hasViews.findViewById(R.id.male));
        img_near_icon = ((ImageView) hasViews.findViewById(R.id.img_near_icon));
        close_icon = ((ImageView) hasViews.findViewById(R.id.close_icon));
        map_view = ((BaiduMapContainer) hasViews.findViewById(R.id.map_view));
        same_city = ((RadioButton) hasViews.findViewById(R.id.same_city));

        if (close_icon != null) {
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadarFragment_.this.closeClick();
                }
            });
        }
        if (reload != null) {
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadarFragment_.this.reloadClick();
                }
            });
        }
        if (filter_btn != null) {
            filter_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadarFragment_.this.filterBtnClick();
                }
            });
        }
        if (btn_index != null) {
            btn_index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadarFragment_.this.indexClick();
                }
            });
        }
        // Called last, so initData can rely on every view field and click listener already being
        // in place.
        initData();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, RadarFragment> {

        /**
         * Builds the subclass rather than the base class, so the binding and delayed overrides
         * take effect, and it passes on the arguments collected by the builder.
         */
        @Override
        public RadarFragment build() {
            RadarFragment_ fragment_ = new RadarFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Returns at once and runs the base showImage 2500 ms later. If showBox and showImage are
     * called together, the box step runs at 1.5 s and the image at 2.5 s.
     */
    @Override
    public void showImage(final ImageView iv, final RelativeLayout.LayoutParams params) {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                RadarFragment_.super.showImage(iv, params);
            }

        }, 2500);
    }

    @Override
    public void radarViewChangeState(final boolean show) {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                RadarFragment_.super.radarViewChangeState(show);
            }
        }, 3500);
    }

    @Override
    public void showBox() {
        // Runs the base showBox 1500 ms later, which is the shortest of the four delays.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                RadarFragment_.super.showBox();
            }
        }, 1500);
    }

    @Override
    public void finishDig() {
        // Runs the base finishDig 9000 ms later. If showBox is called at the same moment, this
        // step comes 7.5 s after it.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                RadarFragment_.super.finishDig();
            }
        }, 9000);
    }

}
