package com.jallaren.cm.db.model;

/**
 * A stored row with an id and a read flag.
 */
public abstract class RecordModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	protected long id;
	protected int read;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public int getRead() { return read; }
	public void setRead(int read) { this.read = read; }
}
