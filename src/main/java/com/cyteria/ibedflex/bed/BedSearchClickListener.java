/*
 * Handles the search button of BedSearchFragment by checking, in order, that location services are
 * on, that location permission is held and that Bluetooth is enabled. Only when all three pass
 * does it open DeviceListFragment in the seleccion_busqueda container.
 */
package com.cyteria.ibedflex.bed;

import android.os.Build;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.connection.PermissionHelper;

/**
 * Implementación de la clase para asignar una tarea al botón Search
 * del <code>BedSearchFragment</code>
 * @see BedSearchFragment
 */

class BedSearchClickListener implements View.OnClickListener{
    final BedSearchFragment owner;

    BedSearchClickListener(BedSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        PermissionHelper permissionHelper = new PermissionHelper(owner.getContext());
        if (permissionHelper.isGpsEnabled()) {
            if (permissionHelper.hasLocationPermission()) {
                if (owner.isBluetoothEnabled()) {
                    owner.activity.openFragment(DeviceListFragment.class.getName(), "BuscarCamasFragment", true, R.id.seleccion_busqueda);
                } else {
                    owner.requestBluetoothEnable();
                }
            } else {
                // Runtime permission requests exist only from API level 23, so below it a missing
                // permission leads to no action on this click.
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionHelper.requestLocationPermission();
                }
            }
        } else {
            permissionHelper.showLocationSettingsDialog();
        }
    }
}
