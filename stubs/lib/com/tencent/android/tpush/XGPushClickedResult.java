// Plain stand-in for Tencent XG push (not rebuilt): a notification that was clicked (action type 0)
// or cleared (action type 2).
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final long actionType;
	private final String title;
	private final String content;
	private final String customContent;

	public XGPushClickedResult(long actionType, String title, String content, String customContent) {
		this.actionType = actionType;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [actionType=" + actionType + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + "]";
	}
}
