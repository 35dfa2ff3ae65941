package com.jallaren.cm;

import java.util.HashMap;
import java.util.Map;

/**
 * Contact names of the message senders shown on the import screen, by address.
 */
public final class ContactNameMap {
	public static final Map names = new HashMap();

	private ContactNameMap() {
	}
}
