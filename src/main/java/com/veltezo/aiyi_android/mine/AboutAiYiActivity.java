/*
 * Shows the about screen with "版本 " plus the version name from SettingActivity.getAppVersionName,
 * and a back button that finishes the activity.
 */
package com.veltezo.aiyi_android.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltezo.aiyi_android.R;

/**
 * 关于爱意
 */
public class AboutAiYiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.version_number)).setText("版本 " + SettingActivity.getAppVersionName(this));
		findViewById(R.id.iv_about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
