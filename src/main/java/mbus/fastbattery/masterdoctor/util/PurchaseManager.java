/*
 * Gates a single pro product behind in-app billing and remembers in SharedPreferences whether the
 * purchase prompt still applies. The constructor reads the "show_inapp" flag, and only while it is
 * true does it set up a BillingClient; a successful setup queries the inventory, and an owned
 * product clears the flag. purchase() starts the billing flow, and its result reaches
 * purchaseListener only if the host activity forwards onActivityResult to this object. The flag is
 * kept both in the showInApp field and in the package-named preferences file, and both are cleared
 * together on success.
 */
package mbus.fastbattery.masterdoctor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.billing.BillingClient;
import mbus.fastbattery.masterdoctor.billing.BillingResult;
import mbus.fastbattery.masterdoctor.billing.Inventory;
import mbus.fastbattery.masterdoctor.billing.Purchase;

public class PurchaseManager {

    /**
     * Key handed to BillingClient when it is built.
     */
    private final String publicKey =
                    "YOUR_BASE64_PUBLIC_KEY";
    public boolean showInApp;
    private final String productId = "battery_doctor_pro";
    private PurchaseCallback callback;
    private Activity activity;
    private BillingClient billing;

    public PurchaseManager(final Activity activity, PurchaseCallback callback) {

        super();

        SharedPreferences prefs = activity
                .getSharedPreferences(activity.getPackageName(), 0);
        // No stored value means true, so a fresh install shows the purchase option.
        showInApp = prefs.getBoolean("show_inapp", true);

        this.callback = callback;
        this.activity = activity;

        // When the flag is already false, billing stays null and purchase() reports success
        // without contacting billing.
        if (showInApp) {
            try {
                billing = new BillingClient(activity, publicKey);
                billing.startSetup(new BillingClient.InitListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        try {
                            if (result.isSuccess()) {
                                // Checks whether the product was already bought
                                ArrayList<String> skuList = new ArrayList<String>();
                                skuList.add(productId);
                                // The query result goes to queryListener, which restores a
                                // purchase made earlier.
                                billing.queryInventoryAsync(true, skuList, queryListener);
                            }
                        }catch (Exception ex){}
                    }
                });

            } catch (SecurityException e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the same flag without building a manager or touching billing.
     */
    public static boolean isInAppShown(Context context){
        SharedPreferences prefs = context
                .getSharedPreferences(context.getPackageName(), 0);
        return prefs.getBoolean("show_inapp", true);
    }

    private void showPurchaseFailure(){
        if (activity != null){
            Toast.makeText(activity,"Purchase failed , please try again a later",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passed to launchPurchaseFlow with the purchase flow.
     */
    private final int requestCode = 10111;
    private final String emptyPayload = "";
    public void purchase(){
        if (showInApp){
            try {
                billing.launchPurchaseFlow(this.activity, productId,requestCode, purchaseListener, emptyPayload);
            }catch (Exception e){
                if (callback != null){
                    callback.onFailure();
                }
                showPurchaseFailure();
            }

        }else {
            // No purchase is needed here, so the caller is told it succeeded at once.
            callback.onSuccess();
        }


    }

    /**
     * Must be called from the host activity's onActivityResult; without it the billing client
     * never reports the purchase result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        try {
            if (billing != null) {
                billing.handleActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){

        }
    }

    private BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // A failed result, or one arriving with billing null, goes to the failure branch
            // below.
            if (billing != null && !result.isFailure()) {
                // The product must match productId; a success for another product is ignored, with
                // no callback.
                if (result.isSuccess() && purchase != null && purchase.getSku().equals(productId)) {
                    showInApp = false;
                    final String PREFS_NAME = activity.getPackageName();
                    SharedPreferences.Editor sharedPreferences = activity.getSharedPreferences(PREFS_NAME, 0).edit();
                    sharedPreferences.putBoolean("show_inapp", false);
                    // commit writes synchronously, so the flag is stored before onSuccess runs.
                    sharedPreferences.commit();
                    if (callback != null) callback.onSuccess();
                }
            }else {
                callback.onFailure();
                showPurchaseFailure();
            }
        }
    };

    private BillingClient.QueryListener queryListener = new BillingClient.QueryListener() {
        @Override
        public void onQueryFinished(BillingResult result, Inventory inventory) {
            if (!result.isFailure()) {
                try {
                    // Finding the product means it was bought before, so the prompt is switched
                    // off; no callback fires on this path.
                    if (inventory.hasPurchase(productId)) {
                        showInApp = false;
                        final String PREFS_NAME = activity.getPackageName();
                        SharedPreferences.Editor sharedPreferences = activity.getSharedPreferences(PREFS_NAME, 0).edit();
                        sharedPreferences.putBoolean("show_inapp", false);
                        sharedPreferences.commit();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    public interface PurchaseCallback{
        void onSuccess();
        void onFailure();
    }
}
