package com.dordanix.frogcam.about;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.drawable.StringResources;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;

/** The menu's About screen: the app's name and installed version. */
public class AboutActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.skin_about_title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView name = new TextView(this);
        name.setText(StringResources.app_name);
        name.setTextSize(24);
        layout.addView(name);

        TextView version = new TextView(this);
        String appVersion = BuildConfigUtils.getAppVersion(this);
        version.setText(appVersion != null ? appVersion : "");
        layout.addView(version);

        setContentView(layout);
    }
}
