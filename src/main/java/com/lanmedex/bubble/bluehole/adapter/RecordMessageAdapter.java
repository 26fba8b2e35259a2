/*
 * Lists a user's game records. Each row's icon, status text, opponent and result label are chosen
 * from the record's pk_code and pk_state. Records with code "03" use their own icon and texts for
 * states 1 and 2. Other codes go through searching (1), in progress (2), finished (3) and
 * cancelled (4). A finished record with code "01" or "02" shows a details button. For "02" the
 * button first posts the record id to the server and opens the football animation screen only on
 * success. For "01" it hands the record to the activity's loadNumberBox.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.activity.game.FootballAnimActivity_;
import com.lanmedex.bubble.bluehole.activity.game.UserRecordActivity;
import com.lanmedex.bubble.bluehole.entity.PkFootballRule;
import com.lanmedex.bubble.bluehole.entity.PkMainVO;
import com.lanmedex.bubble.bluehole.util.AsyncHttpUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.util.Util;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.apache.http.Header;

public class RecordMessageAdapter extends BaseAdapter {
    private UserRecordActivity context;
    private LayoutInflater inflater;
    private List<PkMainVO> list;
    private BaseActionBarActivity baseActionBarActivity = new BaseActionBarActivity();

    public RecordMessageAdapter(UserRecordActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<PkMainVO> getList() {
        return list;
    }

    public void setList(List<PkMainVO> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when no list has been set.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount is 0 while the list is null, so this only runs after setList has supplied data.
        final PkMainVO pkMain = list.get(position);
        ViewHold viewHold = null;
        if (convertView == null) {
            // The row is inflated without a parent, so the root layout params in the row layout
            // are not applied.
            convertView = inflater.inflate(R.layout.record_item, null, false);
            viewHold = new ViewHold(convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        // Code "03" always takes the bundled default here, and a few lines later its own game icon
        // replaces it. Other codes load the head image with a style suffix when one is present.
        if (!"03".equals(pkMain.getPk_code()) && pkMain.getHead_img() != null && !"".equals(pkMain.getHead_img())) {
            ImageManager.imageLoader.displayImage("http://images.example/"+pkMain.getHead_img() + "@!p-l-h-e-280-n", viewHold.game_logo_image, ImageManager.nohcOptions);
        } else {
            viewHold.game_logo_image.setImageBitmap(Util.getBitmapFromResource(context, R.mipmap.ibl));
        }
        viewHold.game_name.setText(pkMain.getPkName());
        // The button is hidden on every bind first, so a recycled row does not keep it from an
        // earlier record. Only finished "01" and "02" records show it again.
        viewHold.show_game_result.setVisibility(View.GONE);
        // For "03", state 1 shows "in progress" and state 2 shows the final score with the
        // accumulated multiplayer points. Other states leave the texts as they were.
        if ("03".equals(pkMain.getPk_code())) {
            viewHold.game_logo_image.setImageBitmap(Util.getBitmapFromResource(context, R.mipmap.msg_game_new));
            if(pkMain.getPk_state()==1){
                viewHold.content.setText("游戏进行中..");
                viewHold.game_result.setText("");
                viewHold.game_other.setText("");
            }else if(pkMain.getPk_state()==2){
                viewHold.content.setText("飞机大战游戏已经结束，获得分数"+pkMain.getScore()+",累计多人游戏最后获得积分"+pkMain.getSys_score());
                viewHold.game_result.setText("");
                viewHold.game_other.setText("");
            }
        } else {
            if (pkMain.getPk_state().intValue() == 1) {
                viewHold.content.setText("寻找对手中..");
                viewHold.game_result.setText("");
                viewHold.game_other.setText("");
            } else if (pkMain.getPk_state().intValue() == 2) {
                viewHold.content.setText("游戏进行中..");
                viewHold.game_result.setText("");
            } else if (pkMain.getPk_state().intValue() == 4) {
                viewHold.content.setText("游戏已结取消");
                viewHold.game_other.setText("");
                viewHold.game_result.setText("");
            } else if (pkMain.getPk_state().intValue() == 3) {
                viewHold.game_other.setText(pkMain.getNick_name());
                //若是竞猜或者足球，则显示详情按钮
                if ("01".equals(pkMain.getPk_code())||"02".equals(pkMain.getPk_code())) {
                    viewHold.show_game_result.setVisibility(View.VISIBLE);
                }
                // equals is called on the signed-in user's code, so a null winner_code falls to
                // the else branch instead of failing. If the winner matches the signed-in user,
                // the row shows a win. A different non-empty winner means a loss, and a null or
                // empty winner means a draw. For example, winner "B" seen by user "A" shows a loss
                // of getScore() points.
                if (MyApplication.userBase.getUserCode().equals(pkMain.getWinner_code())) {
                    viewHold.content.setText(pkMain.getPkName() + "【胜利】，获得" + pkMain.getScore() + "积分.");
                    viewHold.game_result.setText("战胜");
                    viewHold.game_result.setTextColor(context.getResources().getColor(R.color.base_color_orange_2));
                } else {
                    if (pkMain.getWinner_code() != null && !"".equals(pkMain.getWinner_code())) {
                        viewHold.content.setText(pkMain.getPkName() + "【败北】，输掉" + pkMain.getScore() + "积分.");
                        viewHold.game_result.setText("输给");
                        viewHold.game_result.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        viewHold.content.setText(pkMain.getPkName() + "不分胜负,打成了平手.");
                        viewHold.game_result.setText("平手");
                        viewHold.game_result.setTextColor(context.getResources().getColor(R.color.black));

                    }
                }
            } else {
                // Any state other than 1 to 4 is shown as "not started" and clears both side
                // texts.
                viewHold.content.setText("游戏未开始");
                viewHold.game_result.setText("");
                viewHold.game_other.setText("");

            }

        }
        viewHold.date_time.setText(pkMain.getCreate_date());
        // Each bind replaces the listener, so the click always acts on the record the row now
        // shows.
        viewHold.show_game_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if("02".equals(pkMain.getPk_code())){
                  Map<String, Object> params = new HashMap<>();
                  params.put("id", pkMain.getId());
                 RequestParams pSet = TokenUtil.getRequestParams(params);
                  // The posted parameters are built by TokenUtil from the record id.
                  AsyncHttpUtil.getClient().post("http://203.0.113.10/box/boxdata/findFootballRule.do", pSet, new BaseJsonHttpResponseHandler<List<PkFootballRule>>() {
                      @Override
                      public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<PkFootballRule> response) {
                          Intent intent = new Intent(context, FootballAnimActivity_.class);
                          intent.putExtra("mainId", pkMain.getId());
                          Log.e("the mainId is","=====================>"+pkMain.getId());
                          context.startActivity(intent);
                      }

                      @Override
                      public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<PkFootballRule> errorResponse) {
                          // On any failed request the user gets a "load failed, try again later"
                          // toast and nothing opens.
                          Toast.makeText(context, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                      }

                      @Override
                      protected List<PkFootballRule> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                          Gson gson = new Gson();
                          List<PkFootballRule> list = gson.fromJson(rawJsonData, new TypeToken<List<PkFootballRule>>() {
                          }.getType());
                          return list;
                      }
                  });

              }else if("01".equals(pkMain.getPk_code())){
                  context.loadNumberBox(pkMain.getId(),pkMain.getNick_name(),pkMain.getHead_img());
              }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's view lookups so that recycled rows skip findViewById.
     */
    static class ViewHold {
        CircleImageView game_logo_image;
        TextView game_name;
        TextView content;
        TextView date_time;
        TextView game_result;
        TextView game_other;
        FancyButton show_game_result;


        public ViewHold(View view) {
            game_logo_image = (CircleImageView) view.findViewById(R.id.game_logo_image);
            game_name = (TextView) view.findViewById(R.id.game_name);
            content = (TextView) view.findViewById(R.id.content);
            date_time = (TextView) view.findViewById(R.id.date_time);
            game_result = (TextView) view.findViewById(R.id.game_result);
            game_other = (TextView) view.findViewById(R.id.game_other);
            show_game_result = (FancyButton) view.findViewById(R.id.show_game_result);

        }
    }


}
