/*
 * Reacts to the end of the GATT connect task. On success it reads the firmware version, stores it
 * as a number, and then takes one of three paths: a fixed warning for versions 2010 and above, a
 * connection-failure dialog for an empty version, or an information dialog. The information dialog
 * is built from the device versions plus calibration and mattress values parsed from the
 * fragment's status text. Each success path disconnects. On failure it retries registerAndConnect
 * until the fifth failure in a row, then resets the counter and offers retry or cancel.
 */
package com.cyteria.ibedflex.connect;

import android.app.Dialog;

import b.a.a.gatt.GattTask;
import app.device.CuffDevice;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.util.AppUtils;

class ConnectStatusCallback implements GattTask.CompleteListener
{
    final SettingsFragment2 fragment;
    /**
     * This device is the one passed back to registerAndConnect on retry; the success path reads
     * its versions from fragment.device instead.
     */
    final CuffDevice device;

    ConnectStatusCallback(SettingsFragment2 fragment, CuffDevice device)
    {
        this.fragment=fragment;
        this.device=device;
    }

    @Override
    public void onComplete(GattTask.Status status)
    {
        // The progress is hidden whatever the outcome, before any dialog below is built, and only
        // when it is showing.
        if (fragment.activity != null && fragment.activity.isProgressVisible())
            // hide progress
            fragment.activity.setProgressVisible(false, null);

        // The notification switch is re-enabled for every outcome, success or failure.
        fragment.notifSwitch.setEnabled(true);

        // check for errors. Max attempts is 5.
        if (status == GattTask.Status.COMPLETED)
        {
            // read version
            String firmwareVersion=fragment.device.getFirmwareVersion();
            // mmatt stays empty unless the status text yields a mattress type.
            String mmatt="";

            // Dots are stripped so the version reads as one integer, e.g. "2.010" becomes "2010"
            // and then 2010. An empty version maps to 0, which is still saved before the
            // empty-version branch below catches it. Any character other than digits and dots
            // makes Integer.valueOf throw NumberFormatException.
            firmwareVersion = firmwareVersion.replace(".", "");

            // an empty version is handled below
            int firmwareNumber=firmwareVersion.equals("") ? 0 : Integer.valueOf(firmwareVersion);
            // save last device firmware version
            AppUtils.saveValue("Installed_Firmware_Version", firmwareNumber, fragment.activity);

            // check if version read is 2.010 or higher
            if (firmwareNumber >= 2010)
            {
                // Any version of 2010 or higher, e.g. 2.011 read as 2011, disconnects and shows
                // only the warning, with no version details.
                fragment.disconnectDevice();
                fragment.activity.setProgressVisible(false, null);
                // show alert dialog
                android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(fragment.activity, R.style.DialogCustomTheme);
                builderSingle.setTitle(fragment.activity.getResources().getString(R.string.atencion));
                builderSingle.setIcon(R.drawable.icono_120);
                builderSingle.setCancelable(false);
                builderSingle.setMessage(fragment.activity.getResources().getString(R.string.mssg_not_posible_bed_comm));
                builderSingle.setPositiveButton(fragment.activity.getResources().getString(R.string.aceptar), new DismissInfoListener(this));
                builderSingle.create().show();
            }
            else if (firmwareVersion.equals(""))
            {
                // disconnect
                fragment.disconnectDevice();
                fragment.activity.setProgressVisible(false, null);
                // firmware version is empty
                AppUtils.showDialog(R.string.atencion, R.string.imposible_conectar, fragment.activity);
            }
            else
            {
                // The whole dialog build sits in a try, so a failure there is only printed and the
                // disconnect after it still runs.
                try
                {
                    Dialog dialog;
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog
                            .Builder(fragment.getActivity(), R.style.DialogCustomTheme);

                    String leftSide="";
                    String rightSide="";
                    // Stays null when the left or right key is missing. That skips the right side
                    // and mattress parsing and leaves those values empty in the message.
                    String[] mattressSplit=null;

                    // The text is cut after the left-side key, split at the right-side key, then
                    // split at the mattress key. For example, "adjustmentCalibParamLeftSide=12,
                    // adjustmentCalibParamRightSide=34, typeOfMattress=2}" gives left "12", right
                    // "34" and mattress "2" once commas, spaces and the brace are removed. A
                    // missing key causes an index out of range, and a null status text throws too;
                    // both are swallowed, leaving the values parsed so far.
                    try
                    {
                        // Calibration parameters
                        String calibrationParameters=fragment.statusText
                                .split("adjustmentCalibParamLeftSide=")[1];
                        String[] split=calibrationParameters.split("adjustmentCalibParamRightSide=");

                        mattressSplit = split[1].split("typeOfMattress=");

                        // left side value
                        leftSide = split[0];
                        leftSide = leftSide.replace(",", "");
                        leftSide = leftSide.replace(" ", "");
                    }
                    catch (Exception ex)
                    {
                    }

                    if (mattressSplit != null)
                    {
                        try
                        {
                            // right side value
                            rightSide = mattressSplit[0];
                            rightSide = rightSide.replace(",", "");
                            rightSide = rightSide.replace(" ", "");

                            // Mattress type
                            mmatt = mattressSplit[1];
                            mmatt = mmatt.replace(",", "");
                            mmatt = mmatt.replace(" ", "");
                            // The mattress value is the last field, so it alone has the closing
                            // brace stripped.
                            mmatt = mmatt.replace("}", "");
                        }
                        catch (Exception ex)
                        {
                        }
                    }

                    // Lines are joined with CRLF. The firmware line shows the version as read,
                    // dots included, and calibration or mattress values that failed to parse
                    // appear as empty text.
                    String message=fragment.getResources().getString(R.string.hardware_revision) +
                            ": " + fragment.device.getBootloaderVersion() + "\r\n" +
                            fragment.getResources().getString(R.string.ble_version) + ": " +
                            fragment.device.getHardwareVersion() + "\r\n" +
                            fragment.getResources().getString(R.string.com_processor_version) + ": " +
                            fragment.device.getFirmwareVersion() + "\r\n" +
                            fragment.getResources().getString(R.string.right_side) + ": " +
                            rightSide + "\r\n" +
                            fragment.getResources().getString(R.string.left_side) + ": " +
                            leftSide + "\r\n" + fragment.getResources().getString(R.string.type_mattress) +
                            " " + mmatt + "\r\n";

                    builder.setTitle(R.string.informacion);
                    builder.setMessage(message);
                    builder.setIcon(R.drawable.icono_120);
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.aceptar, new DismissResultListener(this));
                    dialog = builder.create();
                    dialog.show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // disconnect
                fragment.disconnectDevice();
            }
        }
        else
        {
            // Any status other than COMPLETED counts as one failed attempt on the same retryCount
            // that ConnectResultRunnable also uses.
            fragment.retryCount++;

            // Failures one to four each reconnect at once. The fifth resets the count to 0 and
            // asks the user, with Retry going through RetryTestScanListener.
            if (fragment.retryCount == 5)
            {
                fragment.retryCount = 0;

                // show dialog
                try
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog
                            .Builder(fragment.getActivity(), R.style.DialogCustomTheme);
                    builder.setTitle(R.string.atencion);
                    builder.setMessage(R.string.imposible_conectar);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.reintentar, new RetryTestScanListener(this));
                    builder.setNegativeButton(R.string.cancelar, new DismissFailListener(this));
                    builder.create().show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                // retry
                fragment.registerAndConnect(device);
            }
        }
    }

}
