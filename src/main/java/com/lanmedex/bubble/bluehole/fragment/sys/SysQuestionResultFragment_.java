/*
 * Subclass that binds the views and click handler declared on the parent page and starts its data
 * setup. In onCreate it registers itself with its own change notifier. When the view has been
 * created, onViewCreated fires that notifier, which calls onViewChanged to look up every view
 * field by id, attach the close click, and run initData. So initData runs once each time the
 * fragment's view is created.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SysQuestionResultFragment_
    extends SysQuestionResultFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ runs, so that registration lands on this
        // instance's notifier; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no layout, so lookups return null
        // rather than failing.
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
        // Drops the layout reference so findViewById stops returning views from a destroyed
        // layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and through it initData, only once the layout exists and can be
        // searched.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SysQuestionResultFragment_.FragmentBuilder_ builder() {
        return new SysQuestionResultFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        score_three = ((TextView) hasViews.findViewById(R.id.score_three));
        total_count = ((TextView) hasViews.findViewById(R.id.total_count));
        question_type = ((TextView) hasViews.findViewById(R.id.question_type));
        score_info = ((TextView) hasViews.findViewById(R.id.score_info));
        right_count = ((TextView) hasViews.findViewById(R.id.right_count));
        two_icon = ((ImageView) hasViews.findViewById(R.id.two_icon));
        four_icon = ((ImageView) hasViews.findViewById(R.id.four_icon));
        score_one = ((TextView) hasViews.findViewById(R.id.score_one));
        find_friend_btn = ((Button) hasViews.findViewById(R.id.find_friend_btn));
        score_two = ((TextView) hasViews.findViewById(R.id.score_two));
        score_four = ((TextView) hasViews.findViewById(R.id.score_four));
        error_count = ((TextView) hasViews.findViewById(R.id.error_count));
        share_btn = ((Button) hasViews.findViewById(R.id.share_btn));
        three_icon = ((ImageView) hasViews.findViewById(R.id.three_icon));
        close_icon = ((ImageView) hasViews.findViewById(R.id.close_icon));
        // A layout without close_icon simply gets no close handler.
        if (close_icon != null) {
            close_icon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SysQuestionResultFragment_.this.closeIconClick();
                }

            }

            );
        }
        // Runs after every view field above is set, because initData writes to them straight away.
        initData();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SysQuestionResultFragment_.FragmentBuilder_, SysQuestionResultFragment>
    {


        @Override
        public SysQuestionResultFragment build() {
            // Only the arguments bundle is set here; the activity, box and answer list that init
            // assigns are left unset.
            SysQuestionResultFragment_ fragment_ = new SysQuestionResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
