/*
 * Send button handler that checks preconditions in a fixed order: side chosen, location services
 * on, location permission granted, Bluetooth on. It prompts for the first one that is missing.
 * When all hold, the stored firmware version decides the path. At 2010 or higher it cancels
 * sending, hides the progress indicator and shows a notice; anything lower calls retrySending.
 */
package com.cyteria.ibedflex.profile;

import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.connection.PermissionHelper;

class SendClickListener implements View.OnClickListener {
    final SideSelectionFragment fragment;

    SendClickListener(SideSelectionFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens until SideCheckedChangeListener has recorded a side.
        if (!fragment.sideSelected) {
            return;
        }
        PermissionHelper permissionHelper = new PermissionHelper(fragment.getContext());
        if (permissionHelper.isGpsEnabled()) {
            if (permissionHelper.hasLocationPermission()) {
                if (fragment.isBluetoothEnabled()) {
                    // A missing preference reads as 0 and so takes the retrySending path. For
                    // example, 2009 retries and 2010 shows the notice.
                    if (AppUtils.getIntPreference("Installed_Firmware_Version", 0, this.fragment.activity)
                            >= 2010) {
                        fragment.cancelSending();
                        fragment.activity.setProgressVisible(false, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity, R.style.DialogCustomTheme);
                        builder.setTitle(fragment.activity.getResources().getString(R.string.atencion));
                        builder.setIcon(R.drawable.icono_120);
                        // The dialog is not cancelable, so it closes only through its accept
                        // button.
                        builder.setCancelable(false);
                        builder.setMessage(fragment.activity.getResources().getString(R.string.mssg_not_posible_bed_comm));

                        builder.setPositiveButton(fragment.activity.getResources().getString(R.string.aceptar), new SendErrorDismissListener(this));
                        builder.create().show();
                    } else {
                        fragment.retrySending();
                    }
                } else {
                    fragment.requestBluetoothEnable();
                }
            } else {
                // Below Android M no runtime request is made, so the click ends with no action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionHelper.requestLocationPermission();
                }
            }
        } else {
            permissionHelper.showLocationSettingsDialog();
        }

    }
}
