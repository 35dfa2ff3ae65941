/*
 * Static entry points that either queue a protocol on HttpQueue or take it off the queue and
 * cancel it; both ignore null.
 */
package com.ixtetec.common.protocol;

import com.ixtetec.common.http.HttpQueue;

/**
 * Protocol管理器
 * 
 * 
 */
public class ProtocolManager {

	/**
	 * 取消指定协议
	 * 
	 * @param proto
	 */
	public static void cancel(Protocol proto) {
		if (proto != null) {
			// Taken off the queue before cancel empties its observers.
			HttpQueue.remove(proto);
			proto.cancel();
		}
	}

	/**
	 * 执行指定协议
	 * 
	 * @param proto
	 */
	public static boolean invoke(Protocol proto) {
		boolean invoke = false;
		if (proto != null)
			invoke = HttpQueue.add(proto);
		return invoke;
	}

}
