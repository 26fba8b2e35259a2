/*
 * Binds a list of SomeGoodVO records to rows of the zan_list layout for a SomePraiseListActivity.
 * Each row shows a head image, nickname, time elapsed since creation, a sex mark with an age, and
 * a sign, and tapping the row's black_layout opens OtherPropleActivity_ for the record's
 * fromUserCode. The list is supplied through setList and extended by appendMore, and getCount
 * treats a null list as empty. Ages come from ageSwitch, which writes the shared displayAge field
 * that getView reads right after. Elapsed times come from the static getStandardDate.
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

public class ZanguowoAdapter extends BaseAdapter {
    private List<SomeGoodVO> list;
    private SomePraiseListActivity context;
    /**
     * The current year, month and day are read once when the adapter is created, so every age is
     * measured from that day rather than from when a row is drawn.
     */
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    /**
     * Calendar.MONTH counts from zero, hence the plus one.
     */
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    String yearStr;
    String monthStr;
    String dayStr;
    /**
     * Scratch state written by ageSwitch; displayAge holds its result only until the next call.
     */
    Integer displayAge;

    public ZanguowoAdapter(SomePraiseListActivity context) {
        this.context = context;
        // Reads the field back through getList; until setList supplies a list, getCount reports
        // zero rows.
        this.list = getList();
    }

    public List<SomeGoodVO> getList() {
        return list;
    }

    public void setList(List<SomeGoodVO> list) {
        this.list = list;
    }

    public void appendMore(List<SomeGoodVO> moreData) {
        // Adds to the current list in place and does not call notifyDataSetChanged, so the caller
        // must do that.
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
        final ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.zan_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.zanHeadImg = (ImageView) convertView.findViewById(R.id.zan_head_img);
            viewHolder.zanNickName = (TextView) convertView.findViewById(R.id.zan_nickName);
            viewHolder.zanDate = (TextView) convertView.findViewById(R.id.zan_date);
            viewHolder.zanSign = (TextView) convertView.findViewById(R.id.zan_sign);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.black_layout);
            viewHolder.girlLayout = (LinearLayout) convertView.findViewById(R.id.zan_girl);
            viewHolder.girlAge = (TextView) convertView.findViewById(R.id.zan_girl_age);
            viewHolder.sexBiaozhi = (TextView) convertView.findViewById(R.id.sex_biaozhi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The image address is a fixed host followed by the record's head image name.
        ImageLoader.getInstance().displayImage("http://img.example/" + obj.getHeadImg(), viewHolder.zanHeadImg, ImageManager.options);
        viewHolder.zanNickName.setText(obj.getNickName());
        String date = getStandardDate(obj.getCreateDate());
        viewHolder.zanDate.setText("" + date);
        // Both branches call ageSwitch and show displayAge, differing only in mark and background:
        // sex 0 takes the ♂ mark, any other value the ♀ mark.
        if (obj.getSex() == 0) {
            ageSwitch(obj.getAge());
            viewHolder.girlAge.setText("" + displayAge);
            viewHolder.sexBiaozhi.setText("♂");
            viewHolder.girlLayout.setBackgroundResource(R.drawable.sex_yuanjiao_lanse);
        } else {
            ageSwitch(obj.getAge());
            viewHolder.girlAge.setText("" + displayAge);
            viewHolder.sexBiaozhi.setText("♀");
            viewHolder.girlLayout.setBackgroundResource(R.drawable.yuanjiao_fense);
        }
        // A null sign is cleared explicitly so a recycled row does not keep the previous record's
        // text.
        if (obj.getSign() != null) {
            viewHolder.zanSign.setText("" + obj.getSign());
        } else {
            viewHolder.zanSign.setText("");
        }
        // A new listener is set on each bind, capturing this row's record, so a recycled row opens
        // the current record's user.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherPropleActivity_.class);
                intent.putExtra("userCode",obj.getFromUserCode());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Subtracts the given value from today written as an eight-digit yyyyMMdd integer and keeps
     * only the leading digits of the difference as the age.
     */
    public void ageSwitch(int birthday) {
        yearStr = String.valueOf(year);
        if (String.valueOf(month).length() == 1) {
            monthStr = "0" + String.valueOf(month);
        } else {
            monthStr = String.valueOf(month);
        }
        if (String.valueOf(day).length() == 1) {
            dayStr = "0" + String.valueOf(day);
        } else {
            dayStr = String.valueOf(day);
        }
        String date = yearStr + monthStr + dayStr;
        Integer time = Integer.valueOf(date);
        Integer age = time - birthday;
        // A five-digit difference keeps its first digit (90115 gives 9), a six-digit one its first
        // two (250410 gives 25), and any other length is shown whole.
        if (String.valueOf(age).length() == 5) {
            displayAge = Integer.parseInt(String.valueOf(age).substring(0, 1));
        } else if (String.valueOf(age).length() == 6) {
            displayAge = Integer.parseInt(String.valueOf(age).substring(0, 2));
        } else {
            displayAge = Integer.parseInt(String.valueOf(age));
        }
    }

    /**
     * Caches the row's child views so getView can skip findViewById on recycled rows.
     */
    static class ViewHolder {
        ImageView zanHeadImg;
        TextView zanNickName;
        TextView zanDate;
        TextView zanSign;
        LinearLayout layout;
        TextView sexBiaozhi;
        TextView girlAge;
        LinearLayout girlLayout;
    }

    // 时间转换
    public static String getStandardDate(String timeStr) {
        StringBuffer sb = new StringBuffer();
        // timeStr must be a decimal count of milliseconds since the epoch; the elapsed time is now
        // minus that value.
        long t = Long.parseLong(timeStr);
        long time = System.currentTimeMillis() - t;
        // mill comes from integer division, while the other units use float division so that ceil
        // rounds a partial unit up.
        long mill = (long) Math.ceil(time / 1000);
        long minute = (long) Math.ceil(time / 60 / 1000f);
        long hour = (long) Math.ceil(time / 60 / 60 / 1000f);
        long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000f);
        // Picks the largest unit above one: 90 minutes gives day 1 and hour 2, so the hour branch
        // yields 2 hours.
        if (day - 1 > 0) {
            if (day < 30) {
                sb.append(day + "天");
            } else {
                // Months are counted as 30 days, so 65 days gives 2 months.
                sb.append(day / 30 + "个月");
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
            // Reached only when minute is at most 1, so 30 seconds gives mill 30 and is shown as
            // one minute.
            if (mill <= 60) {
                sb.append("1分钟");
            } else {
                sb.append("刚刚");
            }
        }
        // Every unit gets the "ago" suffix. When no branch matched, for example one second or less
        // or a creation time in the future, only the suffix is present, and it is replaced by the
        // "just now" text.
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
