/*
 * Backs a list of blocked users. Each row shows an avatar, a nickname and the block time; a tap
 * opens that user's profile, and a long press offers a dialog to view the profile or unblock. The
 * adapter holds a BlackListActivity rather than a plain Context because inflation, navigation and
 * unblocking all go through it. Unblocking is delegated to the activity's removeBlaciList, and the
 * adapter does not remove the row itself. getCount reports 0 until a list is set.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.user.BlackListActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.BlackListVO;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BlackListAdapter extends BaseAdapter{

    private List<BlackListVO> list;
    private BlackListActivity context;

    public List<BlackListVO> getList() {
        return list;
    }

    public void setList(List<BlackListVO> list) {
        this.list = list;
    }

    public BlackListAdapter(BlackListActivity context){
        this.context = context;
        list = getList();
    }

    /**
     * Adds in place to the list passed to setList, so that list object changes too, and setList
     * must have been called first.
     */
    public void appendMore(List<BlackListVO> moreData){
        list.addAll(moreData);
    }

    static class ViewHolder {
        ImageView blackHeadImg;
        TextView blackName;
        TextView date;
        LinearLayout layout;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final BlackListVO obj = list.get(position);
        ViewHolder viewHolder;
        // Rows are recycled: a view is inflated and its child views are cached in a ViewHolder tag
        // only when convertView is null.
        if(convertView == null){
            convertView = context.getLayoutInflater().inflate(R.layout.black_list_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.blackHeadImg = (ImageView) convertView.findViewById(R.id.black_head_img);
            viewHolder.blackName = (TextView) convertView.findViewById(R.id.blackName);
            viewHolder.date = (TextView) convertView.findViewById(R.id.blackDate);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.black_layout);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // createDate must be a numeric string; Long.valueOf parses it, or throws
        // NumberFormatException, before it is formatted as month, day and 24-hour time.
        String date = DateProcess.longToDateString(Long.valueOf(obj.getCreateDate()), "MM月dd日 HH:mm");
        ImageLoader.getInstance().displayImage("http://images.example/"+obj.getHeadImg(), viewHolder.blackHeadImg);
        viewHolder.blackName.setText(obj.getNickName());
        viewHolder.date.setText("拉黑时间:"+date);
        // Both listeners are set again on every bind, so a recycled row acts on the user it now
        // shows rather than the one it held before.
        viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog(obj.getBlackUserCode());
                return true;
            }
        });
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherPropleActivity_.class);
                intent.putExtra("userCode", obj.getBlackUserCode());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * The dialog is shown first and then its window content is replaced with the custom layout;
     * the two options are looked up in that window afterwards.
     */
    public void showDialog(final String blackUserCode) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.delete_black_list_dialog);

        LinearLayout lookZiliao = (LinearLayout)window.findViewById(R.id.look_ziliao);
        LinearLayout removeBlack = (LinearLayout)window.findViewById(R.id.remove_black);

        lookZiliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, OtherPropleActivity_.class);
                intent.putExtra("userCode",blackUserCode);
                context.startActivity(intent);
            }
        });
        removeBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblocking is left to the activity, and the dialog closes right after the call.
                context.removeBlaciList(blackUserCode);
                dialog.dismiss();
            }
        });
    }
}
