package com.veltezo.aiyi_android.special;

import android.app.Activity;

public class SpecialActivity extends Activity {
}
