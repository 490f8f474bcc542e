/*
 * Stores the downloaded session list on ProfileListController, whatever the action result, so that
 * list becomes what compute returns.
 */
package app.bed.command;

import b.a.a.gatt.BleAction.ActionResult;
import java.util.List;

class ProfileListAdapter implements DreamSessionDownloader.SessionListener {
    final ProfileListController controller;

    ProfileListAdapter(ProfileListController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(ActionResult result, List<DreamSession> dreamSessions) {
        controller.profiles = dreamSessions;
    }
}
