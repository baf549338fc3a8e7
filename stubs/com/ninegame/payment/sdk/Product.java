/*
 * Stand-in for the payment SDK of this billing flavour (a billing service, not served by any
 * registry): see SDKCore.
 */
package com.ninegame.payment.sdk;

public class Product {
	private final String id;

	public Product(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
