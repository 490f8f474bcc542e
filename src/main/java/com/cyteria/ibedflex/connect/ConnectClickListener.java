/*
 * Handles a click on SettingsFragment2's connect control by running a chain of checks before
 * Bluetooth is touched. Clicks are ignored while progress shows or navigation is locked, and an
 * alert shows if no bed address is chosen. After that comes a countdown on the fragment's mode,
 * then GPS, location permission and Bluetooth state, where each failed check asks the user to fix
 * that step.
 */
package com.cyteria.ibedflex.connect;

import android.os.Build;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.connection.PermissionHelper;

class ConnectClickListener
    implements View.OnClickListener
{
    final SettingsFragment2 owner;

    ConnectClickListener(SettingsFragment2 fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onClick(View view){
        if( !this.owner.activity.isProgressVisible() && !this.owner.activity.navigationLocked ) {
            if (this.owner.activity.macAddress == null) {
                AppUtils.showAlert( R.string.atencion, R.string.seleccione_cama_antes, this.owner.getActivity() );
                return;
            }
            // mode drops by one on every accepted click, and the checks run only when it hits
            // exactly 0: from 1 a single click proceeds, from 3 it takes three, and a value
            // already below 1 never reaches 0 here.
            this.owner.mode = this.owner.mode - 1;
            if( this.owner.mode == 0 ) {
                PermissionHelper permisosHelper = new PermissionHelper(this.owner.getContext());
                if (permisosHelper.isGpsEnabled()) {
                    if (permisosHelper.hasLocationPermission()) {
                        // If Bluetooth is already on, the enable dialog is shown; otherwise
                        // pendingTest is cleared before asking for Bluetooth to be switched on.
                        if( this.owner.isBluetoothEnabled() ) {
                            this.owner.showEnableDialog();
                            return;
                        }
                        this.owner.pendingTest = false;
                        this.owner.requestBluetoothEnable();
                        return;
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        permisosHelper.requestLocationPermission();
                        return;
                    } else {
                        return;
                    }
                }
                permisosHelper.showLocationSettingsDialog();
            }
        }
    }

}
