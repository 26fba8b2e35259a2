/*
 * Subclass of SysQuestionBoxFragment that ties the quiz layout to the parent's fields, routes taps
 * on the four options and the close icon to the parent's handlers, and turns three parent steps
 * into delayed main-thread posts. Around onCreate it installs its own notifier and registers
 * itself with it. onViewCreated then fires onViewChanged, which binds every view, attaches the
 * listeners and calls initData. nextQuestion and showQuestionCard run the parent code 1000 ms
 * later, and startTime 2000 ms later, so a question's countdown starts about 3 s after
 * showQuestion. These overrides return at once, so parent code that follows such a call runs
 * before the posted work.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SysQuestionBoxFragment_
    extends SysQuestionBoxFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by the parent's onCreateView. It is null outside the view's lifetime, and
     * findViewById then returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Main-looper handler that all three delayed steps are posted to, so they run on the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is active only during init_ and super.onCreate, so the registration in
        // init_ goes to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that the lookups in onViewChanged search this fragment's own view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown, so later lookups find nothing.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated. This is where the fields are bound and initData
        // runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SysQuestionBoxFragment_.FragmentBuilder_ builder() {
        return new SysQuestionBoxFragment_.FragmentBuilder_();
    }

    /**
     * A view missing from the layout leaves its field null and gets no listener. initData is
     * called last, after every field is set, because it writes question_type and showQuestion uses
     * all the option views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        all_view = ((RelativeLayout) hasViews.findViewById(R.id.all_view));
        option_four_text = ((TextView) hasViews.findViewById(R.id.option_four_text));
        option_three_text = ((TextView) hasViews.findViewById(R.id.option_three_text));
        option_four = ((LinearLayout) hasViews.findViewById(R.id.option_four));
        option_two = ((LinearLayout) hasViews.findViewById(R.id.option_two));
        option_two_text = ((TextView) hasViews.findViewById(R.id.option_two_text));
        question_content = ((TextView) hasViews.findViewById(R.id.question_content));
        option_one = ((LinearLayout) hasViews.findViewById(R.id.option_one));
        question_page = ((TextView) hasViews.findViewById(R.id.question_page));
        show_time = ((TextView) hasViews.findViewById(R.id.show_time));
        option_three = ((LinearLayout) hasViews.findViewById(R.id.option_three));
        close_icon = ((ImageView) hasViews.findViewById(R.id.close_icon));
        option_one_text = ((TextView) hasViews.findViewById(R.id.option_one_text));
        question_img = ((ImageView) hasViews.findViewById(R.id.question_img));
        question_type = ((TextView) hasViews.findViewById(R.id.question_type));
        {
            LinearLayout view = ((LinearLayout) hasViews.findViewById(R.id.option_four));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SysQuestionBoxFragment_ .this.fourOptionClick();
                    }

                }
                );
            }
        }
        {
            LinearLayout view = ((LinearLayout) hasViews.findViewById(R.id.option_three));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SysQuestionBoxFragment_ .this.threeOptionClick();
                    }

                }
                );
            }
        }
        {
            ImageView view = ((ImageView) hasViews.findViewById(R.id.close_icon));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SysQuestionBoxFragment_ .this.closeIconClick();
                    }

                }
                );
            }
        }
        {
            LinearLayout view = ((LinearLayout) hasViews.findViewById(R.id.option_two));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SysQuestionBoxFragment_ .this.twoOptionClick();
                    }

                }
                );
            }
        }
        {
            LinearLayout view = ((LinearLayout) hasViews.findViewById(R.id.option_one));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SysQuestionBoxFragment_ .this.oneOptionClick();
                    }

                }
                );
            }
        }
        initData();
    }

    @Override
    public void nextQuestion() {
        // The 1000 ms delay keeps the answered option's colour on screen. Chained with the two
        // steps below, a tap at time t shows the next card at t+2 s and starts its countdown at
        // t+4 s.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                SysQuestionBoxFragment_.super.nextQuestion();
            }

        }
        , 1000L);
    }

    @Override
    public void showQuestionCard() {
        // Runs 1000 ms after showQuestion, which has by then set currentQuestion and the option
        // texts.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                SysQuestionBoxFragment_.super.showQuestionCard();
            }

        }
        , 1000L);
    }

    @Override
    public void startTime() {
        // Runs 2000 ms after showQuestionCard, so the countdown starts after the 500 ms rotate-in
        // animation has ended.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                SysQuestionBoxFragment_.super.startTime();
            }

        }
        , 2000L);
    }

    /**
     * build() only creates the instance and sets the builder's argument bundle on it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SysQuestionBoxFragment_.FragmentBuilder_, SysQuestionBoxFragment>
    {


        @Override
        public SysQuestionBoxFragment build() {
            SysQuestionBoxFragment_ fragment_ = new SysQuestionBoxFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
