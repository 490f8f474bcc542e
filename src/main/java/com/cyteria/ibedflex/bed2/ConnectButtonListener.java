/*
 * Click handler that allows a profile send only after a chain of checks: location services on,
 * location permission granted, Bluetooth on, then the stored firmware version. The first check
 * that fails gets its own remedy instead: the location settings dialog, a permission request, or a
 * Bluetooth request. When every check passes, a firmware version below 2010 retries the send,
 * while 2010 or higher stops sending and shows a blocking warning.
 */
package com.cyteria.ibedflex.bed2;

import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.util.AppUtils;

class ConnectButtonListener implements View.OnClickListener {

    final ProfileSendFragment owner;

    ConnectButtonListener(ProfileSendFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick( View v ) {
        PermissionHelper permissionHelper = new PermissionHelper( this.owner.getContext() );
        if ( permissionHelper.isGpsEnabled() ) {
            if ( permissionHelper.hasLocationPermission() ) {
                if ( this.owner.isBluetoothEnabled() ) {
                    // The version comes from preferences and defaults to 0 when never saved, so an
                    // unknown version takes the retry path. Example: a stored 2010 shows the
                    // warning and 2009 retries.
                    if ( AppUtils.getIntPreference( "Installed_Firmware_Version", 0, this.owner.activity ) >= 2010 ) {
                        // Sending is stopped and the progress overlay hidden before the
                        // non-cancelable warning appears.
                        this.owner.stopSending();
                        this.owner.activity.showProgress( false, null );
                        AlertDialog.Builder builder;
                        AlertDialog dialog;
                        ( builder = new AlertDialog.Builder( this.owner.activity, R.style.DialogCustomTheme ) ).setTitle( this.owner.activity.getResources().getString( R.string.atencion ) );
                        builder.setIcon( R.drawable.icono_120 );
                        builder.setCancelable( false );
                        builder.setMessage( this.owner.activity.getResources().getString( R.string.mssg_not_posible_bed_comm ) );
                        builder.setPositiveButton( this.owner.activity.getResources().getString( R.string.aceptar ), new FirmwareDialogListener( this ) );
                        ( dialog = builder.create() ).show();
                    } else {
                        this.owner.retrySend();
                    }
                } else this.owner.requestBluetooth();
            } else if ( Build.VERSION.SDK_INT >= 23 ) {
                permissionHelper.requestLocationPermission();
            }
        } else {
            permissionHelper.showLocationSettingsDialog();
        }
    }
}
