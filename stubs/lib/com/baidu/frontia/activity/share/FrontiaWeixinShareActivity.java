// Plain stand-in for Baidu Frontia (not rebuilt): the WeChat share callback activity; it has
// nothing to handle and closes at once.
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	protected boolean handleIntent() {
		return false;
	}
}
