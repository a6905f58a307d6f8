/*
 * A TextView that draws its text struck through: each of its three constructors calls init, which
 * replaces the paint flags with STRIKE_THRU_TEXT_FLAG alone.
 */
package com.valdelin.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class FlagsTextView extends TextView {

	public FlagsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FlagsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlagsTextView(Context context) {
		super(context);
		init();
	}

	private void init(){
		getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
