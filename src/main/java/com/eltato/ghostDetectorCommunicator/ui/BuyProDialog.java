/*
 * Offers the pro version. The dialog shows its layout in a transparent window, starts the purchase
 * flow from its button, and fills in the price when billing has loaded it.
 */
package com.eltato.ghostDetectorCommunicator.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.billing.Billing;

public class BuyProDialog extends Dialog {

    /**
     * Set by each constructor call, so it refers to the newest dialog even before that dialog is
     * shown.
     */
    public static BuyProDialog lastCreated;

    public BuyProDialog(Context context) {
        super(context);
        lastCreated = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_pro_dialog);

        Window window = getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View buyButton = findViewById(R.id.buyProButton);

        buyButton.setOnClickListener(__ -> Billing.startBuyProVersionPurchase());

        // Without loaded product details, the price view keeps the layout's own text.
        if (Billing.buyProVersionSkuDetails != null)
            ((TextView) findViewById(R.id.price)).setText(Billing.buyProVersionSkuDetails.getPrice());
    }
}
