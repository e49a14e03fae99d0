/*
 * Holds one entry with a creation time, content and type, all as strings, so no date or type
 * parsing happens here.
 */
package com.selvarix.happyskate.model;

public class YjfkResq {
	private String createTime;
	private String content;
	private String type;

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
