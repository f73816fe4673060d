package in.midetec;

import in.midetec.reports.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With no store on the device, the billing library answers unpaid and nothing can be bought. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

    @Test
    public void withNoStoreEveryPurchaseIsRefusedAsUninitialized() throws Exception {
        // No store on this device: nothing answers the billing service's bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        InAppBilling premium = Session.menu(R.id.action_premium, InAppBilling.class);
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16",
                ShadowToast.getTextOfLatestToast());

        for (int button : new int[]{R.id.purchase_deadify, R.id.restore_purchase, R.id.subscription_1_purchase}) {
            ShadowToast.reset();
            premium.findViewById(button).performClick();
            assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        }
    }
}
