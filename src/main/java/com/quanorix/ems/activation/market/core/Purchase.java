package com.quanorix.ems.activation.market.core;

/**
 * Encapsulates the information that comes in from Android Market about
 * purchase transactions.
 */
public class Purchase {
	/** The purchase state of the order */
	public MarketPurchaseState purchaseState;

	/**
	 * When null, BillingService neither forwards nor confirms this purchase.
	 */
	public String notifyId;

	/**
	 * Passed unchanged to the observer.
	 */
	public String productId;

	/** The order ID */
	public String orderId;

	/** The time the product was purchased */
	public long purchaseTime;

	/** The developer payload associated with this purchase */
	public String developerPayload;

	/**
	 * Creates a purchase object with the given parameters.
	 */
	public Purchase(MarketPurchaseState purchaseState, String notifyId, String productId,
			String orderId, long purchaseTime, String developerPayload){
		this.purchaseState = purchaseState;
		this.notifyId = notifyId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
