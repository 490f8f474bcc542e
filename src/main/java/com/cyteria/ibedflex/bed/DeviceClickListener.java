/*
 * Handles a tap on one device row by disconnecting the activity's deviceConnector, storing the
 * device's address in searchText and opening NewBedFragment.
 */
package com.cyteria.ibedflex.bed;

import android.view.View;

import app.device.CuffDevice;

import com.derucci.ngmatt.derucci.R;

class DeviceClickListener implements View.OnClickListener {

    final com.cyteria.ibedflex.bed.DeviceListFragment.DeviceAdapter adapter;
    final CuffDevice device;

    DeviceClickListener(DeviceListFragment.DeviceAdapter deviceadapter, CuffDevice cuffdevice) {
        adapter = deviceadapter;
        device = cuffdevice;
    }

    public void onClick(View view) {
        adapter.fragment.activity.deviceConnector.disconnect();
        // Example: the address "AA:bb:0C:11:22:33" becomes "AABB0C112233", with colons removed and
        // letters upper-cased.
        adapter.fragment.activity.searchText = device.getAddress().replace(":", "").toUpperCase();
        adapter.fragment.activity.openFragment(com.cyteria.ibedflex.bed.NewBedFragment.class.getName(), "MedidaNuevaCamaFragment", true, R.id.buscar_camas);
    }
}
