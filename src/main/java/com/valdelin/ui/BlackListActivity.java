package com.valdelin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valdelin.R;

/**
 * The user's blacklist. No request lists blocked users, so the list shows its empty notice.
 */
public class BlackListActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		initBar();
		tvtitle.setText("黑名单");
		tvbarright.setVisibility(View.GONE);
		ListView lv_blacklist = (ListView) findViewById(R.id.lv_blacklist);
		lv_blacklist.setEmptyView(findViewById(R.id.tv_no));
	}
}
