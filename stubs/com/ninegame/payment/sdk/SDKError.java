/*
 * Stand-in for the payment SDK of this billing flavour (a billing service, not served by any
 * registry): see SDKCore.
 */
package com.ninegame.payment.sdk;

public class SDKError {
	private final String message;

	public SDKError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
