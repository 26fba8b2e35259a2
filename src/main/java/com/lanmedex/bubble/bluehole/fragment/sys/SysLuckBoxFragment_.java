/*
 * Subclass of SysLuckBoxFragment that ties the layout's views to the parent's fields, routes
 * clicks to the parent's handlers and moves four parent methods onto the main thread. Around
 * onCreate it installs its own notifier and registers itself with it. Once the view exists,
 * onViewCreated fires onViewChanged, which looks up every view, attaches click listeners to the
 * four cards and the close icon, and only then calls initData. postChooseLuckBox and showGift run
 * the parent code after 4 s and 3 s. cardGiftOpen and cardScoreOpen run it on a later main-loop
 * pass. Each of these four overrides returns at once, so the parent's work is not done when the
 * call returns.
 */
package com.lanmedex.bubble.bluehole.fragment.sys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SysLuckBoxFragment_
  extends SysLuckBoxFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Root view returned by the parent's onCreateView. It is null before that and again after
   * onDestroyView, so findViewById returns null at those times.
   */
  private View contentView_;

  /**
   * Holds the listeners for this instance. onViewCreated fires it, so onViewChanged runs once for
   * each created view.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Bound to the main looper, so the posted parent methods run on the UI thread whatever thread
   * calls them.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is active only during init_ and super.onCreate, so the registration in init_
    // lands on it. The previous notifier is restored afterwards.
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
    // Kept so that findViewById, and therefore the field binding in onViewChanged, searches this
    // fragment's own view.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // Cleared before the parent tears down, so lookups after this point return null rather than
    // views that are being discarded.
    contentView_ = null;
    super.onDestroyView();
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SysLuckBoxFragment_.FragmentBuilder_ builder() {
    return new SysLuckBoxFragment_.FragmentBuilder_();
  }

  /**
   * Fields are bound first, listeners next and initData last, so initData can use any bound view.
   * A view missing from the layout leaves its field null and gets no listener.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    close_icon = ((ImageView) hasViews.findViewById(R.id.close_icon));
    cardD = ((ImageView) hasViews.findViewById(R.id.cardD));
    cardA = ((ImageView) hasViews.findViewById(R.id.cardA));
    cardC = ((ImageView) hasViews.findViewById(R.id.cardC));
    text_d = ((TextView) hasViews.findViewById(R.id.text_d));
    cardB = ((ImageView) hasViews.findViewById(R.id.cardB));
    text_b = ((TextView) hasViews.findViewById(R.id.text_b));
    text_c = ((TextView) hasViews.findViewById(R.id.text_c));
    funny_content = ((TextView) hasViews.findViewById(R.id.funny_content));
    text_a = ((TextView) hasViews.findViewById(R.id.text_a));
    luck_img = ((ImageView) hasViews.findViewById(R.id.luck_img));
    luck_info = ((TextView) hasViews.findViewById(R.id.luck_info));
    {
      ImageView view = ((ImageView) hasViews.findViewById(R.id.cardC));
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            SysLuckBoxFragment_ .this.cardCClick();
          }

        }
        );
      }
    }
    {
      ImageView view = ((ImageView) hasViews.findViewById(R.id.cardD));
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            SysLuckBoxFragment_ .this.cardDClick();
          }

        }
        );
      }
    }
    {
      ImageView view = ((ImageView) hasViews.findViewById(R.id.cardB));
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            SysLuckBoxFragment_ .this.cardBClick();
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
            SysLuckBoxFragment_ .this.closeIconClick();
          }

        }
        );
      }
    }
    {
      ImageView view = ((ImageView) hasViews.findViewById(R.id.cardA));
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            SysLuckBoxFragment_ .this.cardAClick();
          }

        }
        );
      }
    }
    initData();
  }

  @Override
  public void postChooseLuckBox() {
    // The parent body runs 4000 ms after the call, on the main thread.
    handler_.postDelayed(new Runnable() {


      @Override
      public void run() {
        SysLuckBoxFragment_.super.postChooseLuckBox();
      }

    }
    , 4000L);
  }

  @Override
  public void cardGiftOpen(final View view) {
    // Posted with no delay, so it runs after the current main-thread work ends, even when it is
    // called on the main thread.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        SysLuckBoxFragment_.super.cardGiftOpen(view);
      }

    }
    );
  }

  @Override
  public void cardScoreOpen(final View view) {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        SysLuckBoxFragment_.super.cardScoreOpen(view);
      }

    }
    );
  }

  @Override
  public void showGift(final ImageView img) {
    // The parent body runs 3000 ms after the call.
    handler_.postDelayed(new Runnable() {


      @Override
      public void run() {
        SysLuckBoxFragment_.super.showGift(img);
      }

    }
    , 3000L);
  }

  /**
   * build() creates a new instance and sets the builder's argument bundle on it.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<SysLuckBoxFragment_.FragmentBuilder_, SysLuckBoxFragment>
  {


    @Override
    public SysLuckBoxFragment build() {
      SysLuckBoxFragment_ fragment_ = new SysLuckBoxFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
