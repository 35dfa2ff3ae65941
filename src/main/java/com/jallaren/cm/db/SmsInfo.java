package com.jallaren.cm.db;

/**
 * A number being classified or listed: the caller or sender, the contact name found for it and,
 * for calls, how to handle them and the reply to send.
 */
public class SmsInfo {
	public long id;
	public String number;
	public String name;
	public String replyText;
	/** 0 ring, 1 mute, 2 hide to home, 3 reply by SMS. */
	public int callHandle;
	public int incomingCallHandle;
	public long photoId;
	/**
	 * A private message or call (or, for a private contact, the latest one): its text, date, type
	 * (SMS types 1 in, 2 sent, 4 pending, 5 failed, 6 queued; TYPE_CALL for a call), read flag
	 * and, for a contact, the count of unread messages and new calls.
	 */
	public String body;
	public long date;
	public int type;
	public int read;
	public int unreadCount;
	public static final int TYPE_CALL = 100;
}
