/*
 * Receives the DreamSession list read from the bed and copies it into BedSessionManager.sessions.
 * If the first session has movements, the sessions are uploaded. Otherwise, or when the list is
 * null or empty, it disconnects and goes to the main screen. Other results retry with syncBedState
 * until pendingRequests equals 5, when a lost-connection error is shown.
 */
package com.cyteria.ibedflex.connection;

import com.derucci.ngmatt.derucci.R;

import java.util.ArrayList;
import java.util.List;

import b.a.a.gatt.GattTask;
import app.bed.command.DreamSession;
import app.bed.command.ProfileListController;

class DeviceListCallback implements ProfileListController.ProfileListCallback {
    final BedSessionManager owner;

    DeviceListCallback(BedSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(GattTask.Status status, List<DreamSession> sessionList) {
        if (status == GattTask.Status.COMPLETED) {
            owner.pendingRequests = 0;
            if ((sessionList != null) && (sessionList.size() > 0)) {
                owner.sessions = new ArrayList<>();
                for (int i = 0; i < sessionList.size(); i++) {
                    DreamSession session = sessionList.get(i);
                    owner.sessions.add(session);
                }
                // Only the first session's movements decide this branch. If it has none, nothing
                // is uploaded, even when later sessions have movements.
                if (((DreamSession) owner.sessions.get(0)).getMovements().size() != 0) {
                    owner.uploadSessions();
                    return;
                }
                owner.disconnect();
                if (owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
                    owner.startMainActivity();
                    return;
                }
            } else {
                owner.disconnect();
                if (owner.activity.getClass().getName().equals("com.cyteria.ibedflex.SplashActivity")) {
                    owner.startMainActivity();
                    return;
                }
            }
            // Reached from either non-upload branch when the activity is not the splash screen.
            owner.openMainTab();
            return;
        }
        if (owner.pendingRequests == 5) {
            owner.pendingRequests = 0;
            owner.showErrorDialog(R.string.lost_connection);
            return;
        }
        owner.syncBedState();

    }
}
