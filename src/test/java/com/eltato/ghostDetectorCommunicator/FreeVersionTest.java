/*
 * Checks the free version, where the store reports no purchase. It verifies that pro-only options
 * open the buy dialog with the store price, and that an unpaid purchase flow leaves the free
 * status and the chart mode unchanged. It also checks that without SKU details a toast replaces
 * the dialog, and that the consent form shows at start and again from its button.
 */
package com.eltato.ghostDetectorCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.billing.Billing;
import com.eltato.ghostDetectorCommunicator.ui.BuyProDialog;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreeVersionTest {

    @Test
    public void proItemsOpenTheBuyDialogWithThePriceAndThePurchaseFlowEndsUnpaid() {
        // No payInStore call, so the test expects the purchases query to report nothing.
        MainActivity app = Start.startApp().get();
        // The record panel stays invisible in the free version.
        assertEquals(View.INVISIBLE, app.findViewById(R.id.recordAndPlayLayout).getVisibility());
        app.findViewById(R.id.chooseChartMode).performClick();
        Start.choose("Sqrt EMF");
        // BuyProDialog.lastCreated is static, so it points at the dialog the choice just opened.
        BuyProDialog buy = BuyProDialog.lastCreated;
        assertTrue(buy.isShowing());
        // The price comes from the loaded SKU details, so this also shows that the details
        // arrived.
        assertEquals("$1.99", ((TextView) buy.findViewById(R.id.price)).getText().toString());
        // The flow is launched but not paid, so the status stays free and the chart mode does not
        // change to Sqrt EMF.
        buy.findViewById(R.id.buyProButton).performClick();
        assertFalse(Billing.isProVersionBought());
        assertEquals("EMF", Start.text(R.id.chartModeTV));

        // The record panel's buttons lead to the buy dialog too
        app.findViewById(R.id.chooseRecord).performClick();
        // A different instance proves that a new dialog is created for each pro choice.
        assertNotSame(buy, BuyProDialog.lastCreated);
        assertTrue(BuyProDialog.lastCreated.isShowing());
    }

    @Test
    public void withoutBillingDetailsProItemsShowAToast() {
        MainActivity app = Start.startApp().get();
        // As when the store's details can't be loaded
        Billing.buyProVersionSkuDetails = null;
        // Captured so the test can show afterwards that no new dialog was created.
        BuyProDialog before = BuyProDialog.lastCreated;
        app.findViewById(R.id.chooseSoundFilter).performClick();
        Start.choose("Only loud");
        // With no details, the pro choice shows a toast instead of a dialog.
        assertEquals("can't load google play billing", ShadowToast.getTextOfLatestToast());
        assertSame(before, BuyProDialog.lastCreated);
        // The sound filter keeps its default, because the pro-only choice was refused.
        assertEquals(" Filter: Low Freq", Start.text(R.id.soundFilterSwitch));
    }

    @Test
    public void consentFormIsShownOnceAndAgainFromTheChangeConsentButton() {
        MainActivity app = Start.startApp().get();
        // In the free version the consent form is shown once during start.
        assertEquals(1, Start.logged("consent form shown"));
        View changeConsent = app.findViewById(R.id.changeConsent);
        assertEquals(View.VISIBLE, changeConsent.getVisibility());
        changeConsent.performClick();
        // Each click on the change-consent button shows the form one more time.
        assertEquals(2, Start.logged("consent form shown"));
    }
}
