/*
 * Row of the db_userzan table linking two identifiers, saved and queried through the xUtils
 * DbUtils annotations.
 */
package com.selvarix.happyskate.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Local record of a like: usern holds the devicesn, peousern the liked user.
 */
@Table(name = "db_userzan")
public class UserZan {
	@Id @Column(column="_id")
	private int id;
	private String usern;
	private String peousern;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUsern() {
		return usern;
	}
	public void setUsern(String usern) {
		this.usern = usern;
	}
	public String getPeousern() {
		return peousern;
	}
	public void setPeousern(String peousern) {
		this.peousern = peousern;
	}
}
