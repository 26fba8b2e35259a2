/*
 * Extends NewBoxFragment with view binding and click wiring for the box-creation screen. During
 * onCreate it registers itself with its own OnViewChangedNotifier. After the view is created,
 * onViewCreated fires that notifier, which calls onViewChanged. That method looks up the widget
 * fields by id, attaches click listeners that forward to the parent's handlers, and then calls
 * initData. findViewById answers from the view kept by onCreateView, so lookups only succeed
 * between onCreateView and onDestroyView; initWheel is rerouted to run later on the main thread,
 * and FragmentBuilder_ creates instances carrying an arguments bundle.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.view.WheelView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewBoxFragment_
    extends NewBoxFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; listeners registered while it is the current notifier are told when
     * this fragment's views are ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by the parent's onCreateView; null before that call and after
     * onDestroyView, which makes findViewById return null at those times.
     */
    private View contentView_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the static registration in init_ lands
        // on it and not on some other notifier; the previous notifier is saved so it can be put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before the parent's onCreate, so the listener is registered before any parent
        // creation code runs.
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier stops registrations made later by other objects from
        // being routed to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so every id
        // yields null and the binding below skips those listeners.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's inflated view; if the parent returns null, all later lookups return
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown so lookups made after this point find nothing
        // instead of views from the destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whatever notifier is current, which onCreate has set to this fragment's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated; the notifier calls onViewChanged with this
        // fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Arguments set on the returned builder are attached to the fragment it builds.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through findViewById above. A missing id leaves the field null, and an
        // id whose view has another type throws ClassCastException at the cast.
        que3 = ((EditText) hasViews.findViewById(R.id.que3));
        message_view = ((TextView) hasViews.findViewById(R.id.message_view));
        que2 = ((EditText) hasViews.findViewById(R.id.que2));
        rad1 = ((RadioButton) hasViews.findViewById(R.id.rad1));
        image_layout = ((LinearLayout) hasViews.findViewById(R.id.image_layout));
        que1 = ((EditText) hasViews.findViewById(R.id.que1));
        questionList = ((LinearLayout) hasViews.findViewById(R.id.questionList));
        number_back = ((RelativeLayout) hasViews.findViewById(R.id.number_back));
        game_select_score2 = ((LinearLayout) hasViews.findViewById(R.id.game_select_score2));
        box_icon = ((ImageView) hasViews.findViewById(R.id.box_icon));
        game_select_score3 = ((LinearLayout) hasViews.findViewById(R.id.game_select_score3));
        number_message_view = ((TextView) hasViews.findViewById(R.id.number_message_view));
        add_box_content = ((CardView) hasViews.findViewById(R.id.add_box_content));
        wheelView_3 = ((WheelView) hasViews.findViewById(R.id.wheelView_3));
        wheelView_2 = ((WheelView) hasViews.findViewById(R.id.wheelView_2));
        box_title = ((TextView) hasViews.findViewById(R.id.box_title));
        add_box_layout = ((LinearLayout) hasViews.findViewById(R.id.add_box_layout));
        number_box_send_text = ((TextView) hasViews.findViewById(R.id.number_box_send_text));
        add_box_select = ((RelativeLayout) hasViews.findViewById(R.id.add_box_select));
        guide_number_pk_root = ((RelativeLayout) hasViews.findViewById(R.id.guide_number_pk_root));
        msgImg1 = ((GridView) hasViews.findViewById(R.id.msgImg1));
        rad3 = ((RadioButton) hasViews.findViewById(R.id.rad3));
        wheelView_5 = ((WheelView) hasViews.findViewById(R.id.wheelView_5));
        add_box_number = ((RelativeLayout) hasViews.findViewById(R.id.add_box_number));
        game_select_score4 = ((LinearLayout) hasViews.findViewById(R.id.game_select_score4));
        game_select_score1 = ((LinearLayout) hasViews.findViewById(R.id.game_select_score1));
        wheelView_4 = ((WheelView) hasViews.findViewById(R.id.wheelView_4));
        add_box_view = ((CardView) hasViews.findViewById(R.id.add_box_view));
        black_box = ((LinearLayout) hasViews.findViewById(R.id.black_box));
        rad2 = ((RadioButton) hasViews.findViewById(R.id.rad2));
        wheelView_1 = ((WheelView) hasViews.findViewById(R.id.wheelView_1));
        {
            // Views with no matching field are looked up into a local only to attach a listener; a
            // null result means no listener is set.
            View view = hasViews.findViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onClickBack();
                    }

                }
                );
            }
        }
        // Fields are null-checked before wiring, so a layout lacking a view just leaves that click
        // unhandled; if number_back is absent, for example, clickNumberViewClose is never reached
        // from a click.
        if (number_back!= null) {
            number_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.clickNumberViewClose();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.question_box);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onClickQuestionBox();
                    }

                }
                );
            }
        }
        if (add_box_layout!= null) {
            add_box_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickAddLayout();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.number_box_send);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onClickSendNumber();
                    }

                }
                );
            }
        }
        if (black_box!= null) {
            black_box.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.blackBox();
                }

            }
            );
        }
        if (rad2!= null) {
            rad2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickRad2();
                }

            }
            );
        }
        if (game_select_score4!= null) {
            game_select_score4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickSelectScore4();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.addImage);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onClickAddImg();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.box_layout_2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onCLickFireBalloon();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.guess_number_box);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onClickGuessNumberBox();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.box_layout_3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onClickTalkBalloon();
                    }

                }
                );
            }
        }
        if (game_select_score3!= null) {
            game_select_score3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickSelectScore3();
                }

            }
            );
        }
        if (game_select_score1!= null) {
            game_select_score1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickSelectScore1();
                }

            }
            );
        }
        if (game_select_score2!= null) {
            game_select_score2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickSelectScore2();
                }

            }
            );
        }
        if (rad1!= null) {
            rad1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickRad1();
                }

            }
            );
        }
        if (guide_number_pk_root!= null) {
            guide_number_pk_root.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickGuideNumber();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.number_box_random);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onClickRandomNumber();
                    }

                }
                );
            }
        }
        if (rad3!= null) {
            rad3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewBoxFragment_.this.onClickRad3();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.add_box_done);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onClickSendBox();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.box_layout_1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.onCLickBox1();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.close_img_icon);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewBoxFragment_.this.closeAddBoxView();
                    }

                }
                );
            }
        }
        // Called last so initData sees all fields bound and all listeners in place.
        initData();
    }

    @Override
    public void initWheel() {
        // The parent's initWheel is not run now but queued on the main thread. Callers return
        // before the wheels are set up, and the work runs on a later turn of the loop.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the parent's implementation instead of this
                // override, which would only post again.
                NewBoxFragment_.super.initWheel();
            }

        }
        );
    }

    /**
     * FragmentBuilder accumulates arguments in args; build is the step that turns them into a
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<NewBoxFragment_ .FragmentBuilder_, NewBoxFragment>
    {


        @Override
        public NewBoxFragment build() {
            NewBoxFragment_ fragment_ = new NewBoxFragment_();
            // The bundle is attached before the fragment is returned, so getArguments sees it from
            // creation on.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
