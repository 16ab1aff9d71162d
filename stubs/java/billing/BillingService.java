package billing;

/**
 * Stand-in for the app store's billing service, which the heart purchase screen
 * (left.offerwall.BuyMaumActivity) asks to sell hearts. No store is here to take a payment, so
 * every purchase answers unpaid: the purchase was not completed.
 */
public class BillingService {

	public interface OnPurchaseListener {
		/**
		 * @param productId the product asked for
		 * @param paid true only when the store took the payment
		 */
		void onPurchaseFinished(String productId, boolean paid);
	}

	public void purchase(String productId, OnPurchaseListener listener) {
		listener.onPurchaseFinished(productId, false);
	}
}
