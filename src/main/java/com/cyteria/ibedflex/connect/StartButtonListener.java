/*
 * Start button handler for the test that checks each precondition in turn and stops at the first
 * one not met. The order is: no visible progress and no locked navigation, a selected bed,
 * location services on, location permission, then Bluetooth. A missing bed shows a dialog, and
 * location services off show a settings prompt. Missing permission is requested on Android M and
 * up, while older versions get no action.
 */
package com.cyteria.ibedflex.connect;

import android.os.Build;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.connection.PermissionHelper;

// listener para objetos click, mostrar aviso si no hay permisos
class StartButtonListener implements View.OnClickListener
{
    final SettingsFragment2 fragment;

    StartButtonListener(SettingsFragment2 fragment)
    {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v)
    {
        // do nothing if activity is locked or a progress is visible
        if (!fragment.activity.isProgressVisible() && !fragment.activity.navigationLocked)
        {
            // A null MAC address means no bed has been chosen yet.
            if (fragment.activity.macAddress == null)
                AppUtils.showDialog(R.string.atencion, R.string.seleccione_cama_antes, fragment.getActivity());

            else
            {
                PermissionHelper permissions=new PermissionHelper(fragment.getContext());

                if (permissions.isGpsEnabled())
                {
                    if (permissions.hasLocationPermission())
                    {
                        if (fragment.isBluetoothEnabled())
                        {
                            // bluetooth enabled. Proceed with test.
                            fragment.retryTest();
                        }
                        else
                        {
                            // bluetooth not enabled, enable.
                            fragment.pendingTest=true;
                            // pendingTest is set before the request, recording that a test is
                            // waiting for Bluetooth to be enabled.
                            fragment.requestBluetoothEnable();
                        }
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Runtime permission requests exist only from Android M, so older versions
                        // reach no request here.
                        permissions.requestLocationPermission();
                    }
                }
                else
                {
                    permissions.showLocationSettingsDialog();
                }
            }
        }
    }
}
