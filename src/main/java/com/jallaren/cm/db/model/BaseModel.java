package com.jallaren.cm.db.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String name;
	protected String address;
	protected int type;
}
