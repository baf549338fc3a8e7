/*
 * Base class for store billing back ends. Subclasses keep a catalogue mapping game product ids to
 * market ids, and they request product data, purchases and restores. Store results are reported
 * through the invoke* methods. Those methods queue each callback on the GLSurfaceView's render
 * thread, where the static methods pass it to bk_2.
 */
package com.zf.billing;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import bk.bk.bk_2;

import java.util.HashMap;
import java.util.Map;

public abstract class ZBillingManager {
	
	/**
	 * Keyed by game product id. Each value holds the store's market id, and the Hardcode subclass
	 * also holds a price and an amount.
	 */
	protected HashMap<String, ProductDescription> products;
	protected Activity activity;
	/**
	 * Starts false; subclasses set it once the store is usable.
	 */
	protected boolean available;
	protected GLSurfaceView view;
	
	public static class ProductDescription {
		public String marketid;
		
		public ProductDescription(String marketid) {
			this.marketid = marketid;
		}
	}
	
	public static class HardcodeProductDescription extends ProductDescription {
		
		public String price;
		public int amount;
		public String priceValue;
		public String currencyCode;
		
		public HardcodeProductDescription(String marketid, String price, int amount,
				String priceValue, String currencyCode) {
			super(marketid);
			this.price = price;
			this.amount = amount;
			this.priceValue = priceValue;
			this.currencyCode = currencyCode;
		}
	}
	
	public ZBillingManager(Activity activity, GLSurfaceView view) {
		this.activity = activity;
		this.view = view;
		this.products = new HashMap<String, ProductDescription>();
		this.available = false;
	}
	
	public void addProduct(String productId, ProductDescription description) {
		products.put(productId, description);
	}
	
	/**
	 * The productId must have been added through addProduct first.
	 */
	protected String getProductMarketId(String productId) {
		return products.get(productId).marketid;
	}
	
	/**
	 * Reverse lookup by linear scan, returning "" when no product has that market id. If two
	 * products share a market id, which one wins depends on HashMap iteration order.
	 */
	protected String getProductIdByMarketId(String marketid) {
		for (Map.Entry<String, ProductDescription> p : products.entrySet()) {
			if (marketid.equals(p.getValue().marketid)) {
				return p.getKey();
			}
		}
		return "";
	}
	
	protected boolean hasProduct(String productId) {
		return products.containsKey(productId);
	}
	
	public abstract void requestProductsData();
	
	public boolean isAvailable() {
		return available;
	}
	
	public abstract boolean showProcessingOnProductsRequest();
	
	public abstract boolean showProcessingOnPurchase();
	
	public boolean isRestoreOnLaunchRequired() {
		return false;
	}
	
	/**
	 * The default ignores productParams; subclasses that need them override this overload.
	 */
	public void purchase(String productId, String productParams) {
		purchase(productId);
	}
	
	public abstract void purchase(String productId);
	
	public abstract void restorePurchases();
	
	protected static void productDataReceived(String productId,
			String title, int microCurrency, String currencyLabelRaw, String currencyLabel) {
		bk_2.bk(productId, title, microCurrency, currencyLabelRaw, currencyLabel);
	}
	
	protected static void productDataRequestCompleted() {
		bk_2.bl();
	}
	
	protected static void productDataRequestError(String message) {
		bk_2.bn(message);
	}
	
	/**
	 * Store callbacks arrive off the render thread. queueEvent moves each report onto the thread
	 * that runs the GL renderer, so the static handlers run there in queue order.
	 */
	protected void invokeProductDataReceived(final String productId,
			final String title, final int microCurrency, 
			final String currencyLabelRaw, final String currencyLabel) {
		view.queueEvent(new Runnable() {
			@Override
			public void run() {				
				productDataReceived(productId, title, microCurrency, currencyLabelRaw, currencyLabel);
			}
		});
	}
	
	protected void invokeProductDataRequestCompleted() {
		view.queueEvent(new Runnable() {
			public void run() {
				productDataRequestCompleted();
			}
		});
	}
	
	protected void invokeProductDataRequestError(final String message) {
		view.queueEvent(new Runnable() {
			public void run() {
				productDataRequestError(message);
			}
		});
	}
	
	protected static void purchased(String productId) {
		bk_2.bk(productId);
	}
	
	protected static void transactionDataReceived(String transactionid, String data) {
		bk_2.bo(transactionid, data);
	}
	
	protected static void purchaseCanceled(String productId) {
		bk_2.bl(productId);
	}
	
	protected static void purchaseRequestError(String productId, String error) {
		bk_2.bk(productId, error);
	}

	protected void invokePurchased(final String productId) {
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				purchased(productId);
			}
		});
	}
	
	/**
	 * Transaction data is delivered before the purchase inside one queued task, so nothing queued
	 * later can run between the two.
	 */
	protected void invokePurchased(final String productId, 
			final String transactionId, final String data) {
		view.queueEvent(new Runnable() {
			public void run() {
				transactionDataReceived(transactionId, data);
				purchased(productId);
			}
		});
	}

	protected void invokePurchaseCanceled(final String productId) {
		view.queueEvent(new Runnable() {
			public void run() {
				purchaseCanceled(productId);
			}
		});
	}

	protected void invokePurchaseRequestError(final String productId, final String error) {
		view.queueEvent(new Runnable() {
			public void run() {
				purchaseRequestError(productId, error);
			}
		});
	}
	
	protected static void restoreRequestCompleted() {
		bk_2.bk();
	}
	
	protected static void restoreRequestError(String result) {
		bk_2.bm(result);
	}
	
	/**
	 * Restore outcomes go through the same render-thread queue as product and purchase reports.
	 */
	protected void invokeRestoreRequestCompleted() {
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				restoreRequestCompleted();
			}
		});
	}

	protected void invokeRestoreRequestError(final String error) {
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				restoreRequestError(error);
			}
		});
	}
}
