// Stand-in for the store's in-app billing service. There is no store here: setup succeeds, the
// inventory holds no purchase, and a purchase flow ends as not bought.
package mbus.fastbattery.masterdoctor.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class BillingClient {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    public interface InitListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface QueryListener {
        void onQueryFinished(BillingResult result, Inventory inventory);
    }

    private boolean setupDone;

    public BillingClient(Activity activity, String base64PublicKey) {
    }

    public void startSetup(InitListener listener) {
        setupDone = true;
        listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
    }

    /** Reports the products owned: none are. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryListener listener) {
        checkSetupDone();
        listener.onQueryFinished(new BillingResult(RESPONSE_OK, "Inventory refresh successful."), new Inventory());
    }

    /** No store can take the payment, so the flow ends at once as not bought. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseListener listener, String payload) {
        checkSetupDone();
        listener.onPurchaseFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE,
                "Billing is not available for " + sku + "."), null);
    }

    /** No purchase flow waits for an activity result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("Billing setup is not done.");
        }
    }
}
