package com.valdelin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code, so the tab indicators sit in the TabWidget and take clicks. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
