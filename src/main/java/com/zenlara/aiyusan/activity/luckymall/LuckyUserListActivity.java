/*
 * Lists the winners carried in the LuckMallBean that the starting intent passes under "bean", one
 * row per winner. Nothing is fetched, so initdata is empty and both pull-to-refresh and load-more
 * are switched off. The adapter reads bean.getAllwinuser() on every call, so it shows whatever
 * that list holds and needs bean to be present.
 */
package com.zenlara.aiyusan.activity.luckymall;

import android.content.Intent;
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
import com.zenlara.aiyusan.model.LuckMallBean;
import com.zenlara.aiyusan.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

//幸运用户列表
public class LuckyUserListActivity extends BaseActivity {

    ImageView back;
    XListView xlistview;

    /**
     * Set in onCreate from the intent extra before initview runs, so the adapter can read it as
     * soon as it is attached.
     */
    LuckMallBean bean = null;

    Adapter adapter = new Adapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_user_list);

        Intent intent = this.getIntent();
        bean = (LuckMallBean) intent.getSerializableExtra("bean");

        initview();

    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        xlistview = (XListView) findViewById(R.id.xlistview);

    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        xlistview.setPullRefreshEnable(false);
        xlistview.setPullLoadEnable(false);
        xlistview.setAdapter(adapter);
    }

    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Count, items and row content all come straight from bean.getAllwinuser(), with no copy kept
     * in the activity.
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bean.getAllwinuser().size();
        }

        @Override
        public Object getItem(int position) {
            return bean.getAllwinuser().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0, because no view here looks items up by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The row layout is inflated once per recycled view, and later binds reuse the cached
            // children through the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LuckyUserListActivity.this).inflate(R.layout.item_luckuser, null);
                viewHolder.item_luckuser_img = (CircleImageView) convertView.findViewById(R.id.item_luckuser_img);
                viewHolder.item_luckuser_1 = (TextView) convertView.findViewById(R.id.item_luckuser_1);
                viewHolder.item_luckuser_2 = (TextView) convertView.findViewById(R.id.item_luckuser_2);
                viewHolder.item_luckuser_3 = (TextView) convertView.findViewById(R.id.item_luckuser_3);
                viewHolder.item_luckuser_4 = (TextView) convertView.findViewById(R.id.item_luckuser_4);
                viewHolder.item_luckuser_5 = (TextView) convertView.findViewById(R.id.item_luckuser_5);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LuckMallBean.Winuser beanok = bean.getAllwinuser().get(position);
            String imgurl = beanok.getIconurl();
            // Image loading is handed to the shared ImageLoader, which fills the circular avatar
            // view for this winner's icon URL.
            ImageLoader.getInstance().displayImage(imgurl, viewHolder.item_luckuser_img);
            // The + "" turns each value into text before it is set on a TextView.
            viewHolder.item_luckuser_1.setText(beanok.getUsername() + "");
            viewHolder.item_luckuser_2.setText("幸运期数:" + beanok.getActivityid());
            viewHolder.item_luckuser_3.setText("获奖时间:" + beanok.getWintime());
            viewHolder.item_luckuser_4.setText(beanok.getJoinsum() + "");
            String comment = beanok.getConfirmcomment();
            // TextUtils.isEmpty treats both null and "" as empty. The visibility is set in both
            // branches, so a recycled row never keeps a comment line from an earlier winner.
            if (TextUtils.isEmpty(comment)) {
                viewHolder.item_luckuser_5.setVisibility(View.GONE);
            } else {
                viewHolder.item_luckuser_5.setVisibility(View.VISIBLE);
                viewHolder.item_luckuser_5.setText("兑奖评论:" + comment);
            }

            return convertView;
        }

        class ViewHolder {
            CircleImageView item_luckuser_img;
            TextView item_luckuser_1, item_luckuser_2, item_luckuser_3, item_luckuser_4, item_luckuser_5;
        }
    }

}
