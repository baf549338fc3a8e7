/*
 * Keeps the ZBillingManager given at construction in a protected field; no Java code in this class
 * uses it.
 */
package bk.bk;

import com.zf.billing.ZBillingManager;

/**
 * Billing service registered for native code; its calls are made by the engine.
 */
public class bm {
	protected ZBillingManager billingManager;

	public bm(ZBillingManager billingManager) {
		this.billingManager = billingManager;
	}
}
