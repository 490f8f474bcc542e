/*
 * Keeps a selected row index, starting at -1, a side flag, starting false, and an untyped summary
 * object for as long as the ViewModel lives. Callers write the values with the setters and read
 * them back with the getters, and nothing here checks the values or ties them to each other.
 */
package com.cyteria.ibedflex.viewmodels;

import android.arch.lifecycle.ViewModel;

/**
 * Activity-scoped pick handed back from the session report to the sleep summary: the row chosen
 * (-1 = none) and the side its list belongs to.
 */
public class ResumenSimpleViewModel extends ViewModel {

    private int selectedIndex = -1;
    private boolean leftSide;
    /**
     * Held as a plain Object, so readers must cast it, and it stays null until setSummaryData is
     * called.
     */
    private Object summaryData;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Writes the same field as setSelectedIndex, so the later of the two calls wins; no range
     * check is made.
     */
    public void selectSession(int position) {
        this.selectedIndex = position;
    }

    public void setLeftSide(boolean leftSide) {
        this.leftSide = leftSide;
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
