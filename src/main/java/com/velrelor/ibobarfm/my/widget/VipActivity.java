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
        // VipFragment 只有带参数的构造方法，系统无法重建它，所以不恢复旧的 fragment（下面按 intent 重新创建）
        super.onCreate(null);
        CommonUtils.initBaseActivity(this, R.string.settings_title_vip);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fram_base, new VipFragment(getIntent().getStringExtra("type"))).commit();
    }
}
