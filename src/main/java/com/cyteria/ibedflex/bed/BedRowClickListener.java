/*
 * Handles a tap on one row of the bed list by switching whether that bed is the active bed held by
 * the host activity. If location permissions are missing, nothing changes, and on API 23 and later
 * the permission is requested instead. Deactivating clears the host's selection, MAC address and
 * sessions and the stored activ_bed preference. Activating stores the bed, rebuilds the list and
 * moves the host to navigation item 2.
 */
package com.cyteria.ibedflex.bed;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.entities.Imatt;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.connection.PermissionHelper;

import java.util.ArrayList;

class BedRowClickListener implements View.OnClickListener {
    final Imatt imatt;
    final BedsFragment.ImattAdapter adapter;
    /**
     * nameView is the row's name text; favView is the row's edit icon, whose tag (1 active, 0
     * inactive) and tint show the active state.
     */
    final TextView nameView;
    final ImageView favView;

    BedRowClickListener(BedsFragment.ImattAdapter a, Imatt m, TextView tv, ImageView fv) {
        adapter = a;
        imatt = m;
        nameView = tv;
        favView = fv;
    }

    @Override
    public void onClick(View itemView) {
        PermissionHelper ph = new PermissionHelper(adapter.getContext());
        if (ph.hasPermissions()) {
            // The progress indicator is shown before either branch, but only the deactivating
            // branch hides it again here.
            adapter.fragment.host.setProgressVisible(true, adapter.fragment.getString(R.string.conectando));
            ImageView favImageView = itemView.findViewById(R.id.imatt_fav);
            // bedId is set in both branches, so the fragment keeps the last tapped bed even when
            // that tap deactivates it.
            adapter.fragment.bedId = imatt.getMacAddress();
            // The visibility of the row's favourite marker is the active-state test: if it is
            // visible, this bed was active and the tap turns it off.
            if (favImageView.getVisibility() == View.VISIBLE) {//desactivando
                favImageView.setVisibility(View.INVISIBLE);
                int textColor = android.support.v4.content.ContextCompat.getColor(adapter.fragment.host, R.color.colorPrimary2);
                nameView.setTextColor(textColor);
                adapter.fragment.host.selectedImatt = null;
                favView.setTag(0);
                android.support.v4.widget.ImageViewCompat.setImageTintList(favView, ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(adapter.getContext(),
                        R.color.colorPrimary3)));
                // Clearing the preference keeps the stored active bed in step with the cleared
                // selection, so the next onCreateView reads null into bedId.
                AppUtils.savePreference("activ_bed", null, adapter.getContext());
                adapter.fragment.host.macAddress = null;
                adapter.fragment.host.sessionList = new ArrayList<>();
                adapter.fragment.host.selectedSession = null;
                adapter.fragment.host.setProgressVisible(false, null);
            } else {//activando
                favImageView.setVisibility(View.VISIBLE);
                nameView.setTextColor(adapter.fragment.getResources().getColor(R.color.colorAccent2));
                favView.setTag(1);
                android.support.v4.widget.ImageViewCompat.setImageTintList(favView, ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(adapter.getContext(),
                        R.color.colorPrimary2)));
                // The selection is set before refreshList so the rebuilt rows mark this imatt
                // active and the "select a bed first" alert is not shown. sessionList and selectedSession
                // are reset because they belong to the previous imatt.
                adapter.fragment.host.selectedImatt = imatt;
                AppUtils.saveSelectedImatt(imatt, adapter.fragment.host);
                adapter.fragment.host.macAddress = imatt.getMacAddress();
                adapter.fragment.refreshList();
                adapter.fragment.host.sessionList = new ArrayList<>();
                adapter.fragment.host.selectedSession = null;
                // Activation ends by switching the host to navigation item 2 while the progress
                // indicator is still showing.
                adapter.fragment.host.selectNavItem(2);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without permission no state is touched, and below API 23 the tap has no effect at
            // all.
            ph.requestLocationPermission();
        }
    }

}
