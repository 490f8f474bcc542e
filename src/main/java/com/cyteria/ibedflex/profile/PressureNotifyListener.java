/*
 * Turns each pressure notification into upload progress. Every byte position whose value changed
 * since the previous frame adds a share to fragment.progress, chosen from the per-position weights
 * and the bits markers. The running weights shrink as partial steps are counted. The total is
 * capped at 99 and shown on the progress bar and percent text on the UI thread. The bits, weights
 * and lastBytes arrays shared with the fragment must be at least as long as each frame, and
 * lastBytes must be non-null before the first notification.
 */
package com.cyteria.ibedflex.profile;

import com.derucci.ngmatt.derucci.R;

import b.a.a.gatt.GattTask;

class PressureNotifyListener implements GattTask.NotifyListener {

    final SideSelectionFragment fragment;

    PressureNotifyListener(SideSelectionFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onNotify(byte[] returnedBytes, byte[] previousBytes, byte byteCount) {
        // Acknowledgement frames carry no pressure bytes (null): nothing to count.
        if (returnedBytes == null) {
            return;
        }
        // Once progress has reached 97, no byte is examined and progress is held at 99.
        if (fragment.progress < 97) {
            for (int i = 0; i < returnedBytes.length; i++) {
                switch (returnedBytes[i]) {
                    case 0:
                        break;
                    case 3:
                        if (fragment.bits[i].equals("1") || fragment.bits[i].equals("0")) {
                            // Only a change against the same position in the previous frame
                            // counts, so a repeated frame adds nothing.
                            if (fragment.lastBytes[i] != returnedBytes[i]) {
                                fragment.progress += fragment.weights[i];
                            }
                        } else if (fragment.lastBytes[i] != returnedBytes[i]) {
                            fragment.progress += fragment.packetStart;
                            fragment.weights[i] -= fragment.packetStart;
                            if (fragment.weights[i] < 0) {
                                fragment.weights[i] = 0;
                            }

                        }
                        break;
                    case 5:
                        if (fragment.lastBytes[i] != returnedBytes[i]) {
                            fragment.progress += fragment.weights[i];
                        }
                        break;
                    default:
                        if (fragment.lastBytes[i] != returnedBytes[i]) {
                            if (fragment.bits[i].equals("1") || fragment.bits[i].equals("0")) {
                                fragment.progress += fragment.packetEnd;
                                fragment.weights[i] -= fragment.packetEnd;
                            } else {
                                fragment.progress += fragment.packetStart;
                                fragment.weights[i] -= fragment.packetStart;
                            }
                            // Clamped at zero on both paths, so a later value of 3 or 5 never
                            // adds a negative weight.
                            if (fragment.weights[i] < 0) {
                                fragment.weights[i] = 0;
                            }
                        }
                        break;
                }

            }

            // Example: with progress at 90 and weights[i] at 10, byte i changing to 5 gives 100,
            // which is shown as 99. A total of exactly 97 stays until the next frame sets it to
            // 99.
            if (fragment.progress > 97) {
                fragment.progress = 99;
            }
        } else {
            fragment.progress = 99;
        }

        // Notifications arrive on a Bluetooth thread; the views are updated on the UI thread.
        final int shown = fragment.progress;
        fragment.activity.runOnUiThread(() -> {
            fragment.progressBar.setProgress(shown);
            fragment.percentText.setText(fragment.getString(R.string.message_percent2, shown));
        });
        // This frame becomes the reference for the next comparison.
        fragment.lastBytes = returnedBytes;
    }

}
