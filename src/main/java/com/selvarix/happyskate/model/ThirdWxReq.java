/*
 * Plain holder for three numeric ids, a usersn string and a submitDetail flag, with a getter and
 * setter for each and no other logic.
 */
package com.selvarix.happyskate.model;

public class ThirdWxReq {
	/**
	 * The ids are primitive longs, so an id that was never set reads as 0 rather than null.
	 */
	private long qqId;
	private long weixinId;
	private long weiboId;
	private String usersn;
	private boolean submitDetail;
	public long getQqId() {
		return qqId;
	}
	public void setQqId(long qqId) {
		this.qqId = qqId;
	}
	public long getWeixinId() {
		return weixinId;
	}
	public void setWeixinId(long weixinId) {
		this.weixinId = weixinId;
	}
	public long getWeiboId() {
		return weiboId;
	}
	public void setWeiboId(long weiboId) {
		this.weiboId = weiboId;
	}
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public boolean getSubmitDetail() {
		return submitDetail;
	}
	public void setSubmitDetail(boolean submitDetail) {
		this.submitDetail = submitDetail;
	}

	
}
