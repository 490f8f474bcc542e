/*
 * Runs when the user accepts the firmware-updated dialog. It records the installed version
 * preference, resets the fragment state, shows a progress message and schedules RestartRunnable to
 * scan again.
 */
package com.cyteria.ibedflex.bedconnect;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

/**
 * Se ejecuta al aceptar el aviso de firmware actualizado.
 */

class FirmwareDoneListener implements DialogInterface.OnClickListener{
    final ConnectionResultCallback owner;

    FirmwareDoneListener(ConnectionResultCallback view) {
        owner = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.saveIntPreference("Installed_Firmware_Version", 1165, owner.owner.mainActivity);
        owner.owner.resetState();
        owner.owner.mainActivity.setProgressVisible(true, owner.owner.getActivity().getResources()
                .getString(R.string.finish_firmware_update));
        // postDelayed counts milliseconds, so scanning restarts 20 seconds later on the main
        // thread; the new handler replaces whatever timeoutHandler the fragment held.
        owner.owner.timeoutHandler = new Handler(Looper.getMainLooper());
        owner.owner.timeoutHandler.postDelayed(new RestartRunnable(this), 20000);
    }
}
