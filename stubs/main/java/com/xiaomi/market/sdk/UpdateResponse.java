package com.xiaomi.market.sdk;

/**
 * Stand-in for the Xiaomi market update SDK's answer (com.xiaomi.market.sdk.UpdateResponse): the
 * new version a check found.
 */
public class UpdateResponse {

	public String versionName;
	public int versionCode;
	public String updateLog;
	public String path;
}
