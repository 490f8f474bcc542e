package com.cyteria.ibedflex.bedconnect;

import android.util.Log;

import b.a.a.gatt.GattTask;

/**
 * Implementa acciones cuando cambia el estado de la conexión, y
 * registra el mensaje desconectado
 */

class ConnectionStateLogger implements GattTask.CompleteListener {
    final CheckStatusFragment owner;
    ConnectionStateLogger(CheckStatusFragment view) {
        this.owner = view;
    }
    @Override
    public void onComplete(GattTask.Status status) {
        // Only COMPLETED is treated as a normal disconnect and just logged. Any other status
        // cancels the connection through the fragment.
        if (status == GattTask.Status.COMPLETED) {
            Log.d("****** MMM", "Desconectado:" + status.toString());
        } else {
            owner.cancelConnection();
        }
    }
}
