package app.billing.callback;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.lambda.common.iap.google.BillingClientLifecycle;

import java.lang.ref.SoftReference;

/**
 * One object serves as both the consume and the acknowledge listener, so either response reaches
 * BillingClientLifecycle with the same listener reference and purchase.
 */
public final class PurchaseResponseCallback implements ConsumeResponseListener, AcknowledgePurchaseResponseListener {

  public final SoftReference listenerRef;
  public final Purchase purchase;

  public PurchaseResponseCallback(SoftReference reference, Purchase purchase, int type) {
    this.listenerRef = reference;
    this.purchase = purchase;
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult result) {
    BillingClientLifecycle.handleAcknowledgeResponse(listenerRef, purchase, result);
  }

  @Override
  public void onConsumeResponse(BillingResult result, String purchaseToken) {
    BillingClientLifecycle.handleConsumeResponse(listenerRef, purchase, result, purchaseToken);
  }
}
