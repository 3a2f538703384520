/*
 * Builds the premium page, wires the buy button to a BillingService purchase, and sets the status
 * text and button from BillingService.isPaid(). It does this once when the view is created and
 * again whenever BillingService calls the callback it was handed.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;

import billing.BillingService;

/** The premium page: whether premium is bought, as the billing service answers, and a buy button. */
public class PurchaseFragment extends Fragment {

    /**
     * Set in onCreateView; showStatus reads both views, so it must not run before the view exists.
     */
    public TextView statusText;
    public View buyButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        statusText = rootView.findViewById(R.id.tv_premium_status);
        buyButton = rootView.findViewById(R.id.tv_btn_buy);
        // showStatus is handed over as the callback, so the page reads the paid state again once
        // the purchase flow reports back.
        buyButton.setOnClickListener(v -> BillingService.purchase(this::showStatus));
        // Shows the current state at once, before any purchase is tried.
        showStatus();
        return rootView;
    }

    private void showStatus() {
        boolean paid = BillingService.isPaid();
        statusText.setText(paid ? R.string.premium_paid : R.string.premium_unpaid);
        // Once paid, the button is GONE and takes no space, so no second purchase can start from
        // this page.
        buyButton.setVisibility(paid ? View.GONE : View.VISIBLE);
    }
}
