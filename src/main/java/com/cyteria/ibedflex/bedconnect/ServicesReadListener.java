/*
 * Receives bed status readings and takes the pressure, presence-valve and movement-valve lists
 * from each one. It posts them through ListsUpdateRunnable to the UI thread, which passes them to
 * updateTubeImages on the fragment.
 */
package com.cyteria.ibedflex.bedconnect;

import java.util.List;

import app.device.CuffDevice;
import app.device.protocol.CuffStatus;

/**
 * Implementación de cuando se leen los datos de los sensores de la camilla
 */

class ServicesReadListener implements CuffDevice.StatusListener {
    final CheckStatusFragment owner;

    ServicesReadListener(CheckStatusFragment view) {
        owner = view;
    }

    @Override
    public void onStatus(CuffStatus status) {
        List pressures = status.getPressures();
        List presenceValves = status.getPresenceValves();
        status.getLastSessionStatus();
        List movementValves = status.getMovementValves();
        // The lists are posted through the fragment's activity because views may only be changed
        // on the UI thread.
        owner.getActivity().runOnUiThread(new ListsUpdateRunnable(this, pressures,
                presenceValves, movementValves));
    }
}
