/*
 * Data holder for one SMS message. It adds body text and a long date to the name, address and type
 * fields it reads from BaseModel, and toString prints all five.
 */
package com.jallaren.cm.db.model;

/**
 * SMS record model.
 */
public class SystemSms extends BaseModel {
	private static final long serialVersionUID = 1L;
	private String body;
	private long date;
	
	
	public String getBody() {
		return body;
	}
	public long getDate() {
		return date;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setDate(long date) {
		this.date = date;
	}
	
	
	
	@Override
	public String toString() {
		return "SystemSms [name=" + name + ", address=" + address + ", body="
				+ body + ", type=" + type + ", date=" + date + "]";
	}
	
	
}
