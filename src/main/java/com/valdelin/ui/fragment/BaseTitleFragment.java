package com.valdelin.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the tab and child fragments. Each subclass builds its own bar.
 */
public class BaseTitleFragment extends Fragment {

	public BaseTitleFragment() {
	}
}
