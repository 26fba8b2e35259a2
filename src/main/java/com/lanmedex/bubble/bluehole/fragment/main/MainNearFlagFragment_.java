/*
 * Connects MainNearFlagFragment's layout to its fields and click handlers once the view is
 * created. The lifecycle order is the same as in the other fragments. onCreate sets this
 * fragment's OnViewChangedNotifier as current so that init_ registers with it, then restores the
 * previous one. onCreateView caches the root view that findViewById searches. onViewCreated fires
 * the notifier, so onViewChanged binds the fields, wires the clicks and then calls initViewData.
 * Some clickable views are looked up only to attach a handler and are not kept in a field.
 */
package com.lanmedex.bubble.bluehole.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.view.tagview.TagsView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainNearFlagFragment_
        extends MainNearFlagFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Receives this fragment's registration during onCreate and triggers onViewChanged from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set by onCreateView and cleared by onDestroyView. It is the only place findViewById
     * searches.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is limited to this onCreate, so only the registration made in init_ goes to
        // this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // This is null before onCreateView and after onDestroyView, so lookups at those times
        // return null instead of throwing.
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
        // Cleared before the base teardown, so no lookup can reach the old hierarchy after this
        // point.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Works only while onCreate has this fragment's notifier set as current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated runs before any field is assigned, so it must not rely on the
        // bound views.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Assigns the view fields first, because several listener blocks below reuse those fields
     * instead of looking the views up again. Any id missing from the layout leaves its field null,
     * and the matching listener is skipped.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        near_add_flag_btn_guide = ((ImageView) hasViews.findViewById(R.id.near_add_flag_btn_guide));
        zoomInBtn = ((Button) hasViews.findViewById(R.id.zoomInBtn));
        zoomOutBtn = ((Button) hasViews.findViewById(R.id.zoomOutBtn));
        near_bottom_layout = ((LinearLayout) hasViews.findViewById(R.id.near_bottom_layout));
        near_show_flag_content = ((RelativeLayout) hasViews.findViewById(R.id.near_show_flag_content));
        near_add_flag_btn_guide_text = ((TextView) hasViews.findViewById(R.id.near_add_flag_btn_guide_text));
        near_refresh_btn_guide = ((ImageView) hasViews.findViewById(R.id.near_refresh_btn_guide));
        near_flag_text = ((EditText) hasViews.findViewById(R.id.near_flag_text));
        near_bord_content = ((TextView) hasViews.findViewById(R.id.near_bord_content));
        full_screen_btn = ((Button) hasViews.findViewById(R.id.full_screen_btn));
        main_near_address = ((TextView) hasViews.findViewById(R.id.main_near_address));
        main_near_distance = ((TextView) hasViews.findViewById(R.id.main_near_distance));
        near_refresh_btn_guide_text = ((TextView) hasViews.findViewById(R.id.near_refresh_btn_guide_text));
        guide_main_near_flag = ((RelativeLayout) hasViews.findViewById(R.id.guide_main_near_flag));
        tagsView = ((TagsView) hasViews.findViewById(R.id.tagsView));
        near_flag_send_msg = ((LinearLayout) hasViews.findViewById(R.id.near_flag_send_msg));
        TextView_private_unread = ((TextView) hasViews.findViewById(R.id.TextView_private_unread));
        near_bord_title = ((TextView) hasViews.findViewById(R.id.near_bord_title));
        {
            // Each braced block uses a local lookup for a view that needs only a click handler.
            // The block scope lets each one reuse the name view.
            View view = hasViews.findViewById(R.id.near_flag_msg_close);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainNearFlagFragment_.this.clickFlagMsg();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.go_to_local);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainNearFlagFragment_.this.clickGoToLocal();
                    }
                });
            }
        }
        // Reuses the field assigned above, so the overlay gets its handler only if it was found.
        if (guide_main_near_flag != null) {
            guide_main_near_flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainNearFlagFragment_.this.clickFlagGuide();
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.near_refresh_btn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainNearFlagFragment_.this.onClickRefresh();
                    }
                });
            }
        }
        // The listener is set on the TagsView as a whole, so onClickTagImage runs for a tap
        // anywhere on it unless a child view handles the tap first.
        if (tagsView != null) {
            tagsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainNearFlagFragment_.this.onClickTagImage();
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.near_flag_msg_tag_layout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainNearFlagFragment_.this.flagTagClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.near_add_flag_btn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainNearFlagFragment_.this.onClickAddFlag();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.near_flag_msg_discuss_layout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainNearFlagFragment_.this.discussTagClick();
                    }
                });
            }
        }
        // The zoom buttons use the fields bound above. A layout without them simply gets no zoom
        // handlers.
        if (zoomInBtn != null) {
            zoomInBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainNearFlagFragment_.this.onZoomIn();
                }
            });
        }
        if (zoomOutBtn != null) {
            zoomOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainNearFlagFragment_.this.onZoomOut();
                }
            });
        }
        // A tap on the shown-flag content area calls onClickMaker.
        if (near_show_flag_content != null) {
            near_show_flag_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainNearFlagFragment_.this.onClickMaker();
                }
            });
        }
        // Called only after every field and listener above is in place, so initViewData can use
        // any of them.
        initViewData();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MainNearFlagFragment> {

        /**
         * Returns the subclass so the view binding above happens, and attaches the arguments
         * gathered by the builder.
         */
        @Override
        public MainNearFlagFragment build() {
            MainNearFlagFragment_ fragment_ = new MainNearFlagFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
