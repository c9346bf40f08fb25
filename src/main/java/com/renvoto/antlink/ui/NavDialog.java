/*
 * Dialog that routes its two buttons to an optional onNavListener, which must be set before a
 * button is clicked.
 */
package com.renvoto.antlink.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvoto.antlink.R;

/**
 * Asks whether to navigate to the tapped map marker. Confirm gives onSuccess, cancel gives
 * onError; either closes the dialog.
 */
public class NavDialog extends DialogFragment implements View.OnClickListener {

    /**
     * May stay null; clicks then only close the dialog.
     */
    private onNavListener listener;

    public void setListener(onNavListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_nav, container, false);
        view.findViewById(R.id.dialog_nav_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_nav_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the dialog is already closing when no listener is set or when
        // the listener throws.
        dismiss();
        if (listener == null) {
            return;
        }
        // Every id other than the confirm button, which here can only be the cancel button, maps
        // to onError.
        if (v.getId() == R.id.dialog_nav_ok) {
            listener.onSuccess();
        } else {
            listener.onError();
        }
    }

    /**
     * onError here means the user declined, not that something failed.
     */
    public interface onNavListener {
        void onSuccess();

        void onError();
    }
}
