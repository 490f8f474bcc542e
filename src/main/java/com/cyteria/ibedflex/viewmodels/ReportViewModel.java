/*
 * Plain holder that a ViewModel keeps across configuration changes: the setters store what the
 * summary hands over and the getters return it unchanged. setSessions keeps the caller's list
 * object rather than a copy. The one exception is null, which becomes a new empty list and so no
 * longer shares changes with the caller.
 */
package com.cyteria.ibedflex.viewmodels;

import android.arch.lifecycle.ViewModel;

import com.cyteria.ibedflex.entities.Session;

import java.util.ArrayList;

/**
 * Activity-scoped hand-over from the sleep summary to the session report: the session list (kept
 * as the same instance as MainActivity2.sessionList, so a delete in the report indexes both alike), the
 * session on screen and whether it is the left side (bed "1").
 */
public class ReportViewModel extends ViewModel {

    private ArrayList<Session> sessions = new ArrayList<>();
    /**
     * Stays -1 until setSelectedIndex is called; nothing here checks an index against the list
     * size.
     */
    private int selectedIndex = -1;
    private boolean leftSide;
    private Object summaryData;

    public ArrayList<Session> getSessions() {
        return sessions;
    }

    public void setSessions(ArrayList<Session> sessions) {
        this.sessions = sessions != null ? sessions : new ArrayList<Session>();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** True when the sessions are the left side's (bed "1"). */
    public void setFirstBed(boolean firstBed) {
        this.leftSide = firstBed;
    }

    public boolean isLeftSide() {
        return leftSide;
    }

    public Object getSummaryData() {
        return summaryData;
    }

    public void setSummaryData(Object summaryData) {
        this.summaryData = summaryData;
    }
}
