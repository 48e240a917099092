/*
 * Hosts two record lists in a swipeable ViewPager under two tab labels. Page 0 is the buy-record
 * fragment and page 1 the recommend-record fragment, matching tv1 and tv2. A tab click only
 * changes the pager's current item. The page-change listener then restyles the tabs, so the
 * highlight follows the pager whether the user taps or swipes.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.adapter.FragmentAdapter;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.fragment.Fragment_CityparterBuyRecord;
import com.zenlara.aiyusan.fragment.Fragment_CityparterRecommendRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 合伙人 购买记录 推荐记录
 */
public class CityPartnerRecordActivity extends BaseActivity {

    ImageView back;

    ViewPager viewpager;
    TextView tv1;
    TextView tv2;
    /**
     * Underlines under each tab. After a page is selected, exactly one of them is visible.
     */
    View tv1_line;
    View tv2_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_partner_record);
        initview();
    }

    @Override
    public void onClick(View v) {
        // Tab clicks map to the fixed page indices 0 and 1, which must match the order in which
        // fragments are added in initdata.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv1:
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv2:
                viewpager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        tv1=(TextView)findViewById(R.id.tv1);
        tv2=(TextView)findViewById(R.id.tv2);
        tv1_line=findViewById(R.id.tv1_line);
        tv2_line=findViewById(R.id.tv2_line);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        Fragment_CityparterBuyRecord fragment_cityparterBuyRecord=new Fragment_CityparterBuyRecord();
        Fragment_CityparterRecommendRecord fragment_cityparterRecommendRecord=new Fragment_CityparterRecommendRecord();
        // List order is page order: the buy record comes first and the recommend record second.
        List<Fragment> fragmentlist = new ArrayList<>();
        fragmentlist.add(fragment_cityparterBuyRecord);
        fragmentlist.add(fragment_cityparterRecommendRecord);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentlist);
        viewpager.setAdapter(fragmentAdapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {
                // All tab restyling goes through here, including page changes started by tv1 and
                // tv2 clicks.
                viewpagerChange(arg0);
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void viewpagerChange(int arg0) {
        // Only positions 0 and 1 are handled. The active tab gets the highlight color and a
        // visible underline. The other tab gets col_85 and an INVISIBLE underline, which still
        // keeps its space in the layout.
        switch (arg0)
        {
            case 0:
                tv1.setTextColor(getResources().getColor(R.color.col_19_172_248));
                tv2.setTextColor(getResources().getColor(R.color.col_85));

                tv1_line.setVisibility(View.VISIBLE);
                tv2_line.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv2.setTextColor(getResources().getColor(R.color.col_19_172_248));
                tv1.setTextColor(getResources().getColor(R.color.col_85));

                tv2_line.setVisibility(View.VISIBLE);
                tv1_line.setVisibility(View.INVISIBLE);
                break;

        }
    }
}
