package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's SDK entry (com.tencent.mm.sdk.openapi.IWXAPI), made by WXAPIFactory.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
