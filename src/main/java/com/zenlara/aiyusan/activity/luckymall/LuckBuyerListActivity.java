/*
 * Shows a read-only list of purchase records for a lucky-mall item, taken entirely from the
 * allbuyuserinfo intent extra. Nothing is fetched, and pull refresh and load-more are turned off.
 * The inner Adapter reads the activity's list field on each call, so assigning that field in
 * onCreate is what makes the records appear. Each row shows the buyer's icon, name, quantity and
 * time, plus their comment when one exists.
 */
package com.zenlara.aiyusan.activity.luckymall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.model.ActivityBuyInfo;
import com.zenlara.aiyusan.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖商品购买记录
 */
public class LuckBuyerListActivity extends BaseActivity {


    /**
     * Created along with the activity but bound to the outer list field rather than a copy, so it
     * sees the list assigned in onCreate.
     */
    Adapter adapter = new Adapter();
    ImageView back;
    XListView getbag_xlistview;

    String TAG = "LuckBuyerListActivity";
    List<ActivityBuyInfo> allbuyuserinfo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luckbuylist);
        // Replaces the empty default list; the launching intent must supply this extra, since the
        // adapter calls size() on it.
        allbuyuserinfo = (List<ActivityBuyInfo>) getIntent().getSerializableExtra("allbuyuserinfo");
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        getbag_xlistview = (XListView) findViewById(R.id.getbag_xlistview);

    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        getbag_xlistview.setPullLoadEnable(false);
        getbag_xlistview.setPullRefreshEnable(false);
        getbag_xlistview.setAdapter(adapter);
    }

    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                LuckBuyerListActivity.this.finish();
                break;
        }
    }


    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allbuyuserinfo.size();
        }

        @Override
        public Object getItem(int position) {
            return allbuyuserinfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids do not identify records.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new view and holder are made only when no old view is passed
            // in; otherwise the holder cached in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LuckBuyerListActivity.this).inflate(R.layout.item_luckbuyerrecord, null);

                holder.item_getbagrecord_img = (ImageView) convertView.findViewById(R.id.item_getbagrecord_img);
                holder.item_getbagrecord_name = (TextView) convertView.findViewById(R.id.item_getbagrecord_name);
                holder.item_getbagrecord_money = (TextView) convertView.findViewById(R.id.item_getbagrecord_money);
                holder.item_getbagrecord_time = (TextView) convertView.findViewById(R.id.item_getbagrecord_time);
                holder.item_luckbuyerrecord_plun = (TextView) convertView.findViewById(R.id.item_luckbuyerrecord_plun);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ActivityBuyInfo bean = allbuyuserinfo.get(position);
            ImageLoader.getInstance().displayImage(bean.getIconurl(), holder.item_getbagrecord_img);
            holder.item_getbagrecord_name.setText(bean.getUsername() + "");
            holder.item_getbagrecord_money.setText("购买数量：" + bean.getBuycount());
            holder.item_getbagrecord_time.setText("购买时间：" + bean.getAddtime());

            // Visibility is set on both branches because a recycled row may still show the
            // previous record's comment.
            if (TextUtils.isEmpty(bean.getReceivecomment())) {
                holder.item_luckbuyerrecord_plun.setVisibility(View.GONE);
            } else {
                holder.item_luckbuyerrecord_plun.setVisibility(View.VISIBLE);
                holder.item_luckbuyerrecord_plun.setText("买家评论：" + bean.getReceivecomment());
            }

            return convertView;
        }

        class ViewHolder {
            ImageView item_getbagrecord_img;
            TextView item_getbagrecord_name;
            TextView item_getbagrecord_money;
            TextView item_getbagrecord_time;
            TextView item_luckbuyerrecord_plun;
        }
    }
}
