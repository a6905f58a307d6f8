/*
 * A title fragment that listens for clicks and ignores every one.
 */
package com.valdelin.ui.fragment;

import android.view.View;

public class MyCardFragment extends BaseTitleFragment implements View.OnClickListener {



	@Override
	public void onClick(View v) {
	}

}
