/*
 * Extends HomeFragment so that its view fields are looked up and its click handlers attached once
 * the view exists, and so that a set of its display methods run on the main thread, several after
 * a fixed delay. onCreate registers this fragment with its own OnViewChangedNotifier, and
 * onCreateView keeps the root view that findViewById searches. onViewCreated then fires the
 * notifier, which calls onViewChanged to assign the fields, wire the listeners and finally call
 * initImage and initData. Each overridden display method posts a Runnable to a main-looper Handler
 * that calls the HomeFragment version, so callers on any thread return at once.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.BoxInfoVO;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.mina.HimiObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that collects the listener registered in init_ and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
     * posted it; all delayed calls share this one queue and run in order of their due time.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Root view returned by the parent's onCreateView; null before that and again after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the one it
        // replaces, so the registration in init_ lands on onViewChangedNotifier_; the previous
        // notifier is put back afterwards so registrations made elsewhere are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the listener is registered before the parent's own
        // creation code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view to search, so lookups
        // return null instead of throwing; onViewChanged null-checks what it finds before
        // attaching listeners.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so findViewById, and through it onViewChanged, searches the parent's inflated
        // layout; a null from the parent makes every lookup return null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent tears down its view, so lookups made from then on return null
        // rather than stale views.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Registers this fragment with whichever notifier is current, which onCreate has just set to
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, so the parent's onViewCreated code runs before any view field here is
        // assigned; the notification below then calls onViewChanged on this same fragment.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each call starts a fresh builder with its own arguments bundle.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the widget type of the field in HomeFragment; a view of another
        // type under that id throws ClassCastException here, and an id missing from the layout
        // leaves the field null.
        box_6_3 = ((ImageView) hasViews.findViewById(R.id.box_6_3));
        box_2 = ((ImageView) hasViews.findViewById(R.id.box_2));
        optionList = ((LinearLayout) hasViews.findViewById(R.id.optionList));
        box_4_2 = ((ImageView) hasViews.findViewById(R.id.box_4_2));
        box_5_7 = ((ImageView) hasViews.findViewById(R.id.box_5_7));
        option3 = ((Button) hasViews.findViewById(R.id.option3));
        box_5 = ((ImageView) hasViews.findViewById(R.id.box_5));
        box_2_1 = ((ImageView) hasViews.findViewById(R.id.box_2_1));
        football_pk_background = ((ImageView) hasViews.findViewById(R.id.football_pk_background));
        box_6_2 = ((ImageView) hasViews.findViewById(R.id.box_6_2));
        home_drop_sun = ((ImageView) hasViews.findViewById(R.id.home_drop_sun));
        show_box_content = ((CardView) hasViews.findViewById(R.id.show_box_content));
        box_3_9 = ((ImageView) hasViews.findViewById(R.id.box_3_9));
        box_6_8 = ((ImageView) hasViews.findViewById(R.id.box_6_8));
        message_show_layout = ((ScrollView) hasViews.findViewById(R.id.message_show_layout));
        dianqiu_headImage = ((CircleImageView) hasViews.findViewById(R.id.dianqiu_headImage));
        message_image = ((ImageView) hasViews.findViewById(R.id.message_image));
        box_timer = ((TextView) hasViews.findViewById(R.id.box_timer));
        box_6_5 = ((ImageView) hasViews.findViewById(R.id.box_6_5));
        show_img_view = ((FrameLayout) hasViews.findViewById(R.id.show_img_view));
        box_3_4 = ((ImageView) hasViews.findViewById(R.id.box_3_4));
        num_pk_background = ((ImageView) hasViews.findViewById(R.id.num_pk_background));
        number_pk_point = ((TextView) hasViews.findViewById(R.id.number_pk_point));
        box_5_6 = ((ImageView) hasViews.findViewById(R.id.box_5_6));
        sun_smile = ((ImageView) hasViews.findViewById(R.id.sun_smile));
        box_3_3 = ((ImageView) hasViews.findViewById(R.id.box_3_3));
        option2 = ((Button) hasViews.findViewById(R.id.option2));
        box_6_6 = ((ImageView) hasViews.findViewById(R.id.box_6_6));
        box_2_5 = ((ImageView) hasViews.findViewById(R.id.box_2_5));
        sky = ((ImageView) hasViews.findViewById(R.id.sky));
        user_sex = ((ImageView) hasViews.findViewById(R.id.user_sex));
        box_3_8 = ((ImageView) hasViews.findViewById(R.id.box_3_8));
        box_2_4 = ((ImageView) hasViews.findViewById(R.id.box_2_4));
        layout_box_hasNum = ((LinearLayout) hasViews.findViewById(R.id.layout_box_hasNum));
        box_user_name = ((TextView) hasViews.findViewById(R.id.box_user_name));
        box_3_2 = ((ImageView) hasViews.findViewById(R.id.box_3_2));
        reply_box_btn = ((RelativeLayout) hasViews.findViewById(R.id.reply_box_btn));
        box_4 = ((ImageView) hasViews.findViewById(R.id.box_4));
        show_number_box_content = ((FrameLayout) hasViews.findViewById(R.id.show_number_box_content));
        box_5_3 = ((ImageView) hasViews.findViewById(R.id.box_5_3));
        sun = ((ImageView) hasViews.findViewById(R.id.sun));
        box_5_2 = ((ImageView) hasViews.findViewById(R.id.box_5_2));
        box_2_3 = ((ImageView) hasViews.findViewById(R.id.box_2_3));
        show_football_score = ((TextView) hasViews.findViewById(R.id.show_football_score));
        box_3 = ((ImageView) hasViews.findViewById(R.id.box_3));
        box_2_6 = ((ImageView) hasViews.findViewById(R.id.box_2_6));
        start = ((ImageView) hasViews.findViewById(R.id.start));
        more_img_text = ((TextView) hasViews.findViewById(R.id.more_img_text));
        number_pk_heard = ((CircleImageView) hasViews.findViewById(R.id.number_pk_heard));
        show_football_box_content = ((FrameLayout) hasViews.findViewById(R.id.show_football_box_content));
        box_2_8 = ((ImageView) hasViews.findViewById(R.id.box_2_8));
        box_typeName = ((TextView) hasViews.findViewById(R.id.box_typeName));
        option1 = ((Button) hasViews.findViewById(R.id.option1));
        layout_box_timer = ((LinearLayout) hasViews.findViewById(R.id.layout_box_timer));
        box_6_4 = ((ImageView) hasViews.findViewById(R.id.box_6_4));
        home_drop_grass = ((ImageView) hasViews.findViewById(R.id.home_drop_grass));
        box_4_1 = ((ImageView) hasViews.findViewById(R.id.box_4_1));
        box_hasNum = ((TextView) hasViews.findViewById(R.id.box_hasNum));
        city_name = ((TextView) hasViews.findViewById(R.id.city_name));
        box_5_1 = ((ImageView) hasViews.findViewById(R.id.box_5_1));
        box_3_7 = ((ImageView) hasViews.findViewById(R.id.box_3_7));
        box_4_4 = ((ImageView) hasViews.findViewById(R.id.box_4_4));
        box_1 = ((ImageView) hasViews.findViewById(R.id.box_1));
        box_6_7 = ((ImageView) hasViews.findViewById(R.id.box_6_7));
        box_5_4 = ((ImageView) hasViews.findViewById(R.id.box_5_4));
        drop_box_btn = ((RelativeLayout) hasViews.findViewById(R.id.drop_box_btn));
        box_4_5 = ((ImageView) hasViews.findViewById(R.id.box_4_5));
        box_2_7 = ((ImageView) hasViews.findViewById(R.id.box_2_7));
        shop_logo_image = ((CircleImageView) hasViews.findViewById(R.id.shop_logo_image));
        box_5_5 = ((ImageView) hasViews.findViewById(R.id.box_5_5));
        box_3_6 = ((ImageView) hasViews.findViewById(R.id.box_3_6));
        box_3_5 = ((ImageView) hasViews.findViewById(R.id.box_3_5));
        box_4_3 = ((ImageView) hasViews.findViewById(R.id.box_4_3));
        box_3_1 = ((ImageView) hasViews.findViewById(R.id.box_3_1));
        box_2_2 = ((ImageView) hasViews.findViewById(R.id.box_2_2));
        message_view = ((EditText) hasViews.findViewById(R.id.message_view));
        box_6_1 = ((ImageView) hasViews.findViewById(R.id.box_6_1));
        user_sex_layout = ((LinearLayout) hasViews.findViewById(R.id.user_sex_layout));
        user_age = ((TextView) hasViews.findViewById(R.id.user_age));
        show_message_view = ((TextView) hasViews.findViewById(R.id.show_message_view));
        home_box_drap_layout = ((RelativeLayout) hasViews.findViewById(R.id.home_box_drap_layout));
        sky_layout = ((RelativeLayout) hasViews.findViewById(R.id.sky_layout));
        {
            // Views with no field in HomeFragment are looked up in a local block only to attach a
            // listener; a layout lacking the id simply gets no listener.
            View view = hasViews.findViewById(R.id.number_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // HomeFragment_.this reaches the fragment from inside the anonymous
                        // listener, whose own this is the listener.
                        HomeFragment_.this.onCloseNumberBoxClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.go_pk_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onGoToNumberPkClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.drop_football_box_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onDropFootballBoxClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_send_msg);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickSendMsg();
                    }

                }
                );
            }
        }
        // Reuses the field assigned above instead of a second lookup; sun_smile, start, sky and
        // shop_logo_image are handled the same way.
        if (drop_box_btn!= null) {
            drop_box_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onDropBoxClick();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.send_message);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickSend();
                    }

                }
                );
            }
        }
        if (sun_smile!= null) {
            sun_smile.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClickSmile();
                }

            }
            );
        }
        if (start!= null) {
            start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClickStart();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.football_pk_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onGoToFootballPkClick();
                    }

                }
                );
            }
        }
        if (sky!= null) {
            sky.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeFragment_.this.imgClick();
                }

            }
            );
        }
        if (shop_logo_image!= null) {
            shop_logo_image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeFragment_.this.onClickShowUserDetail();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.btn_search_box);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickSearchBox();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.drop_number_box_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onDropNumberBoxClick();
                    }

                }
                );
            }
        }
        // Called only after every field and listener is set, so both can rely on the bound views;
        // they run again each time the view is recreated.
        initImage();
        initData();
    }

    /**
     * Posted without delay: the caller returns at once, and the parent's initBox runs on the UI
     * thread on a later pass of the looper, after anything already due in the queue.
     */
    @Override
    public void initBox(final Result<BoxContent, Box> obj) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // HomeFragment_.super targets the parent implementation; calling initBox on this
                // would reach this override again and post without end.
                HomeFragment_.super.initBox(obj);
            }

        }
        );
    }

    @Override
    public void showNearInfo(final List<BoxInfoVO> list) {
        // Runs 2000 ms later; the Runnable holds the same list reference, so it sees the list as
        // it stands when the delay ends.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.showNearInfo(list);
            }

        }
        , 2000);
    }

    /**
     * Waits 2000 ms. Calling showMsgBordFirst and then hideMsgBord at once runs hideMsgBord at
     * 1000 ms and showMsgBordFirst at 2000 ms, since the handler orders work by due time, not by
     * call order.
     */
    @Override
    public void showMsgBordFirst() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.showMsgBordFirst();
            }

        }
        , 2000);
    }

    /**
     * Delay of 1000 ms, the same as showMsgBord and hideMsgBord, so calls to these three made one
     * after another run in the order they were made.
     */
    @Override
    public void showBoxFloor(final ImageView image) {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.showBoxFloor(image);
            }

        }
        , 1000);
    }

    @Override
    public void hideMsgBord() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.hideMsgBord();
            }

        }
        , 1000);
    }

    /**
     * Posted with no delay, like initBox, showMessage and showWelcomeMsg, so a state update made
     * while a 1000 ms or 2000 ms call is pending runs before that call.
     */
    @Override
    public void updateUserState(final Integer minaKey, final Integer state) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.updateUserState(minaKey, state);
            }

        }
        );
    }

    @Override
    public void showMsgBord() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.showMsgBord();
            }

        }
        , 1000);
    }

    /**
     * Waits 2000 ms, the longest delay here, shared with showNearInfo and showMsgBordFirst.
     */
    @Override
    public void changeIsOpen() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.changeIsOpen();
            }

        }
        , 2000);
    }

    /**
     * The Runnable captures the HimiObject reference and hands it to the parent once the UI thread
     * picks the Runnable up.
     */
    @Override
    public void showMessage(final HimiObject obj) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.showMessage(obj);
            }

        }
        );
    }

    /**
     * Same immediate main-thread hand-off as showMessage.
     */
    @Override
    public void showWelcomeMsg(final HimiObject obj) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.showWelcomeMsg(obj);
            }

        }
        );
    }

    /**
     * Builder typed to return HomeFragment while constructing this subclass, so callers get the
     * view binding and main-thread dispatch without naming HomeFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_ ,HomeFragment >
    {


        @Override
        public HomeFragment build() {
            HomeFragment_ fragment_ = new HomeFragment_();
            // args is the Bundle collected by the FragmentBuilder base class; attaching it before
            // the fragment is returned lets the framework restore it when the fragment is
            // recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
