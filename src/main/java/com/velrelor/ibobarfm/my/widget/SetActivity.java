/*
 * Shows the settings fragment inside the base layout that CommonUtils.initBaseActivity sets up,
 * under the settings title.
 */
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.uitl.CommonUtils;

/**
 * 设置页：在 activity_base 中显示 SetFragment。
 */
public class SetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.initBaseActivity(this, R.string.settings_title_set);
        // fram_base is the container inside the base layout.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fram_base, SetFragment.newInstance()).commit();
    }
}
