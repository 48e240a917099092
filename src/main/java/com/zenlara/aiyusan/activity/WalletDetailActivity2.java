/*
 * Shows three record lists in a ViewPager: withdrawals, deposit refunds and shares. Tapping tab
 * tv1, tv2 or tv3 jumps to page 0, 1 or 2. Every page change, by tap or by swipe, goes through
 * onPageSelected to viewpagerChange, which highlights the matching tab and its underline. The tab
 * indexes and the fragment order in initdata must stay in step.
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
import com.zenlara.aiyusan.fragment.Fragment_ADShare;
import com.zenlara.aiyusan.fragment.Fragment_Refund;
import com.zenlara.aiyusan.fragment.Fragment_Withdraw;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包明细 提现记录 退押记录 分享记录
 */
public class WalletDetailActivity2 extends BaseActivity {

    ImageView back;

    ViewPager viewpager;
    /** 提现记录 */
    TextView tv1;
    /** 退押记录 */
    TextView tv2;
    /** 分享记录 */
    TextView tv3;
    View tv1_line;
    View tv2_line;
    View tv3_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_walletdetail);
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv1:
                // Page indexes follow the order in which initdata adds the fragments: 0 is
                // withdrawals, 1 is refunds, 2 is shares.
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv2:
                viewpager.setCurrentItem(1);
                break;
            case R.id.tv3:
                viewpager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        tv1=(TextView)findViewById(R.id.tv1);
        tv2=(TextView)findViewById(R.id.tv2);
        tv3=(TextView)findViewById(R.id.tv3);
        tv1_line=findViewById(R.id.tv1_line);
        tv2_line=findViewById(R.id.tv2_line);
        tv3_line=findViewById(R.id.tv3_line);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // The order in this list fixes the page index of each fragment, and onClick and
        // viewpagerChange both depend on that order.
        List<Fragment> fragmentlist = new ArrayList<>();
        fragmentlist.add(new Fragment_Withdraw());
        fragmentlist.add(new Fragment_Refund());
        fragmentlist.add(new Fragment_ADShare());
        viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentlist));
        // setCurrentItem from a tab tap also fires onPageSelected when the page actually changes.
        // So tab styling has one path for taps and swipes. Nothing here styles page 0 at start, so
        // the first look comes from the layout.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {
                viewpagerChange(arg0);
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Styles each of the three tabs according to whether its index equals position. For position
     * 1, tv2 gets col_19_172_248 and its line is shown, while tv1 and tv3 get col_85 and their
     * lines are made INVISIBLE. INVISIBLE keeps the line's space, so the tabs do not shift. The
     * two arrays must keep the same order as the pages.
     */
    private void viewpagerChange(int position) {
        TextView[] tvs = {tv1, tv2, tv3};
        View[] lines = {tv1_line, tv2_line, tv3_line};
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setTextColor(getResources().getColor(i == position ? R.color.col_19_172_248 : R.color.col_85));
            lines[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
