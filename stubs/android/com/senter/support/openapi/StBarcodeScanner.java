/*
 * Stand-in for the handheld's barcode scanner (Senter SDK, com.senter.support.openapi), a device
 * this machine lacks. A scan returns the code that the system property "stubs.scanner.code" puts
 * in front of the scanner, or null (a failed scan) when there is none.
 */
package com.senter.support.openapi;

public class StBarcodeScanner {
	private static final StBarcodeScanner INSTANCE = new StBarcodeScanner();

	public static StBarcodeScanner getInstance() {
		return INSTANCE;
	}

	public String scan() throws InterruptedException {
		return System.getProperty("stubs.scanner.code");
	}
}
