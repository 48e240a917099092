/*
 * Hosts five fragments in a ViewPager beneath a row of five tabs; each tab is a LinearLayout with
 * a label and an underline view. Tapping a tab moves the pager with setCurrentItem, and the
 * pager's onPageSelected callback then runs viewpagerChange. Because of this, taps and swipes
 * restyle the tabs through that one path. The fragment order in initdata, the cases in onClick and
 * the cases in viewpagerChange must stay in step, because pager position i is tied to layout_(i+1)
 * in all three.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.redbag.fragment.Fragment_RedRecord1;
import com.zenlara.aiyusan.activity.redbag.fragment.Fragment_RedRecord2;
import com.zenlara.aiyusan.activity.redbag.fragment.RedMainFragment3;
import com.zenlara.aiyusan.activity.redbag.fragment.RedMainFragment4;
import com.zenlara.aiyusan.activity.redbag.fragment.RedMainFragment5;
import com.zenlara.aiyusan.adapter.FragmentAdapter;
import com.zenlara.aiyusan.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的记录
 */
public class MyRecordActivity extends BaseActivity {

    ImageView back;
    /**
     * Tab n is the group layout_n, layout_n_tv and layout_n_line. Tabs 1 to 5 correspond to pager
     * positions 0 to 4.
     */
    LinearLayout layout_1;
    TextView layout_1_tv;
    View layout_1_line;
    LinearLayout layout_2;
    TextView layout_2_tv;
    View layout_2_line;
    /**
     * Its current position alone decides which tab is highlighted.
     */
    ViewPager viewpager;
    LinearLayout layout_3;
    TextView layout_3_tv;
    LinearLayout layout_4;
    TextView layout_4_tv;
    View layout_3_line;
    View layout_4_line;
    LinearLayout layout_5;
    TextView layout_5_tv;
    View layout_5_line;

    public static void setvalue1(double value) {
    }

    public static void setvalue2(double value) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before any findViewById call, such as those in findviewWithId, or the
        // lookups find no views.
        setContentView(R.layout.activity_my_record);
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
        layout_4 = (LinearLayout) findViewById(R.id.layout_4);
        layout_4_tv = (TextView) findViewById(R.id.layout_4_tv);
        layout_3_line = findViewById(R.id.layout_3_line);
        layout_4_line = findViewById(R.id.layout_4_line);
        layout_5 = (LinearLayout) findViewById(R.id.layout_5);
        layout_5_tv = (TextView) findViewById(R.id.layout_5_tv);
        layout_5_line = findViewById(R.id.layout_5_line);
    }

    @Override
    public void initListener() {
        // The activity is the only click listener here, and onClick dispatches on the view id.
        back.setOnClickListener(this);
        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
        layout_4.setOnClickListener(this);
        layout_5.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // List order fixes the pager positions. Entries 0 to 4 belong to tabs layout_1 to
        // layout_5, so reordering them also means changing onClick and viewpagerChange.
        Fragment_RedRecord1 fragmentJf = new Fragment_RedRecord1();
        Fragment_RedRecord2 fragmentZs = new Fragment_RedRecord2();
        RedMainFragment3 xxFragment = new RedMainFragment3();
        RedMainFragment4 dsFragment = new RedMainFragment4();
        RedMainFragment5 twFragment = new RedMainFragment5();
        List<Fragment> list = new ArrayList<>();
        list.add(fragmentJf);
        list.add(fragmentZs);
        list.add(xxFragment);
        list.add(dsFragment);
        list.add(twFragment);
       // FragmentAdapter is given the support fragment manager together with the five-fragment
       // list.
       viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
        // Only page selection does work; scroll progress and scroll-state changes are ignored.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes as well as for the setCurrentItem calls in onClick.
                viewpagerChange(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Each case sets all five labels and all five underlines, so the result depends only on
     * position, not on which tab was active before. Example: position 2 colors layout_3_tv with
     * col_217_89_64 and shows layout_3_line. The other four labels get col_153 and their lines
     * become INVISIBLE. INVISIBLE keeps the space the hidden lines take, so the tabs do not shift.
     */
    private void viewpagerChange(int position) {
        switch (position) {
            case 0:
                layout_1_tv.setTextColor(getResources().getColor(R.color.col_217_89_64));
                layout_2_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_3_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_4_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_1_line.setVisibility(View.VISIBLE);
                layout_2_line.setVisibility(View.INVISIBLE);
                layout_3_line.setVisibility(View.INVISIBLE);
                layout_4_line.setVisibility(View.INVISIBLE);
                layout_5_line.setVisibility(View.INVISIBLE);
                layout_5_tv.setTextColor(getResources().getColor(R.color.col_153));
                break;
            case 1:
                layout_2_tv.setTextColor(getResources().getColor(R.color.col_217_89_64));
                layout_1_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_3_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_4_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_2_line.setVisibility(View.VISIBLE);
                layout_1_line.setVisibility(View.INVISIBLE);
                layout_3_line.setVisibility(View.INVISIBLE);
                layout_4_line.setVisibility(View.INVISIBLE);
                layout_5_line.setVisibility(View.INVISIBLE);
                layout_5_tv.setTextColor(getResources().getColor(R.color.col_153));
                break;
            case 2:
                layout_2_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_1_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_3_tv.setTextColor(getResources().getColor(R.color.col_217_89_64));
                layout_4_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_2_line.setVisibility(View.INVISIBLE);
                layout_1_line.setVisibility(View.INVISIBLE);
                layout_3_line.setVisibility(View.VISIBLE);
                layout_4_line.setVisibility(View.INVISIBLE);
                layout_5_line.setVisibility(View.INVISIBLE);
                layout_5_tv.setTextColor(getResources().getColor(R.color.col_153));
                break;
            case 3:
                layout_2_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_1_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_3_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_4_tv.setTextColor(getResources().getColor(R.color.col_217_89_64));
                layout_2_line.setVisibility(View.INVISIBLE);
                layout_1_line.setVisibility(View.INVISIBLE);
                layout_3_line.setVisibility(View.INVISIBLE);
                layout_4_line.setVisibility(View.VISIBLE);
                layout_5_line.setVisibility(View.INVISIBLE);
                layout_5_tv.setTextColor(getResources().getColor(R.color.col_153));
                break;
            // The last tab is the one case where layout_5_tv gets the highlight color and
            // layout_5_line is shown.
            case 4:
                layout_2_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_1_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_3_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_4_tv.setTextColor(getResources().getColor(R.color.col_153));
                layout_2_line.setVisibility(View.INVISIBLE);
                layout_1_line.setVisibility(View.INVISIBLE);
                layout_3_line.setVisibility(View.INVISIBLE);
                layout_4_line.setVisibility(View.INVISIBLE);
                layout_5_line.setVisibility(View.VISIBLE);
                layout_5_tv.setTextColor(getResources().getColor(R.color.col_217_89_64));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // setCurrentItem raises onPageSelected only when the page actually changes, and that
        // callback recolors the tabs. Tapping the tab that is already showing changes nothing.
        switch (v.getId()) {

            // Closes this screen.
            case R.id.back:
                this.finish();
                break;
            // Each tab id maps to the pager position one below its number.
            case R.id.layout_1:
                viewpager.setCurrentItem(0);
                break;
            case R.id.layout_2:
                viewpager.setCurrentItem(1);
                break;
            case R.id.layout_3:
                viewpager.setCurrentItem(2);
                break;
            case R.id.layout_4:
                viewpager.setCurrentItem(3);
                break;
            case R.id.layout_5:
                viewpager.setCurrentItem(4);
                break;
        }
    }


}
