/*
 * Shows a recharge screen where the user picks one of two payment icons and one of six amount
 * tiles, and each pick shows only by swapping drawables and text colors. Every tap goes to the
 * single onClick switch, which initListener registers for all nine views. No field records the
 * selection and nothing is sent anywhere, so the current choice exists only in how the views look.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;

public class RechargeActivity extends BaseActivity {
    ImageView back;
    /**
     * The two payment icons act as a radio pair: each of their cases sets one icon to the selected
     * drawable and the other to the unselected one, so after any tap on them exactly one shows as
     * selected.
     */
    ImageView choice_alipay;
    ImageView choice_wxpay;
    /**
     * Six amount tiles; a tap restyles all six, giving the tapped one the chosen background with
     * white text and the other five the unchosen background with col_72 text.
     */
    TextView act_recharge_1,act_recharge_2,act_recharge_3;
    TextView act_recharge_4,act_recharge_5,act_recharge_6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById only searches the layout set here, so this must run before any view lookup
        // or the lookups return null.
        setContentView(R.layout.act_recharge);
        initview();
    }

    /**
     * Dispatches on the tapped view's id; ids not listed match no case and do nothing. Each tile
     * case rewrites all six tiles because no field remembers which tile was highlighted before.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // choice_alipay becomes selected and choice_wxpay is cleared; tapping the already
            // selected icon just reapplies the same images.
            case R.id.choice_alipay:
                choice_alipay.setImageResource(R.drawable.icon_register_select);
                choice_wxpay.setImageResource(R.drawable.icon_register_select_no);
                break;
            // Mirror of the case above, selecting choice_wxpay and clearing choice_alipay.
            case R.id.choice_wxpay:
                choice_alipay.setImageResource(R.drawable.icon_register_select_no);
                choice_wxpay.setImageResource(R.drawable.icon_register_select);
                break;
            // Example: tapping tile 1 and then tile 4 runs this case and then the act_recharge_4
            // case, which resets tile 1 to the unchosen look, so only tile 4 ends white on the
            // chosen background.
            case R.id.act_recharge_1:
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.white));
                act_recharge_2.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_2.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_3.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_3.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_4.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_4.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_5.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_5.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_6.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_6.setTextColor(getResources().getColor(R.color.col_72));
                break;
            // Same pattern with tile 2 chosen. Adding or removing a tile means editing every case,
            // or a stale highlight can remain.
            case R.id.act_recharge_2:
                act_recharge_2.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_2.setTextColor(getResources().getColor(R.color.white));
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_3.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_3.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_4.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_4.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_5.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_5.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_6.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_6.setTextColor(getResources().getColor(R.color.col_72));
                break;
            // Tile 3 chosen; the other five are reset.
            case R.id.act_recharge_3:
                act_recharge_3.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_3.setTextColor(getResources().getColor(R.color.white));
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_2.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_2.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_4.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_4.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_5.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_5.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_6.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_6.setTextColor(getResources().getColor(R.color.col_72));
                break;
            // Tile 4 chosen; the other five are reset.
            case R.id.act_recharge_4:
                act_recharge_4.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_4.setTextColor(getResources().getColor(R.color.white));
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_2.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_2.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_3.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_3.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_5.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_5.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_6.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_6.setTextColor(getResources().getColor(R.color.col_72));
                break;
            // Tile 5 chosen; the other five are reset.
            case R.id.act_recharge_5:
                act_recharge_5.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_5.setTextColor(getResources().getColor(R.color.white));
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_2.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_2.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_3.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_3.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_4.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_4.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_6.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_6.setTextColor(getResources().getColor(R.color.col_72));
                break;
            // Tile 6 chosen; the other five are reset.
            case R.id.act_recharge_6:
                act_recharge_6.setBackgroundResource(R.drawable.corners_recharge_bg_choice);
                act_recharge_6.setTextColor(getResources().getColor(R.color.white));
                act_recharge_1.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_1.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_2.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_2.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_3.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_3.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_4.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_4.setTextColor(getResources().getColor(R.color.col_72));
                act_recharge_5.setBackgroundResource(R.drawable.corners_recharge_bg_nochoice);
                act_recharge_5.setTextColor(getResources().getColor(R.color.col_72));
                break;
        }
    }

    /**
     * Binds each field to its view. The casts assume the layout gives these ids these widget
     * types, and a mismatch throws ClassCastException.
     */
    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        choice_alipay=(ImageView)findViewById(R.id.choice_alipay);
        choice_wxpay=(ImageView)findViewById(R.id.choice_wxpay);
        act_recharge_1=(TextView)findViewById(R.id.act_recharge_1);
        act_recharge_2=(TextView)findViewById(R.id.act_recharge_2);
        act_recharge_3=(TextView)findViewById(R.id.act_recharge_3);
        act_recharge_4=(TextView)findViewById(R.id.act_recharge_4);
        act_recharge_5=(TextView)findViewById(R.id.act_recharge_5);
        act_recharge_6=(TextView)findViewById(R.id.act_recharge_6);
    }

    /**
     * Makes onClick receive taps from all nine views. It needs findviewWithId to have run first,
     * or these calls hit null fields.
     */
    @Override
    public void initListener() {
        back.setOnClickListener(this);
        choice_alipay.setOnClickListener(this);
        choice_wxpay.setOnClickListener(this);
        act_recharge_1.setOnClickListener(this);
        act_recharge_2.setOnClickListener(this);
        act_recharge_3.setOnClickListener(this);
        act_recharge_4.setOnClickListener(this);
        act_recharge_5.setOnClickListener(this);
        act_recharge_6.setOnClickListener(this);
    }

    /**
     * Nothing to load, so the screen starts with whatever look the layout defines.
     */
    @Override
    public void initdata() {

    }
}
