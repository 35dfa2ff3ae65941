package com.library.ad.event;

import com.library.ad.util.AdLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every ad event to the registered observers (statistics) and the log.
 */
public final class AdEventDispatcher {
	public interface Observer {
		void onAdEvent(AdEvent event);
	}

	private static final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<Observer>();

	private AdEventDispatcher() {
	}

	public static void addObserver(Observer observer) {
		observers.addIfAbsent(observer);
	}

	public static void removeObserver(Observer observer) {
		observers.remove(observer);
	}

	public static void dispatch(AdEvent event) {
		AdLogger.log("event: " + event);
		for (Observer o : observers) {
			o.onAdEvent(event);
		}
	}
}
