/*
 * Holds a message's title, description, thumbnail bytes and media object as plain public fields.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's SDK message (com.tencent.mm.sdk.openapi.WXMediaMessage).
 */
public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
