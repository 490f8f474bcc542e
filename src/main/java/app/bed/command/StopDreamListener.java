/*
 * Maps a SessionCommand outcome onto StopDreamTask.StopResult and writes it straight into the
 * task's result field. Only a COMPLETED action paired with STOPPED or WAS_NOT_RUNNING gives a
 * result other than FAILED.
 */
package app.bed.command;

import b.a.a.gatt.BleAction.ActionResult;

class StopDreamListener implements SessionCommand.SessionListener {
    final StopDreamTask task;

    StopDreamListener(StopDreamTask task) {
        // The task is shared, not copied; each onResult call overwrites task.result, so the last
        // call decides.
        this.task = task;
    }

    @Override
    public void onResult(ActionResult result, SessionCommand.SessionState sessionResult) {
        // A non-completed action, a bed not in two-sides mode and an unknown side are FAILED.
        if (result != ActionResult.COMPLETED) {
            task.result = StopDreamTask.StopResult.FAILED;
        } else if (sessionResult == SessionCommand.SessionState.STOPPED) {
            task.result = StopDreamTask.StopResult.STOPPED;
        } else if (sessionResult == SessionCommand.SessionState.WAS_NOT_RUNNING) {
            task.result = StopDreamTask.StopResult.WAS_NOT_RUNNING;
        } else {
            task.result = StopDreamTask.StopResult.FAILED;
        }
    }
}
