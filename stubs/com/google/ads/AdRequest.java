// Stand-in for the legacy AdMob AdRequest (com.google.ads): holds the testing flag only.
package com.google.ads;

public class AdRequest {

	private boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}

	public boolean isTesting() {
		return testing;
	}
}
