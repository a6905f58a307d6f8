package com.valdelin.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelin.R;

/**
 * Base of the screens whose layout includes base_bar. Subclasses call initBar after
 * setContentView; the back icon finishes the screen and the card help icon starts hidden.
 */
public class BaseTitleActivity extends FragmentActivity {
	public TextView tvtitle, tvbarright;
	public ImageView ivback, iv_more, ivcardhelp;

	public void initBar() {
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright = (TextView) findViewById(R.id.tvright);
		ivback = (ImageView) findViewById(R.id.ivback);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		ivcardhelp = (ImageView) findViewById(R.id.ivcardhelp);
		if (ivback != null) {
			ivback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (ivcardhelp != null) {
			ivcardhelp.setVisibility(View.GONE);
		}
	}
}
