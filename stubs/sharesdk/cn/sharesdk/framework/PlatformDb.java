// Stand-in for ShareSDK: PlatformDb, the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;

	public String getUserId() {
		return userId;
	}
}
