package com.renvoto.antlink.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvoto.antlink.R;

/**
 * Offers to call the police number after a responder has reported from the scene. Confirm opens
 * the dialer with the number filled in.
 */
public class CallPhoneDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_call_phone, container, false);
        view.findViewById(R.id.dialog_call_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_call_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_call_ok) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.dialog_call_number))));
        }
        dismiss();
    }
}
