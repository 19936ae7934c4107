// Stand-in for the Baidu location SDK (not served by any registry): only the members this app calls,
// written from its callers. 定位结果回调。
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
