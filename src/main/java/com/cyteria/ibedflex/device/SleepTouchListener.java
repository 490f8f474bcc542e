/*
 * Touch handler for the hypnogram segment views. On press it switches to the detail panel and
 * looks for the segment whose index equals the touched view's tag. For that segment it shows the
 * start and end clock times, the stage name and colour, and the length in minutes. Segment offsets
 * are minutes from sleepStart, so each segment runs from the previous offset to its own, and the
 * last one ends at sessionEnd. On release it restores the totals from the hour and minute views'
 * tags and puts back the default label and colour.
 */
package com.cyteria.ibedflex.device;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class SleepTouchListener implements View.OnTouchListener {
    final SleepSummaryFragment fragment;

    SleepTouchListener(SleepSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        if (m.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.detailTotal.setVisibility(View.INVISIBLE);
            fragment.detailTotal2.setVisibility(View.VISIBLE);
            // The tag must be an Integer segment index; a null tag fails at intValue in the
            // comparison below.
            Integer tag = (Integer) v.getTag();
            Calendar calendar = Calendar.getInstance();
            Configuration deviceConfig = fragment.getResources().getConfiguration();
            // Clock times are formatted as HH:mm in the locale of the resources' configuration.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", deviceConfig.locale);
            new SimpleDateFormat("yyyy-MM-dd", deviceConfig.locale);
            for (int i = 0; i < fragment.hipnoSegments.size(); i++) {
                if (fragment.hipnoSegments.get(i).getIndex() == tag.intValue()) {
                    calendar.setTime(fragment.sleepStart);
                    int minutes;
                    // The first segment starts at sleepStart, so its length is its own offset; a
                    // later one starts at the previous offset, e.g. offsets 30 and 75 give 45
                    // minutes starting 30 minutes after sleepStart.
                    if (i == 0) {
                        minutes = fragment.hipnoSegments.get(i).getOffset();
                    } else {
                        minutes = fragment.hipnoSegments.get(i).getOffset() - fragment.hipnoSegments.get(i - 1).getOffset();
                        calendar.add(Calendar.MINUTE, fragment.hipnoSegments.get(i - 1).getOffset());
                    }
                    // The start is kept in whole epoch minutes so the last segment's length can be
                    // worked out below.
                    long defaultMinutes = calendar.getTimeInMillis() / 60000;
                    String defaultTime = formatter.format(calendar.getTime());
                    // The calendar is reset and moved by this segment's own offset to reach its
                    // end time.
                    calendar.setTime(fragment.sleepStart);
                    calendar.add(Calendar.MINUTE, fragment.hipnoSegments.get(i).getOffset());
                    // For the last segment, sessionEnd replaces the offset-based end.
                    if (i == (fragment.hipnoSegments.size() - 1)) {
                        calendar.setTime(fragment.sessionEnd);
                    }
                    defaultTime += " - " + formatter.format(calendar.getTime());
                    fragment.duration.setText(defaultTime);
                    String text = "";
                    // Stage codes 5 to 1 map to wake, REM, NR1, NR2 and deep; any other code
                    // leaves the label empty and the colour unchanged.
                    switch (fragment.hipnoSegments.get(i).getStage()) {
                        case 5:
                            fragment.detailPartial.setTextColor(fragment.getResources().getColor(R.color.sleepWAKE));
                            text = fragment.getString(R.string.txt_wake);
                            break;
                        case 4:
                            fragment.detailPartial.setTextColor(fragment.getResources().getColor(R.color.sleepREM));
                            text = fragment.getString(R.string.txt_rem);
                            break;
                        case 3:
                            fragment.detailPartial.setTextColor(fragment.getResources().getColor(R.color.sleepNR1));
                            text = fragment.getString(R.string.txt_nr1);
                            break;
                        case 2:
                            fragment.detailPartial.setTextColor(fragment.getResources().getColor(R.color.sleepNR2));
                            text = fragment.getString(R.string.txt_nr2);
                            break;
                        case 1:
                            fragment.detailPartial.setTextColor(fragment.getResources().getColor(R.color.sleepDEEP));
                            text = fragment.getString(R.string.txt_deep);
                            break;
                    }
                    // the last segment runs until the session end
                    if (i == (fragment.hipnoSegments.size() - 1)) {
                        calendar.setTime(fragment.sessionEnd);
                        // Whole minutes are compared, hours included. A start at 6:50 and an end
                        // at 8:15 give 85.
                        minutes = (int) (calendar.getTimeInMillis() / 60000 - defaultMinutes);
                    }

                    // The length was set above: the offset difference for most segments, or start
                    // to sessionEnd for the last one.
                    text += " - " + minutes + " " + fragment.getString(R.string.lbl_minute);
                    fragment.detailPartial.setText(text);
                    return true;
                }
            }
            // A tag that matches no segment still consumes the press; the panel is switched but
            // its texts are not updated.
            return true;
        } else if (m.getAction() == MotionEvent.ACTION_UP) {
            fragment.detailTotal.setVisibility(View.VISIBLE);
            fragment.detailTotal2.setVisibility(View.INVISIBLE);
            // The totals come back from the tags of hourValue and minuteValue, so both tags must
            // be set by the time of release.
            fragment.hourValue.setText(fragment.hourValue.getTag().toString());
            fragment.minuteValue.setText(fragment.minuteValue.getTag().toString());
            fragment.detailPartial.setText(fragment.getString(R.string.txt_sleep_record));
            fragment.detailPartial.setTextColor(fragment.getResources().getColor(R.color.colorPrimary2));
            return true;
        }
        // Any action other than press or release is not consumed.
        return false;
    }
}
