/*
 * Static points explanation page whose back icon closes the screen.
 */
package com.veltezo.aiyi_android.sign_in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.veltezo.aiyi_android.R;

/**
 * 积分说明
 */
public class IntegralDescriptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_description);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
