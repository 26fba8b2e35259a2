/*
 * Subclass that the fragment is built as; it binds the annotated view fields, wires the send
 * button, and moves the @UiThread methods onto the main thread. onCreate registers this instance
 * with its own view notifier. onCreateView keeps the root view, and onViewCreated fires
 * onViewChanged, which looks up each view through findViewById on that root and then calls
 * initData. Each @UiThread override posts the parent method to a main-looper Handler, applying the
 * delay given in the annotation.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.entity.BoxContent;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.mina.HimiObject;
import com.lanmedex.bubble.bluehole.util.SecretTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragment_
    extends MainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView. findViewById depends on it, and it is set back to null when the
     * view is destroyed.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread even when called from a
     * network or socket thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for init_, so the registration lands on this instance's
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so the lookup
        // returns null.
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
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the view exists, so that onViewChanged can resolve every field.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its id; a missing id leaves that field null.
        secretTextView = ((SecretTextView) hasViews.findViewById(R.id.now_textview));
        infoOperating = ((ImageView) hasViews.findViewById(R.id.infoOperating));
        box_user_name = ((TextView) hasViews.findViewById(R.id.box_user_name));
        message_view = ((EditText) hasViews.findViewById(R.id.message_view));
        show_message_view = ((TextView) hasViews.findViewById(R.id.show_message_view));
        message_show = ((TextView) hasViews.findViewById(R.id.message_show));
        drop_load_layout = ((RelativeLayout) hasViews.findViewById(R.id.drop_load_layout));
        dig_load_layout = ((RelativeLayout) hasViews.findViewById(R.id.dig_load_layout));
        show_box_content = ((FrameLayout) hasViews.findViewById(R.id.show_box_content));
        show_message_title = ((TextView) hasViews.findViewById(R.id.show_message_title));
        down_box = ((ImageView) hasViews.findViewById(R.id.down_box));
        View sendMessageView = hasViews.findViewById(R.id.send_message);
        // Wiring is skipped if the layout has no send button.
        if (sendMessageView != null) {
            sendMessageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainFragment_.this.onClickSend();
                }

            }
            );
        }
        // initData runs last, after every field is bound, which is what @AfterViews relies on.
        initData();
    }

    @Override
    public void finishDig() {
        // Delayed 3000 ms, matching the annotation on finishDig.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.finishDig();
            }

        }
        , 3000);
    }

    @Override
    public void showMessage(final HimiObject obj) {
        // post defers even when already on the main thread; the call returns at once and the
        // message is shown on a later loop pass.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showMessage(obj);
            }

        }
        );
    }

    @Override
    public void delayShowIcon(final HimiObject obj) {
        // Delayed 1000 ms so that the marker appears about when the 1000 ms drop animation ends.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.delayShowIcon(obj);
            }

        }
        , 1000);
    }

    @Override
    public void initBox(final Result<BoxContent, Box> obj) {
        // Called from the HTTP success callback; posting keeps the view updates on the main
        // thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.initBox(obj);
            }

        }
        );
    }

    @Override
    public void showNewBoxMsg(final HimiObject obj) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showNewBoxMsg(obj);
            }

        }
        );
    }

    @Override
    public void showWelcomeMsg(final HimiObject obj) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showWelcomeMsg(obj);
            }

        }
        );
    }

    @Override
    public void hideText() {
        // 200 ms delay before the banner text starts hiding.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.hideText();
            }

        }
        , 200);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MainFragment>
    {


        @Override
        public MainFragment build() {
            // Always builds this subclass, so the bindings above apply, and passes along any
            // arguments set on the builder.
            MainFragment_ fragment_ = new MainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
