/*
 * Shows a row of daily check-in rewards, each with an image and a dark mask over the days already
 * covered by the check-in count. setList and setDays must both be called before rows are bound,
 * because getView reads the list and compares each item's day against days. getView picks a
 * bundled drawable or a remote gift image for each reward. It also records each row's mask in the
 * layout list. showZhezhao later uses that list to find the mask for a position and fade it in.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanmedex.bubble.bluehole.MainActivity;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.QianDaoVO;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class QianDaoAdapter extends BaseAdapter {
    private MainActivity context;
    /**
     * Gets one entry for each row view that is inflated. Recycled rows are not added again, so the
     * size equals the number of row views created.
     */
    private List<RelativeLayout> layout=new ArrayList<>();
    private List<QianDaoVO> list ;
    private Integer days;
    public QianDaoAdapter(MainActivity context){
        this.context=context;
        // At this point the field is still unset, so list starts null and getCount reports 0 until
        // setList is called.
        this.list=getList();
    }
    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public List<QianDaoVO> getList() {
        return list;
    }

    public void setList(List<QianDaoVO> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    ViewHolder viewHolder;
    //遍历每一项
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QianDaoVO obj=list.get(position);
        if(convertView==null){
            convertView=context.getLayoutInflater().inflate(R.layout.layout_qiandao_context,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.image=(ImageView)convertView.findViewById(R.id.image);
            viewHolder.zhezhao=(RelativeLayout)convertView.findViewById(R.id.zhezhao_black);
            layout.add(viewHolder.zhezhao);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Tagging the mask with the position it now shows lets showZhezhao match it. A recycled
        // view is re-tagged, so it answers only for its current position.
        viewHolder.zhezhao.setTag(position);
        // For example, with days=3, items whose getDay() is 1, 2 or 3 get the mask and day 4 does
        // not. An alpha of 90 out of 255 keeps the mask translucent.
        if(obj.getDay()<=days){
           viewHolder.zhezhao.setVisibility(View.VISIBLE);
           viewHolder.zhezhao.getBackground().setAlpha(90);
        }else {
           viewHolder.zhezhao.setVisibility(View.INVISIBLE);
        }
            // Award type 1 uses a bundled drawable picked by its point value of 100, 200 or 300.
            // Any other point value requests no image.
            if (obj.getAward() == 1) {
                if(obj.getJifen()==100){
                    ImageManager.imageLoader.displayImage("drawable://2130903274", viewHolder.image, ImageManager.nohcOptions);
                }else if(obj.getJifen()==200){
                    ImageManager.imageLoader.displayImage("drawable://2130903275", viewHolder.image, ImageManager.nohcOptions);
                }else if(obj.getJifen()==300){
                    ImageManager.imageLoader.displayImage("drawable://2130903276", viewHolder.image, ImageManager.nohcOptions);
                }
            } else {
                // Other award types load the gift image by appending getGiftUrl to the image host.
                ImageManager.imageLoader.displayImage("http://images.example/" + obj.getGiftUrl(), viewHolder.image, ImageManager.nohcOptions);
            }
        
        return convertView;
    }
    static class ViewHolder{
        ImageView image;
        RelativeLayout zhezhao;
    }
    /**
     * Checks every recorded mask and compares its tag against the boxed position, because the tag
     * is stored as an Integer object. If no row currently shows that position, nothing happens. A
     * match is made visible at alpha 90 and faded in over 1000 ms.
     */
    public void showZhezhao(int position){
        for(RelativeLayout zhezhao:layout){
            if(Integer.valueOf(position).equals(zhezhao.getTag())){
                zhezhao.setVisibility(View.VISIBLE);
                zhezhao.getBackground().setAlpha(90);
                YoYo.with(Techniques.FadeIn)
                        .duration(1000)
                        .playOn(zhezhao);
            }
        }

    }
}
