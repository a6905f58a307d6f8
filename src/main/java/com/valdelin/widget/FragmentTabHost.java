package com.valdelin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's TabHost whose tabs are fragments shown in a separate container, under the
 * name that main_tab_layout and NewMainActivity use.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
