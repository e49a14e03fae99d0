/*
 * Request body for a password change. The constructor takes the old and new password and fills
 * usersn from the current Session, so the request carries whatever usersn the session holds when
 * it is built.
 */
package com.selvarix.happyskate.model;

import com.selvarix.happyskate.utils.Session;

public class ChangePassReq {
	private String usersn;
	private String oldPassword;
	private String newPassword;

	public ChangePassReq(String oldPassword, String newPassword) {
		// Read once at construction; a later change to the session does not update this request.
		this.setUsersn(Session.instance().getUsersn());
		this.setOldPassword(oldPassword);
		this.setNewPassword(newPassword);
	}

	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public String getOldPassword() {
		return oldPassword;
	}
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
	public String getNewPassword() {
		return newPassword;
	}
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
