/*
 * Hosts VipFragment in the base layout and passes it the "type" intent extra.
 */
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.uitl.CommonUtils;

/**
 * 会员页：在 activity_base 中显示 VipFragment，可选的 "type" extra 为已购商品类型。
 */
public class VipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.initBaseActivity(this, R.string.settings_title_vip);
        // 重建时系统按参数恢复 VipFragment，只在首次创建时按 intent 放入
        if (savedInstanceState == null) {
            // getStringExtra returns null when the extra is absent, and VipFragment then receives
            // null.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fram_base, new VipFragment(getIntent().getStringExtra("type"))).commit();
        }
    }
}
