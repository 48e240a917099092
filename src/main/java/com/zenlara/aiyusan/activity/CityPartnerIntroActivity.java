/*
 * Displays the city partner introduction layout and nothing else. It extends AppCompatActivity
 * directly, so none of the BaseActivity setup calls run here.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenlara.aiyusan.R;

/**
 * 城市合伙人简介
 */
public class CityPartnerIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_partner_intro);
    }
}
