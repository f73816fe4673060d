/*
 * An activity for buying a one-time ad-removal product or one of three subscriptions, and for
 * restoring earlier purchases, through the anjlab BillingProcessor. onCreate builds the processor
 * with a handler whose onBillingInitialized sets readyToPurchase, and onClick refuses every action
 * until then. Purchase flows return through onActivityResult, which forwards to the processor, and
 * onDestroy releases it. Restoring switches ads off through SharedPrefManager when the ad-removal
 * product is owned, and back on when the owned list cannot be loaded.
 */
package in.midetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class InAppBilling extends AppCompatActivity {
    TextView product_title, product_desc, subscription_1_title, subscription_1_desc, subscription_2_title, subscription_2_desc, subscription_3_title, subscription_3_desc;

    private static final String LICENSE_KEY =
            "YOUR_LICENSE_KEY";
    private BillingProcessor bp;
    /**
     * False until the billing service has initialized; onClick checks it before starting any
     * purchase or restore.
     */
    private boolean readyToPurchase = false;
    private static final String MERCHANT_ID = null;

    /**
     * Ownership of this one-time product is what restore checks before switching ads off.
     */
    private static final String PRODUCT_ID_DEADIFY = "premium_account";
    private static final String SUBSCRIPTION_ID_BASIC = "extend_subscription_basic";
    private static final String SUBSCRIPTION_ID_PREMIUM = "extend_subscription_premium";
    private static final String SUBSCRIPTION_ID_CORPORATE = "extend_subscription_corporate";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);

        // Only warns; the processor is still constructed afterwards either way.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID,
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                        // Which toast appears depends on whether the ID is already in the
                        // processor's owned list when this callback runs.
                        if (bp.listOwnedProducts().contains(productId)) {
                            showToast("Product already purchased :)");
                        } else {
                            showToast("Product purchase successful :)");
                        }
                    }

                    @Override
                    public void onBillingError(int errorCode, @Nullable Throwable error) {
                        // Codes 0 to 8 each get a message; any other code shows nothing.
                        switch (errorCode) {
                            case 0:
                                showToast("Purchase successful :)");
                                break;
                            case 1:
                                showToast("User pressed back or canceled a dialog");
                                break;
                            case 2:
                                showToast("Network connection is down");
                                break;
                            case 3:
                                showToast("Billing API version is not supported for the type requested");
                                break;
                            case 4:
                                showToast("Requested product is not available for purchase");
                                break;
                            case 5:
                                showToast("Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest");
                                break;
                            case 6:
                                showToast("Fatal error during the API action");
                                break;
                            case 7:
                                showToast("Failure to purchase since item is already owned");
                                break;
                            case 8:
                                showToast("Failure to consume since item is not owned");
                                break;
                        }
                    }

                    @Override
                    public void onBillingInitialized() {
                        readyToPurchase = true;
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        // There are three outcomes: a successful reload that finds the ad-removal
                        // product disables ads; a successful reload without it leaves the ads
                        // setting unchanged; a failed reload enables ads. The restore button in
                        // onClick repeats this logic.
                        if (bp.loadOwnedPurchasesFromGoogle()) {
                            Toast.makeText(InAppBilling.this, "Purchase Restoration Successful", Toast.LENGTH_SHORT).show();

                            if (bp.listOwnedProducts().contains(PRODUCT_ID_DEADIFY)) {
                                SharedPrefManager.getInstance(getApplicationContext()).disableAds();
                                Toast.makeText(InAppBilling.this, "De-adify activation Successful", Toast.LENGTH_SHORT).show();
                            }
                            // Will turn off the Dreaded Ads
                        } else {
                            // Will turn on the Dreaded Ads
                            SharedPrefManager.getInstance(getApplicationContext()).enableAds();
                            Toast.makeText(InAppBilling.this, "Could not verify any previous purchase", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // release unbinds from the billing service; bp is null only if onCreate never reached its
        // construction.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            // Results that the processor does not take as its own purchase flow go to the normal
            // handler.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Dispatches on the clicked view's ID, and the restore button is blocked like the others until
     * billing has initialized. Purchases and subscriptions open the Play purchase flow, whose
     * result arrives in onActivityResult and then in the handler callbacks.
     */
    public void onClick(View view) {
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }
        switch (view.getId()) {
            case R.id.purchase_deadify:
                bp.purchase(InAppBilling.this, PRODUCT_ID_DEADIFY);
                break;
            case R.id.restore_purchase:
                // Same three outcomes as onPurchaseHistoryRestored: the owned product disables
                // ads, a successful load without it changes nothing, and a failed load enables
                // ads.
                if (bp.loadOwnedPurchasesFromGoogle()) {
                    Toast.makeText(InAppBilling.this, "Purchase Restoration Successful", Toast.LENGTH_SHORT).show();

                    if (bp.listOwnedProducts().contains(PRODUCT_ID_DEADIFY)) {
                        SharedPrefManager.getInstance(getApplicationContext()).disableAds();
                        Toast.makeText(InAppBilling.this, "De-adify activation Successful", Toast.LENGTH_SHORT).show();
                    }
                    // Will turn off the Dreaded Ads
                } else {
                    // Will turn on the Dreaded Ads
                    SharedPrefManager.getInstance(getApplicationContext()).enableAds();
                    Toast.makeText(InAppBilling.this, "Could not verify any previous purchase", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.subscription_1_purchase:
                bp.subscribe(this, SUBSCRIPTION_ID_BASIC);
                break;
            case R.id.subscription_2_purchase:
                bp.subscribe(this, SUBSCRIPTION_ID_PREMIUM);
                break;
            case R.id.subscription_3_purchase:
                bp.subscribe(this, SUBSCRIPTION_ID_CORPORATE);
                break;
        }
    }
}
