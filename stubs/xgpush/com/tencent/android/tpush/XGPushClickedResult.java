// Stand-in for Tencent XG push: XGPushClickedResult, the clicked push's custom content (JSON text).
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
