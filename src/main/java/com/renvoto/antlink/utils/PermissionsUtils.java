/*
 * A single shared instance keeps one pending callback between chekPermissions and the activity's
 * forwarded result. Only the permissions not yet granted are requested, and the callback gets
 * passPermissons only when every answer is a grant.
 */
package com.renvoto.antlink.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: chekPermissions asks for the ones not yet granted, and the activity hands
 * the answer back through onRequestPermissionsResult. passPermissons when all are granted,
 * forbitPermissons otherwise.
 */
public class PermissionsUtils {

    /**
     * The activity's own permission requests must not use 100, or their answers are taken here.
     */
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils instance;
    private IPermissionsResult permissionsResult;

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult result) {
        // The callback is stored before anything else, so a second call before the answer replaces
        // the first callback, and the first is never told the result.
        permissionsResult = result;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When everything is already granted the callback runs at once, before this method
            // returns, and no dialog is shown.
            result.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Answers to other request codes (the activity forwards all of them) are ignored.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Answers that arrive while no callback is pending are dropped.
        if (requestCode != REQUEST_CODE || permissionsResult == null) {
            return;
        }
        IPermissionsResult result = permissionsResult;
        // The field is cleared before the call, so a repeated delivery does not answer the same
        // caller twice.
        permissionsResult = null;
        // An empty result, as from a cancelled request, counts as denied. [GRANTED, DENIED] ends
        // false and leads to forbitPermissons.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            result.passPermissons();
        } else {
            result.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
