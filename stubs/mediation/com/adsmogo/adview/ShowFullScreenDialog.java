/*
 * STAND-IN for the mediation host that loads the adapters in com.adsmogo.adapters.sdk (no registry
 * serves it). Only what the adapters call, written from their calls; not the host itself.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.adsmogo.adapters.AdsMogoAdapter;

/** Shows a full-screen ad view in a dialog over the host's Activity; closeDialog ends it. */
public class ShowFullScreenDialog {

    private final Dialog dialog;
    private AdsMogoAdapter adapter;

    public ShowFullScreenDialog(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setAdsMogoAdapter(AdsMogoAdapter adapter) {
        this.adapter = adapter;
    }

    /** cancelable: whether the back key may close it; otherwise only the ad closes it. */
    public void showFullAdDialog(View adView, boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setContentView(adView);
        dialog.show();
    }

    /** Closes the dialog; the host is then done with the adapter that showed it. */
    public void closeDialog() {
        dialog.dismiss();
        if (adapter != null)
            adapter.finish();
    }
}
