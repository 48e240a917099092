/*
 * Shows three pages (Fragment_LuckOrder, Fragment_BuyerRecord and Fragment_MyJoinAction) in a
 * swipeable ViewPager under a row of three tabs, plus a back button that finishes the activity.
 * Tapping a tab moves the pager to that index. Every page change, whether by swipe or by tap, runs
 * viewpagerChange to restyle the tabs. A fragment's index in the adapter list is the shared key
 * that links layout_1..3, the onClick cases and the viewpagerChange switch. The view fields stay
 * null until findviewWithId runs, so it must come before initListener and initdata.
 */
package com.zenlara.aiyusan.activity.luckymall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.fragment.Fragment_MyJoinAction;
import com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_BuyerRecord;
import com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_LuckOrder;
import com.zenlara.aiyusan.adapter.FragmentAdapter;
import com.zenlara.aiyusan.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity{

    /**
     * Each tab is a clickable LinearLayout with a TextView label and an underline View, and
     * suffixes 1, 2 and 3 map to pager positions 0, 1 and 2.
     */
    ImageView back;
    LinearLayout layout_1;
    TextView layout_1_tv;
    View layout_1_line;
    LinearLayout layout_2;
    TextView layout_2_tv;
    View layout_2_line;
    ViewPager viewpager;
    LinearLayout layout_3;
    TextView layout_3_tv;
    View layout_3_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first because the findViewById lookups in findviewWithId search
        // this layout and would return null before it exists.
        setContentView(R.layout.activity_myorder);
        initview();
    }

    @Override
    public void findviewWithId() {

        back = (ImageView) findViewById(R.id.back);
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_1_tv = (TextView) findViewById(R.id.layout_1_tv);
        layout_1_line = findViewById(R.id.layout_1_line);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        layout_2_tv = (TextView) findViewById(R.id.layout_2_tv);
        layout_2_line = findViewById(R.id.layout_2_line);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        layout_3_tv = (TextView) findViewById(R.id.layout_3_tv);
        layout_3_line = findViewById(R.id.layout_3_line);

    }

    @Override
    public void initListener() {

        // Passing this sends all four clicks to onClick below, which tells them apart by view id.
        back.setOnClickListener(this);
        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);

    }

    @Override
    public void initdata() {

        Fragment_LuckOrder luckOrder = new Fragment_LuckOrder();
        Fragment_BuyerRecord buyerRecord = new Fragment_BuyerRecord();
        Fragment_MyJoinAction myjoin = new Fragment_MyJoinAction();

        // Insertion order fixes the page index, so reordering this list without also changing
        // onClick and viewpagerChange would pair tabs with the wrong pages.
        List<Fragment> list = new ArrayList<>();
        list.add(luckOrder);
        list.add(buyerRecord);
        list.add(myjoin);

        viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),list));
        // onPageSelected fires for swipes and for setCurrentItem alike, so tab styling lives in
        // one place. It does not fire for the starting page, so tab 0 keeps its inflated look
        // until the page first changes.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewpagerChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Highlights the tab at position with col_217_89_64 and a visible underline, and sets the
     * other two to col_153 with INVISIBLE underlines, which keep their layout space. For example,
     * position 2 colours only layout_3_tv and shows only layout_3_line. A position outside 0–2
     * matches no case and leaves the tabs unchanged.
     */
    private void viewpagerChange(int position) {
        switch (position){
            case 0:
                layout_1_tv.setTextColor(getResources().getColor(R.color.col_217_89_64));
                layout_2_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_3_tv.setTextColor(getResources().getColor(R.color.col_153));

                layout_1_line.setVisibility(View.VISIBLE);
                layout_2_line.setVisibility(View.INVISIBLE);
                layout_3_line.setVisibility(View.INVISIBLE);
                break;
            case 1:
                layout_2_tv.setTextColor(getResources().getColor(R.color.col_217_89_64));
                layout_1_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_3_tv.setTextColor(getResources().getColor(R.color.col_153));

                layout_2_line.setVisibility(View.VISIBLE);
                layout_1_line.setVisibility(View.INVISIBLE);
                layout_3_line.setVisibility(View.INVISIBLE);
                break;
            case 2:
                layout_2_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_1_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_3_tv.setTextColor(getResources().getColor(R.color.col_217_89_64));

                layout_2_line.setVisibility(View.INVISIBLE);
                layout_1_line.setVisibility(View.INVISIBLE);
                layout_3_line.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // setCurrentItem scrolls the pager and, when the target differs from the current page,
        // triggers onPageSelected, which restyles the tabs; tapping the already selected tab
        // changes nothing.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.layout_1:
                viewpager.setCurrentItem(0);
                break;
            case R.id.layout_2:
                viewpager.setCurrentItem(1);
                break;
            case R.id.layout_3:
                viewpager.setCurrentItem(2);
                break;
        }

    }
}
