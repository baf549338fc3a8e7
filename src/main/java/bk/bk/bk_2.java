/*
 * Declares only static native methods, so each call here goes straight to the engine with no Java
 * logic; the overloads of bk and bl are told apart by their parameter lists alone.
 */
package bk.bk;

/**
 * Billing results handed to the engine; ZBillingManager calls these on the GL thread.
 */
public class bk_2 {
	public static native void bk(String productId, String title, int microCurrency, String currencyLabelRaw, String currencyLabel);

	public static native void bl();

	public static native void bn(String message);

	public static native void bk(String productId);

	public static native void bo(String transactionId, String data);

	public static native void bl(String productId);

	public static native void bk(String productId, String error);

	public static native void bk();

	public static native void bm(String result);
}
