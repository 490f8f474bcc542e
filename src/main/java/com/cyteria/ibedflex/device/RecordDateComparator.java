/*
 * Orders sessions newest first by parsing each end date as yyyy-MM-dd HH:mm:ss in the default
 * locale and comparing the two dates.
 */
package com.cyteria.ibedflex.device;

import com.cyteria.ibedflex.entities.Session;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

class RecordDateComparator implements Comparator<Session> {
    final SleepSummaryFragment fragment;

    RecordDateComparator(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Session left, Session right) {
        try {
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date1 = formatter1.parse(left.getEndDate());
            Date date2 = formatter1.parse(right.getEndDate());
            // The operands are swapped to get descending order: when left ends later than right
            // the result is negative, so left sorts first.
            return date2.compareTo(date1);
        } catch (Exception e) {
            // If either date fails to parse, the progress indicator is hidden and the pair counts
            // as equal, returning 0.
            fragment.activity.setProgressVisible(false, null);
            e.printStackTrace();
        }
        return 0;
    }
}
