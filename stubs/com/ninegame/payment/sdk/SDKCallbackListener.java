/*
 * Stand-in for the payment SDK of this billing flavour (a billing service, not served by any
 * registry): see SDKCore.
 */
package com.ninegame.payment.sdk;

public interface SDKCallbackListener {
	void onSuccessful(int code, Response response);

	void onErrorResponse(SDKError error);
}
