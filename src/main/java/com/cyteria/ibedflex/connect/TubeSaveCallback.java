/*
 * Result listener for a profile write from SettingsFragment2. It re-enables the UI through
 * EnableButtonRunnable and then checks each returned pressure value: 0 when the value equals 10, 1
 * otherwise. Any 1 sends the list to showRegulationResult(false, ...), while all zeros set
 * autoStart. A failed write is reapplied with the same pendingList until pollCount reaches 5, and
 * then a retry dialog is shown.
 */
package com.cyteria.ibedflex.connect;

import android.support.v7.app.AlertDialog;

import b.a.a.gatt.GattTask.Status;
import b.a.a.gatt.ResultGattTask.ResultListener;
import app.device.protocol.PressureValue;
import app.device.protocol.ProfileReport;

import com.derucci.ngmatt.derucci.R;

import java.util.ArrayList;

class TubeSaveCallback implements ResultListener<ProfileReport> {
    final SettingsFragment2 fragment;
    final ArrayList pendingList;

    TubeSaveCallback(SettingsFragment2 fragment, ArrayList pendingList) {
        this.fragment = fragment;
        this.pendingList = pendingList;
    }

    @Override
    public void onResult(Status status, ProfileReport report) {
        // This is posted before any status check, so the button comes back on both success and
        // failure.
        this.fragment.getActivity().runOnUiThread(new EnableButtonRunnable(this));
        if (status == Status.COMPLETED) {
            ArrayList results = new ArrayList();
            boolean allValuesOk = true;
            int limit;
            int index;
            if (this.fragment.dualBand) {
                index = 0;

                // Dual-band reports are checked on their first six values only. A shorter list
                // throws inside the loop, and that tube is counted as failed.
                for(limit = 6; index < limit; ++index) {
                    try {
                        if (((PressureValue)report.getPressureValues().get(index)).getValue() == 10) {
                            results.add(0);
                        } else {
                            results.add(1);
                            allValuesOk = false;
                        }
                    } catch (Exception e) {
                        results.add(1);
                        allValuesOk = false;
                    }
                }
            } else {
                index = 0;

                // Otherwise every returned value is checked, so [10, 10, 9] gives [0, 0, 1] with
                // allValuesOk false.
                for(limit = report.getPressureValues().size(); index < limit; ++index) {
                    try {
                        if (((PressureValue)report.getPressureValues().get(index)).getValue() == 10) {
                            results.add(0);
                        } else {
                            results.add(1);
                            allValuesOk = false;
                        }
                    } catch (Exception e) {
                        results.add(1);
                        allValuesOk = false;
                    }
                }
            }

            if (!allValuesOk) {
                this.fragment.showRegulationResult(false, results);
            } else {
                this.fragment.autoStart = true;
            }
        } else {
            // pollCount lives on the fragment. Four failures in a row reapply the pressures, and
            // the fifth resets the count to 0 and prompts the user.
            ++this.fragment.pollCount;
            if (this.fragment.pollCount == 5) {
                this.fragment.pollCount = 0;

                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.fragment.getActivity(), R.style.DialogCustomTheme);
                    dialogBuilder.setTitle(R.string.atencion);
                    dialogBuilder.setMessage(R.string.imposible_conectar);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(R.string.reintentar, new ReconnectClickListener(this));
                    dialogBuilder.setNegativeButton(R.string.cancelar, new CancelDialogListener(this));
                    dialogBuilder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.fragment.applyPressures(this.pendingList);
            }
        }

    }
}
