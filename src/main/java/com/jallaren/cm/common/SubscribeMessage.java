package com.jallaren.cm.common;

/**
 * A subscription message handed to the main screen: its text and sender.
 */
public class SubscribeMessage {
	public String content;
	public String number;
}
