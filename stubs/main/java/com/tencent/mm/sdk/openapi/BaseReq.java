package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's SDK request base (com.tencent.mm.sdk.openapi.BaseReq).
 */
public abstract class BaseReq {

	public String transaction;
}
