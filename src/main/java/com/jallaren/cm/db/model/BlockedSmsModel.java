package com.jallaren.cm.db.model;

/**
 * One message kept in the spam box.
 */
public class BlockedSmsModel extends RecordModel {
	private static final long serialVersionUID = 1L;
	private String body;
	private long date;
	private int blockMode;

	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public int getBlockMode() { return blockMode; }
	public void setBlockMode(int blockMode) { this.blockMode = blockMode; }
}
