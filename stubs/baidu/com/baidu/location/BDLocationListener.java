// Stand-in for Baidu Location SDK: BDLocationListener (old two-method form).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
