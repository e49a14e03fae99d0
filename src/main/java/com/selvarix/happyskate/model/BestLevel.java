/*
 * Serializable record of a user's best result for one project, with its update time and the
 * skateId it links to.
 */
package com.selvarix.happyskate.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed serial version.
 */
public class BestLevel implements Serializable {
	private String project;
	private String result;
	private String updateTime;
	private int skateId;

	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public int getSkateId() {
		return skateId;
	}
	public void setSkateId(int skateId) {
		this.skateId = skateId;
	}
}
