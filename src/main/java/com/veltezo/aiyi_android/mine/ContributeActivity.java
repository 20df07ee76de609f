/*
 * Shows the contribute layout. Its only behavior is a back button that finishes the activity.
 */
package com.veltezo.aiyi_android.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.veltezo.aiyi_android.R;

/**
 * 投稿
 */
public class ContributeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute);
		findViewById(R.id.iv_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
