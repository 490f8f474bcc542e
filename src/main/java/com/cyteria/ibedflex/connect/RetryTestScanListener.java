/*
 * Dialog button handler that restarts scanning for the fragment held by ConnectStatusCallback. The
 * id argument is ignored, so every attached button behaves the same.
 */
package com.cyteria.ibedflex.connect;

import android.content.DialogInterface;

import app.device.DeviceConnector;

class RetryTestScanListener implements DialogInterface.OnClickListener
        {
final ConnectStatusCallback owner;

RetryTestScanListener(ConnectStatusCallback owner)
        {
        this.owner=owner;
        }

/**
 * Retry replaces the DeviceConnector with a fresh one and restarts the retry counter before
 * scanning again.
 */
public void onClick(DialogInterface dialog, int id)
        {
        // re try
        dialog.dismiss();
        // init deviceConnector and start scanning
        owner.fragment.activity.deviceConnector=new DeviceConnector(owner.fragment.getActivity());
        // Set before startScanning is called, so that call already sees 0 together with the new
        // connector.
        owner.fragment.retryCount=0;
        owner.fragment.startScanning();
        }
        }
