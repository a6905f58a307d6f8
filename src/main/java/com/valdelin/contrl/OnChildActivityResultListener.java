/*
 * Callback passing on a child activity's request code, result code and Intent.
 */
package com.valdelin.contrl;

import android.content.Intent;

public interface OnChildActivityResultListener {
	public void OnChildActivityResult(int requestCode, int resultCode, Intent data);
}
