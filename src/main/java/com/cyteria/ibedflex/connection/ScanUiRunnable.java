/*
 * Posted to the UI thread after a scan match; it calls resetBed on the owning manager.
 */
package com.cyteria.ibedflex.connection;

class ScanUiRunnable implements Runnable {
	final DeviceScanCallback scanCallback;

	ScanUiRunnable(DeviceScanCallback scanCallback) {
		this.scanCallback = scanCallback;
	}

	@Override
	public void run() {
		this.scanCallback.owner.resetBed();
	}
}
