/*
 * Holds a version query result: the offered version name, its description, a creation time, a
 * download URL and a force-update flag.
 */
package com.selvarix.happyskate.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable without a declared serialVersionUID, so Java computes one from the class shape, and
 * adding or renaming fields changes it.
 */
public class VersionResp implements Serializable {
	private String version;
	private String description;
	private Date createTime;
	private String downloadUrl;
	private boolean forceUpdate;

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public boolean getForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
