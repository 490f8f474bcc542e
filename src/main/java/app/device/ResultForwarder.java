/*
 * Copies each operation result into the session, overwriting the previous status and report, so
 * compute returns the latest one.
 */
package app.device;

import app.device.protocol.ProfileReport;

class ResultForwarder implements ProtocolOperation.ResultListener {
    final Session session;

    ResultForwarder(Session session) {
        this.session = session;
    }

    @Override
    public void onResult(ProtocolOperation.ProtocolStatus status, ProfileReport report) {
        this.session.result = report;
        this.session.status = status;
    }
}
