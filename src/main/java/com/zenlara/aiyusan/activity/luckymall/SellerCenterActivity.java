/*
 * Hosts three pages (Fragment_LuckUser, Fragment_Purchasers and Fragment_MySendAction) in a
 * ViewPager with a three-tab header and a back button that closes the screen. Tab taps set the
 * pager's current item, and the page-change listener then restyles the header through
 * viewpagerChange, so swipes and taps end in the same state. Position in the fragment list is the
 * single index that the tab views, the onClick cases and the viewpagerChange switch all rely on.
 * findviewWithId must fill the view fields before initListener or initdata touch them.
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
import com.zenlara.aiyusan.activity.action.fragment.Fragment_MySendAction;
import com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_LuckUser;
import com.zenlara.aiyusan.activity.luckymall.fragment.Fragment_Purchasers;
import com.zenlara.aiyusan.adapter.FragmentAdapter;
import com.zenlara.aiyusan.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SellerCenterActivity extends BaseActivity{

    /**
     * Tab views come in triples of click area, label and underline, and suffix n corresponds to
     * pager position n−1.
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
        // This layout must be inflated before findviewWithId runs, since findViewById looks up ids
        // in it.
        setContentView(R.layout.activity_seller_center);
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

        // The activity itself is the click listener, so every registered view lands in onClick and
        // is dispatched there by id.
        back.setOnClickListener(this);
        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);

    }

    @Override
    public void initdata() {

        Fragment_LuckUser luckUser = new Fragment_LuckUser();
        Fragment_Purchasers purchasers = new Fragment_Purchasers();
        Fragment_MySendAction mysend = new Fragment_MySendAction();

        // Index 0 is the first tab, 1 the second and 2 the third, and this list order must match
        // the setCurrentItem values in onClick and the cases in viewpagerChange.
        List<Fragment> list = new ArrayList<>();
        list.add(luckUser);
        list.add(purchasers);
        list.add(mysend);

        viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),list));
        // Only onPageSelected does work. ViewPager does not call it for the initial page after
        // setAdapter, so the first tab's appearance is whatever the inflated views already had.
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
     * Gives the selected tab the col_217_89_64 text colour and a VISIBLE underline, and the other
     * two col_153 and INVISIBLE underlines, so the header row keeps its spacing. For example,
     * position 1 highlights layout_2_tv and layout_2_line only. Positions with no case fall
     * through and change nothing.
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

        // Tab clicks change only the pager position; the colour and underline updates follow from
        // onPageSelected, and only when the position actually changes.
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
