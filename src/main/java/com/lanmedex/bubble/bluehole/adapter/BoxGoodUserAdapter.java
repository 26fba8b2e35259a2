/*
 * Shows a list of BoxGoodUser entries as rows of a round avatar and a name, taken from the list
 * given at construction or through setList. Rows are recycled through a ViewHolder tag, and each
 * bind loads the avatar from the image host with a fixed suffix appended to the path.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.BoxGoodUser;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BoxGoodUserAdapter extends BaseAdapter {

    List<BoxGoodUser> list;
    Context context;

    /**
     * The context must be an Activity, because getView casts it to inflate rows through the
     * activity's layout inflater.
     */
    public BoxGoodUserAdapter(Context context,List<BoxGoodUser> list){
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must be called for the list view to update.
     */
    public void setList(List<BoxGoodUser> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null?0:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BoxGoodUser obj = list.get(position);
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.i_box_good_user_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.box_good_user_head = (CircleImageView)convertView.findViewById(R.id.box_good_user_head);
            viewHolder.box_good_user_name = (TextView)convertView.findViewById(R.id.box_good_user_name);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.box_good_user_name.setText(obj.getUserName());
        ImageManager.getImageLoader().displayImage("http://images.example/" + obj.getHeadImage()+"@!p-l-h-e-280-n", viewHolder.box_good_user_head, ImageManager.nohcOptions);

        return convertView;
    }
    static class ViewHolder{
        CircleImageView box_good_user_head;
        TextView box_good_user_name;
    }
}
