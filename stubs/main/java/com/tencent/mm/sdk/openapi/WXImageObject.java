package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's SDK image content (com.tencent.mm.sdk.openapi.WXImageObject).
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;
}
