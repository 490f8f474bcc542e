/*
 * Turns one action's 0 to 100 progress into the task's scale and posts it on top of the total for
 * finished actions.
 */
package b.a.a.gatt;

class ProgressForwarder implements BleAction.ProgressListener {
    final GattTask owner;
    final BleAction action;

    ProgressForwarder(GattTask owner, BleAction action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onProgress(float absoluteProgress) {
        // Example: a weight-20 action out of a total of 100 that reports 10 adds round(10 * 20 /
        // 100) = 2.
        int actionProgress = Math.round(absoluteProgress * this.action.getWeight() / this.owner.totalWeight);
        this.owner.postProgress(owner.progress + actionProgress);
    }
}
