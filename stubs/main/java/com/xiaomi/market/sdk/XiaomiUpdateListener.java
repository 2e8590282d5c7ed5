package com.xiaomi.market.sdk;

/**
 * Stand-in for the Xiaomi market update SDK's listener (com.xiaomi.market.sdk.XiaomiUpdateListener).
 * updateStatus: 0 update, 1 none, 2 Wi-Fi only, 3 no network, 4 server failed, 5 local app info failed.
 */
public interface XiaomiUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
