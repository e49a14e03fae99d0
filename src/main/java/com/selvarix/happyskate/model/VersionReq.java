/*
 * Request body for a version query, carrying only the client type string.
 */
package com.selvarix.happyskate.model;

public class VersionReq {
	private String clientType;

	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
}
