package com.cyteria.ibedflex.bedconnect;

import java.util.List;

/**
 * Implementa en el hilo de la interfaz la
 * notificación de cambio de estado en los sensores de la camilla
 */
class ListsUpdateRunnable implements Runnable {
    final ServicesReadListener owner;
    final List first;
    final List second;
    final List third;

    ListsUpdateRunnable(ServicesReadListener servicesReadListener, List pressures,
                        List presenceValves, List movementValves) {
        owner = servicesReadListener;
        first = pressures;
        second = presenceValves;
        third = movementValves;
    }

    /**
     * This runs on the UI thread. The lists reach updateTubeImages in the order pressures,
     * presence valves, movement valves.
     */
    @Override
    public void run() {
        owner.owner.updateTubeImages(first, second, third);
    }
}
