/*
 * Progress listener for a GATT upload. It maps the reported progress onto the owning fragment's
 * progress bar and percentage text, and keeps the shown value in progressValue.
 */
package com.cyteria.ibedflex.bed2;

import b.a.a.gatt.GattTask;
import com.derucci.ngmatt.derucci.R;

class UploadProgressListener implements GattTask.ProgressListener {

    final ProfileSendFragment owner;

    UploadProgressListener( ProfileSendFragment fragment ) {
        this.owner = fragment;
    }

    @Override
    public void onProgress( int progress ) {
        // Only progress below 81 is shown, divided by ten with integer division, so 79 shows as 7
        // and the bar tops out at 8.
        if ( progress < 81 ) {
            // progressValue is stored on the fragment first, so the bar and the message_percent2
            // text show the same number. For example, 45 gives 4 in both.
            this.owner.progressValue = progress / 10;
            this.owner.progressBar.setProgress( this.owner.progressValue );
            this.owner.percentageText.setText( this.owner.getString( R.string.message_percent2, new Object[]{ Integer.valueOf( this.owner.progressValue ) } ) );
        }
    }
}
