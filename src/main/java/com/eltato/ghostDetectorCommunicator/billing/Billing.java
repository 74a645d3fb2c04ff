/*
 * Keeps the pro version status in step with the store. start builds a BillingClient on
 * MainActivity.i and connects to it. Once setup succeeds, it loads the details of the single pro
 * SKU and the stored purchases. A listener picks up purchases made through
 * startBuyProVersionPurchase. Each status change passes through setProVersionBought, which stores
 * the status and hands it to ProVersionDependentComponent.updateAll. MainActivity.i must be set
 * before start, and start must have loaded the details before a purchase can launch.
 */
package com.eltato.ghostDetectorCommunicator.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import java.util.Collections;
import java.util.List;

/**
 * Connects to the store, loads the pro version's details and purchases, and tells every
 * ProVersionDependentComponent the pro version status.
 */
public class Billing {

    /**
     * The one SKU id, used both to ask for the details and to recognise the purchase.
     */
    private static final String PRO_VERSION_SKU = "pro_version";

    /**
     * Null until the details load.
     */
    public static SkuDetails buyProVersionSkuDetails;
    /**
     * Stays false until a status arrives, so isProVersionBought reports the free version before
     * and during the first queries.
     */
    private static boolean proVersionBought;
    private static BillingClient billingClient;

    public static void start() {
        // The listener only ever sets true, so a cancelled or failed purchase flow leaves the
        // status already told unchanged.
        billingClient = BillingClient.newBuilder(MainActivity.i)
                .setListener((result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && containsProVersion(purchases))
                        setProVersionBought(true);
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Without billing the app still runs as the free version
                    setProVersionBought(false);
                    return;
                }
                // On an empty or null details list the field stays null, and
                // startBuyProVersionPurchase then does nothing. The details and purchases queries
                // run independently, and their callbacks may arrive in either order.
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(PRO_VERSION_SKU))
                        .setType(BillingClient.SkuType.INAPP).build(), (detailsResult, details) -> {
                    if (details != null && !details.isEmpty())
                        buyProVersionSkuDetails = details.get(0);
                });
                // A null or empty purchase list gives false, so components receive a first status
                // even when nothing was bought.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (purchasesResult, purchases) ->
                        setProVersionBought(containsProVersion(purchases)));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The status already told stays; the next start connects again
            }
        });
    }

    /**
     * True only for a purchase in the PURCHASED state whose SKUs include the pro SKU, so a pending
     * purchase does not count. For example, one PURCHASED purchase with SKUs [pro_version] gives
     * true, while the same purchase in the PENDING state gives false.
     */
    private static boolean containsProVersion(List<Purchase> purchases) {
        if (purchases != null)
            for (Purchase purchase : purchases)
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getSkus().contains(PRO_VERSION_SKU))
                    return true;
        return false;
    }

    /**
     * Components are told again even when the value repeats, so one that registered late still
     * receives the status on the next call.
     */
    private static void setProVersionBought(boolean bought) {
        proVersionBought = bought;
        ProVersionDependentComponent.updateAll(bought);
    }

    public static boolean isProVersionBought() {
        return proVersionBought;
    }

    /**
     * Silently does nothing before start has run or before the details have loaded.
     */
    public static void startBuyProVersionPurchase() {
        if (billingClient != null && buyProVersionSkuDetails != null)
            billingClient.launchBillingFlow(MainActivity.i, BillingFlowParams.newBuilder()
                    .setSkuDetails(buyProVersionSkuDetails).build());
    }
}
