// Stand-in for the ad network's client library (not served by any registry): an ad slot never gets an ad.
package com.google.ads;

import java.util.ArrayList;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NO_FILL
	}

	private final ArrayList<String> testDevices = new ArrayList<String>();
	private boolean testing;

	public void addTestDevice(String device) {
		testDevices.add(device);
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
