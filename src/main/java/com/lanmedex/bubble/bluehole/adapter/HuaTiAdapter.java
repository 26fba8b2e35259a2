/*
 * Shows section names as tappable text cells for the gambit list screen. Tapping a name opens the
 * post list for that section, passing its id, its name and the whole SectionVO. The list can be
 * replaced through add, which refreshes the grid.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.post.PostListActivity_;
import com.lanmedex.bubble.bluehole.activity.user.GambitListActivity;
import com.lanmedex.bubble.bluehole.entity.SectionVO;

import java.util.List;

public class HuaTiAdapter extends BaseAdapter {


    private GambitListActivity mContext;
    List<SectionVO> list;

    public HuaTiAdapter(GambitListActivity gambitListActivity, List<SectionVO> sectionVOList) {
        mContext=gambitListActivity;
        list=sectionVOList;
    }

    /**
     * Replaces the list reference; null gives an empty grid through the null checks.
     */
    public void add(List<SectionVO> sectionVOList) {
        list=sectionVOList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list==null? 0 : list.size();
    }

    @Override
    public SectionVO getItem(int position) {
        return list==null? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final SectionVO obj=list.get(position);
        if(convertView==null){
            // Rows are inflated with the activity's own inflater, passed in through the
            // constructor.
            convertView=mContext.getLayoutInflater().inflate(R.layout.grid_view_textview,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.huati_text= (TextView) convertView.findViewById(R.id.huati_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.huati_text.setText(obj.getSectionName());
        // The listener captures this row's SectionVO, so it is set again on each bind to follow
        // recycled views.
        viewHolder.huati_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent= PostListActivity_.intent(mContext).get();
                intent.putExtra("ok",true);
                intent.putExtra("sectionId",obj.getId());
                intent.putExtra("sectionName",obj.getSectionName());
                // The whole SectionVO is sent as an extra, so it must be a type that Intent extras
                // accept.
                intent.putExtra("section",obj);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView huati_text;
    }
}
