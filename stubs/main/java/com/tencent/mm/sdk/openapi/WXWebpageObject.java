package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's SDK web page content (com.tencent.mm.sdk.openapi.WXWebpageObject).
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
