package app.billing.callback;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.lambda.common.iap.google.BillingClientLifecycle;

import java.lang.ref.SoftReference;

/**
 * One object serves as both the consume and the acknowledge listener, so either response reaches
 * BillingClientLifecycle with the same client reference and purchase.
 */
public final class PurchaseResponseCallback implements ConsumeResponseListener, AcknowledgePurchaseResponseListener {

  public final SoftReference clientRef;
  public final Purchase purchase;

  public PurchaseResponseCallback(SoftReference reference, Purchase purchase, int type) {
    this.clientRef = reference;
    this.purchase = purchase;
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult result) {
    BillingClientLifecycle.handleAcknowledgeResponse(clientRef, purchase, result);
  }

  @Override
  public void onConsumeResponse(BillingResult result, String s) {
    BillingClientLifecycle.handleConsumeResponse(clientRef, purchase, result, s);
  }
}
