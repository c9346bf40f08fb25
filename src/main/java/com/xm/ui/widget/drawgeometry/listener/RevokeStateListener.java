package com.xm.ui.widget.drawgeometry.listener;

/**
 * Told whether an undo (revoke) step is available.
 */
public interface RevokeStateListener {
    void onRevokeEnable(boolean enable);
}
