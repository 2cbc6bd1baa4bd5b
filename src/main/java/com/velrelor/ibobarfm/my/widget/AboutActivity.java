/*
 * Shows the about screen. CommonUtils.initBaseActivity sets up the base layout with the about
 * title and supplies the container that the about layout is inflated into. The version text is
 * then filled in from the installed version.
 */
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.uitl.CommonUtils;

/**
 * 关于：应用名称和版本。
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true, inflate returns the container itself, so the lookup below
        // searches the whole container.
        View content = getLayoutInflater().inflate(R.layout.activity_about,
                CommonUtils.initBaseActivity(this, R.string.set_about), true);
        TextView version = content.findViewById(R.id.about_version);
        // For example, a text of "Version {app_version}" becomes "Version " followed by whatever
        // getSoftwareVersion returns.
        version.setText(getString(R.string.set_about_version).replace("{app_version}", Common.getSoftwareVersion(this)));
    }
}
