/*
 * Menu fragment whose entries each open another screen. Search, friends, litter box and test first
 * check MyApplication.getUser_2().getAccount(); a null account shows a toast and opens the login
 * screen instead. Posts and ranking open directly, and the game entry only shows a toast.
 * newInstance stores two strings that onCreate reads back, and onAttach requires the host activity
 * to implement OnFragmentInteractionListener.
 */
package com.lanmedex.bubble.bluehole.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.box.MySendBoxsActivity_;
import com.lanmedex.bubble.bluehole.activity.box.RankingIndexActivity_;
import com.lanmedex.bubble.bluehole.activity.box.SearchBoxActivity_;
import com.lanmedex.bubble.bluehole.activity.friend.BoxFriendActivity_;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.post.SectionGridListActivity_;
import com.lanmedex.bubble.bluehole.activity.question.QuestionActivity_;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment
public class MoreFragment extends Fragment{
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MoreFragment.
     */
    public static MoreFragment newInstance(String param1, String param2) {
        // Builds the MoreFragment_ subclass rather than this class, so the annotated click
        // handlers are in place.
        MoreFragment fragment = new MoreFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without newInstance there are no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Click(R.id.ll_my_post)
    void myPostBtnClick()
    {
        SectionGridListActivity_.intent(getActivity()).start();
    }
    @Click(R.id.iv_more_search_button)
    void mySearchClick(){
        // A non-null account is taken to mean the user is logged in; otherwise the user is sent to
        // log in rather than searching.
        if(MyApplication.getUser_2().getAccount()!=null)
            SearchBoxActivity_.intent(this).start();
        else
        {
            ToastUtil.showCenterToast(getActivity(), "您还没有登录哦");
            LoginActivity_.intent(getActivity()).start();
        }
    }
    //我的好友
    @Click(R.id.ll_my_friend)
    void myFriendBtnClick(){
        if(MyApplication.getUser_2().getAccount()!=null)
            BoxFriendActivity_.intent(getActivity()).start();
        else
        {
            ToastUtil.showCenterToast(getActivity(), "您还没有登录哦！");
            LoginActivity_.intent(getActivity()).start();
        }
    }

    /**
     * Placeholder entry that opens nothing.
     */
    @Click(R.id.ll_my_game)
    void myGameBtnClick(){
        ToastUtil.showCenterToast(getActivity(),"敬请期待");
    }
    @Click(R.id.rl_more_fragment)
    void onClickMoreBg(){

    }
    //我的垃圾箱
    @Click(R.id.ll_my_litter)
    void myLitterBtnClick(){
        if(MyApplication.getUser_2().getAccount()!=null)
            MySendBoxsActivity_.intent(getActivity()).start();
        else
        {
            ToastUtil.showCenterToast(getActivity(), "您还没有登录哦！");
            LoginActivity_.intent(getActivity()).start();
        }
    }
    /**
     * Ranking opens without a login check, using this fragment as the intent source.
     */
    @Click(R.id.ll_rank_info)
    void RankInfoClick()
    {RankingIndexActivity_.intent(this).start();}


    @Click(R.id.ll_my_test)
    void myTestClick(){
        if(MyApplication.getUser_2().getAccount()!=null)
            QuestionActivity_.intent(this).start();
        else
        {
            ToastUtil.showCenterToast(getActivity(), "您还没有登录哦！");
            LoginActivity_.intent(getActivity()).start();
        }

    }
    /**
     * The inflated root is kept in the view field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_more, container, false);
        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity without the interface makes attaching fail, with a message naming
            // that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached activity is no longer referenced.
        mListener = null;
    }

    View view;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    String mParam1;
    String mParam2;

    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    OnFragmentInteractionListener mListener;

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnFragmentInteractionListener {

        /**
         * Callback the host activity must supply, taking an id and a post id.
         */
        public void onFragmentMoreInteraction(String id,String post_id);
    }


}
