package com.jallaren.cm.db.model;

/**
 * One message kept in the spam box.
 */
public class BlockedSmsModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	private long id;
	private String body;
	private long date;
	private int read;
	private int blockMode;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public int getRead() { return read; }
	public void setRead(int read) { this.read = read; }
	public int getBlockMode() { return blockMode; }
	public void setBlockMode(int blockMode) { this.blockMode = blockMode; }
}
