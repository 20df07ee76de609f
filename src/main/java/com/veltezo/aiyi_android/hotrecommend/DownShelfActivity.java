/*
 * Screen with a back icon and a go-home button: back only closes this screen, while go-home starts
 * MainActivity, calls its static toHomePager and then closes this screen.
 */
package com.veltezo.aiyi_android.hotrecommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veltezo.aiyi_android.MainActivity;
import com.veltezo.aiyi_android.R;

public class DownShelfActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private Button bt_gohome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downshelf);
		init();
	}
	
	
	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_downshelf_back);
		bt_gohome = (Button) findViewById(R.id.bt_downshelf_gohome);
		iv_back.setOnClickListener(this);
		bt_gohome.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_downshelf_back:
			finish();
			break;
		case R.id.bt_downshelf_gohome:
			// startActivity only queues the launch, so toHomePager runs before MainActivity is
			// shown.
			startActivity(new Intent(this,MainActivity.class));
			MainActivity.toHomePager();
			finish();
			break;
		default:
			break;
		}
	}

}
