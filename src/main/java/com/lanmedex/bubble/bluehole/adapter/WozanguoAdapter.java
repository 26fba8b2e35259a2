/*
 * Fills rows from SomeGoodVO entries with an avatar, nickname, relative time, sex badge with age,
 * and signature, and opens a user screen when a row is tapped. Age comes from ageSwitch, which
 * writes the shared displayAge field that getView then reads, so each call must come before the
 * read. The date fields used for age are captured once, when the adapter is created, so "today"
 * does not advance while the adapter lives.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.activity.user.SomePraiseListActivity;
import com.lanmedex.bubble.bluehole.entity.SomeGoodVO;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class WozanguoAdapter extends BaseAdapter{
    private SomePraiseListActivity context;
    private List<SomeGoodVO> list;

    Calendar calendar = Calendar.getInstance();
    int year = calendar.get (Calendar.YEAR);
    /**
     * One is added because Calendar.MONTH counts from zero.
     */
    int month = calendar.get (Calendar.MONTH)+1;
    int day = calendar.get (Calendar.DAY_OF_MONTH);
    String yearText;
    String monthText;
    String dayText;
    Integer displayAge;


    /**
     * The list field is still unset when getList is read here, so the list stays null until
     * setList is called.
     */
    public WozanguoAdapter(SomePraiseListActivity context) {
        this.context = context;
        list = getList();
    }
    public List<SomeGoodVO> getList() {
        return list;
    }

    public void setList(List<SomeGoodVO> list) {
        this.list = list;
    }

    /**
     * Needs a non-null list from setList and does not notify, so the caller must refresh the view
     * after appending.
     */
    public void appendMore(List<SomeGoodVO> moreData) {
        list.addAll(moreData);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final SomeGoodVO obj = list.get(position);
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = context.getLayoutInflater().inflate(R.layout.zan_list, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.zanHeadImg = (ImageView)convertView.findViewById(R.id.zan_head_img);
            viewHolder.zanNickName = (TextView)convertView.findViewById(R.id.zan_nickName);
            viewHolder.zanDate = (TextView)convertView.findViewById(R.id.zan_date);
            viewHolder.zanSign = (TextView)convertView.findViewById(R.id.zan_sign);
            viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.black_layout);
            viewHolder.girlLayout = (LinearLayout)convertView.findViewById(R.id.zan_girl);
            viewHolder.girlAge = (TextView)convertView.findViewById(R.id.zan_girl_age);
            viewHolder.sexBiaozhi = (TextView)convertView.findViewById(R.id.sex_biaozhi);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("http://img.example/"+obj.getHeadImg(),viewHolder.zanHeadImg,ImageManager.options);
        viewHolder.zanNickName.setText(obj.getNickName());
        // CreateDate is an epoch-millisecond string that getStandardDate turns into a relative
        // label.
        String date = getStandardDate(obj.getCreateDate());
        viewHolder.zanDate.setText(""+date);
        // Sex 0 gets one symbol and background drawable, and any other value gets the other; both
        // branches compute the age the same way.
        if(obj.getSex() == 0){
            ageSwitch(obj.getAge());
            viewHolder.girlAge.setText(""+displayAge);
            viewHolder.sexBiaozhi.setText("♂");
            viewHolder.girlLayout.setBackgroundResource(R.drawable.sex_yuanjiao_lanse);
        }else {
            ageSwitch(obj.getAge());
            viewHolder.girlAge.setText(""+displayAge);
            viewHolder.sexBiaozhi.setText("♀");
            viewHolder.girlLayout.setBackgroundResource(R.drawable.yuanjiao_fense);
        }
        if(obj.getSign() != null){
            viewHolder.zanSign.setText(""+obj.getSign());
        }else{
            viewHolder.zanSign.setText("");
        }
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry's ToUserCode to the profile screen.
                Intent intent = new Intent(context, OtherPropleActivity_.class);
                intent.putExtra("userCode",obj.getToUserCode());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    static class ViewHolder{
        ImageView zanHeadImg;
        TextView zanNickName;
        TextView zanDate;
        TextView zanSign;
        LinearLayout layout;
        LinearLayout girlLayout;
        TextView girlAge;
        TextView sexBiaozhi;
    }
    /**
     * Treats birthday as a yyyyMMdd number and subtracts it from today's number; the leading
     * digits of the difference give whole years. A difference of 339695 has six digits, so the age
     * is its first two, 33, while 90214 has five digits, giving 9. A difference of fewer than five
     * digits is shown unchanged.
     */
    public void ageSwitch(int birthday){
        yearText = String.valueOf(year);
        // Month and day are zero-padded so the built string has the same yyyyMMdd shape as the
        // birthday.
        if(String.valueOf(month).length()==1){
            monthText ="0" +String.valueOf(month);
        }else{
            monthText =String.valueOf(month);
        }
        if(String.valueOf(day).length() == 1){
            dayText ="0" +String.valueOf(day);
        }else{
            dayText =String.valueOf(day);
        }
        // today as yyyyMMdd, compared against the birthday in the same form
        String date = yearText+monthText+dayText;
        Integer time = Integer.valueOf(date);
        Integer age = time-birthday;
        if(String.valueOf(age).length() == 5){
            displayAge = Integer.parseInt(String.valueOf(age).substring(0, 1));
        }else if(String.valueOf(age).length() == 6){
            displayAge = Integer.parseInt(String.valueOf(age).substring(0, 2));
        }else{
            displayAge = Integer.parseInt(String.valueOf(age));
        }
    }
    /**
     * Turns an epoch-millisecond string into a relative label followed by the ago suffix: 2 to 29
     * days, then whole months from 30 days, then 2 to 23 hours, then minutes. A non-numeric string
     * makes Long.parseLong throw.
     */
    public static String getStandardDate(String timeStr) {

        StringBuffer sb = new StringBuffer();

        long t = Long.parseLong(timeStr);
        long time = System.currentTimeMillis() - t;
        // Seconds use integer division before ceil, so they are truncated; the other units divide
        // by a float and round up. For example, 90 minutes gives minute 90, hour 2 and day 1, so
        // the hour branch yields 2 hours.
        long mill = (long)Math.ceil(time/1000);//秒前
        long minute = (long)Math.ceil(time/60/1000.0f);// 分钟前
        long hour = (long)Math.ceil(time/60/60/1000.0f);// 小时
        long day = (long)Math.ceil(time/24/60/60/1000.0f);// 天前

        if (day - 1 > 0) {
            if(day<30){
                sb.append(day+"天");
            }else{
                sb.append(day/30+"个月");
            }
        } else if (hour - 1 > 0) {
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            if (mill <= 60) {
                sb.append("1分钟");
            } else {
                sb.append("刚刚");
            }
        }
        // If no branch matched, as for an elapsed time of one second or less or a future
        // timestamp, the buffer gets only the suffix and is then replaced by the just-now text.
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }

        if (sb.toString().equals("前")) {
            sb = new StringBuffer();
            sb.append("刚刚");
        }
        return sb.toString();

    }
}
