/*
 * Builds a titled, scrolling dialog of Options entirely in code. makeBuilderAndRun1stOption stores
 * the title, options and listener in a Builder and applies the first option at once, so a default
 * choice is active before any dialog is shown. Each build then creates a new dialog from the same
 * data. Tapping an option either applies it, or, for a pro-only option without the purchase, opens
 * the pro dialog, or shows a toast when billing has no product details.
 */
package com.eltato.ghostDetectorCommunicator.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.billing.Billing;
import com.eltato.ghostDetectorCommunicator.utils.Option;

public class ChooserDialog extends Dialog {

    /**
     * Called after an option's callback whenever a tap is accepted.
     */
    private OnOptionChosenListener onOptionChosenListener;

    public static Builder makeBuilderAndRun1stOption(
            String title, Option[] options, OnOptionChosenListener onOptionChosenListener) {
        Builder builder = new Builder();
        builder.title = title;
        builder.options = options;
        builder.onOptionChosenListener = onOptionChosenListener;
        // options must be non-empty and options[0].callback non-null. The first option is applied
        // here whatever its onlyPro flag is.
        options[0].callback.run();
        onOptionChosenListener.onOptionChosen(options[0]);
        return builder;
    }

    public static class Builder {

        String title;
        Option[] options;
        OnOptionChosenListener onOptionChosenListener;

        public ChooserDialog build(Context context) {
            return new ChooserDialog(context, title, options, onOptionChosenListener);
        }
    }

    public ChooserDialog(Context context, String title, Option[] options, OnOptionChosenListener onOptionChosenListener) {
        super(context);

        this.onOptionChosenListener = onOptionChosenListener;

        // A transparent window lets the root view's drawable background define the visible shape.
        Window window = getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ViewGroup root = makeRootView();
        setContentView(root);

        root.addView(makeTitleView(title));

        ViewGroup optionsLayout = makeOptionsLayout();
        for (Option option : options)
            optionsLayout.addView(makeOptionView(option));

        // Options sit inside a scroll view, so a long list stays within the dialog.
        ScrollView optionsScroll = makeOptionsScrollView();
        optionsScroll.addView(optionsLayout);

        root.addView(optionsScroll);
    }

    private ViewGroup makeRootView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.rounded_rect);
        // Sizes and paddings here are in pixels, while text sizes below are in sp.
        linearLayout.setMinimumHeight(300);
        linearLayout.setMinimumWidth(400);
        linearLayout.setPadding(15, 15, 15, 15);
        return linearLayout;
    }

    private ScrollView makeOptionsScrollView() {
        return new ScrollView(getContext());
    }

    private ViewGroup makeOptionsLayout() {
        LinearLayout optionsLayout = new LinearLayout(getContext());
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        return optionsLayout;
    }

    private View makeTitleView(String title) {
        return makeTextView(title, 15, Color.WHITE,
                20, Gravity.CENTER);
    }

    private View makeOptionView(Option option) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.rounded_rect_s_gray);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a 10 px gap above each option card.
        layoutParams.setMargins(0, 10, 0, 0);
        linearLayout.setLayoutParams(layoutParams);

        linearLayout.setPadding(15,5,15,5);

        linearLayout.setOnClickListener(view -> {
            // A free option, or any option once the pro version is bought, is applied: its
            // callback runs if present, then the listener, then the dialog closes.
            if (!option.onlyPro || Billing.isProVersionBought()) {
                if (option.callback != null)
                    option.callback.run();
                onOptionChosenListener.onOptionChosen(option);
                dismiss();
            } else {
                // A locked option opens the buy dialog only when billing has product details;
                // otherwise a toast reports the failure. Either way this dialog stays open and
                // nothing is applied.
                if (Billing.buyProVersionSkuDetails != null)
                    new BuyProDialog(getContext()).show();
                else
                    Toast.makeText(getContext(), "can't load google play billing", Toast.LENGTH_SHORT).show();
            }
        });

        linearLayout.addView(makeOptionTitleView(option));

        linearLayout.addView(makeOptionDescriptionView(option));

        return linearLayout;
    }

    private View makeOptionTitleView(Option option) {
        LinearLayout optionTitleLayout = new LinearLayout(getContext());
        optionTitleLayout.setOrientation(LinearLayout.HORIZONTAL);

        optionTitleLayout.addView(makeTextView(option.title, 4,
                Color.rgb(218, 218, 218), 16, Gravity.START));

        // Pro-only options get a green PRO marker beside their title in the same row.
        if (option.onlyPro) {
            optionTitleLayout.addView(makeTextView(" PRO", 4,
                    Color.rgb(0, 238, 102), 16, Gravity.START));
        }

        return optionTitleLayout;
    }

    private View makeOptionDescriptionView(Option option) {
        return makeTextView(option.description, 4, Color.GRAY,
                14, Gravity.START);
    }

    private TextView makeTextView(String text, int padding, int color, int textSize, int gravity) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(gravity);
        textView.setPadding(padding, padding, padding, padding);

        textView.setTextColor(color);
        // Text size is in scaled pixels, so it follows the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        return textView;
    }

    /**
     * Receives the applied option, both when the builder is created and on each accepted tap.
     */
    public interface OnOptionChosenListener {
        void onOptionChosen(Option option);
    }
}
