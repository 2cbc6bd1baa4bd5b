package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.fragment.BackHandledInterface;
import com.velrelor.ibobarfm.uitl.CommonUtils;

/**
 * 会员页：在 activity_base 中显示 VipFragment，可选的 "type" extra（int 或 String）为已购商品类型。
 */
public class VipActivity extends AppCompatActivity implements BackHandledInterface {
    private BackHandledFragment mBackHandedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // VipFragment 只有带参数的构造方法，系统无法重建它，所以不恢复旧的 fragment（下面按 intent 重新创建）
        super.onCreate(null);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_base);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setPadding(0, CommonUtils.getStatusHeight(this), 0, 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.actionbar_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.settings_title_vip);
        Object type = getIntent().getExtras() == null ? null : getIntent().getExtras().get("type");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fram_base, new VipFragment(type == null ? null : String.valueOf(type))).commit();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }
}
