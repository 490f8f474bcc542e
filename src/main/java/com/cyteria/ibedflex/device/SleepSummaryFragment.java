/*
 * Shows the sleep report for one recorded session of the selected bed and lets the user browse
 * sessions, mark the night's habits, share the report as an image and push a firmware file to the
 * bed. On start it checks location services, location permission and Bluetooth. It then either
 * starts a reconnect through BedSessionManager, when the last sync is more than 30 minutes old, or
 * loads the report from server data. Server replies come back through the ResultCallback methods,
 * keyed by request type: the session list picks a session and asks for its movements, and the
 * movements reply fills every view through populateReport. populateReport builds a hypnogram from
 * a fixed stage template that each pair of movement records reshapes, then draws it as weighted
 * bars with per-stage percentages. Session state is shared with the host MainActivity2, so
 * movements must be loaded before populateReport, and buildHypnogram must run before the
 * out-of-bed time is read.
 */
package com.cyteria.ibedflex.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.AppConstants;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.DonutChart;
import com.cyteria.ibedflex.entities.DonutChartAnimation;
import com.cyteria.ibedflex.entities.Movement;
import com.cyteria.ibedflex.entities.Session;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.services.BroadcastReceiverAlarm;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.connection.BedSessionManager;
import com.cyteria.ibedflex.connection.PermissionHelper;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;
import com.cyteria.ibedflex.viewmodels.ReportViewModel;
import com.cyteria.ibedflex.viewmodels.ResumenSimpleViewModel;

import app.device.CuffDevice;
import app.device.DeviceConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every ServerRequestTask started here gets this fragment as its listener, so replies return
 * through onSuccess and the four failure callbacks, each with the request type string. Most state
 * lives on the host MainActivity2 (sessionList, selectedSession, selectedImatt, navigationLocked),
 * which these methods read and replace in place.
 */
public class SleepSummaryFragment extends Fragment implements ResultCallback {

    /**
     * Report values. populateReport and setDurationViews write them, showNoSessions resets them to
     * placeholder strings, and the five percent views receive the per-stage shares from
     * drawHypnogram.
     */
    private TextView      startTime, endTime, bedtimeValue, fallAsleepValue, outOfBedValue, wakePercent, remPercent, nr1Percent, nr2Percent, deepPercent;
    private TextView dateText, donutText,
                      pointsValue, movementsValue, timeSlValue, qualityValue;
    /**
     * Habit toggles. sendUpdateSession reads their selected state, not the Session fields.
     * updateToggleColors rebuilds that state from the session after restoring the confirmed flags.
     */
    ImageView         motionIcon, drinkIcon, coffeeIcon, dietIcon, pressureIcon;
    /**
     * setDurationViews shows detailTotal and sets detailTotal2 to INVISIBLE, so the second one
     * keeps its layout space.
     */
    LinearLayout detailTotal, detailTotal2;
    private LinearLayout bedIconLayout, hipnogramaGroup, hipnogramaLayout, sleepPercentage, pointsDetail;

    /**
     * hourValue and minuteValue hold the rounded sleep duration both as text and as a string tag.
     */
    TextView duration, detailPartial, minuteValue, hourValue, motionText, drinkText, coffeeText, dietText, pressureText;

    /**
     * Side buttons. updateNavigationArrows enables them only for bed type "4" with sessions on
     * both sides; showNoSessions marks both as selected and disabled.
     */
    private Button   leftBedButton, rightBedButton;
    private View     hypnoLine;
    ImageView bedImage;
    ImageView arrowLeft, arrowRight;
    /**
     * Index into activity.sessionList of the session on screen.
     */
    int       selectedIndex = 0;
    /**
     * True when the left-side list is shown for a bed of type "4". It is set by the side split in
     * the histsesiones2 reply and from ResumenSimpleViewModel, and updateNavigationArrows reads it
     * to choose the highlighted side.
     */
    boolean   leftSelected;

    /**
     * Session start date. populateReport sets it, along with sleepStart (the entry date, or the
     * start date when there is none) and sessionEnd (the end date), before setDurationViews reads
     * all three.
     */
    private Date bedtime;
    Date sleepStart, sessionEnd;
    /**
     * Host activity, cast in onCreateView. It is null before that, which is why onStart checks it
     * first.
     */
    MainActivity2 activity;
    private DonutChart donutChart;
    /**
     * Millis of the last sync attempt, read from the "When last time" preference. It is compared
     * with the current time using a 30-minute window to choose between syncing and loading.
     */
    private long                 lastSessionTime;
    /**
     * Minutes spent out of bed, summed by buildHypnogram over UP-to-DOWN pairs. populateReport
     * reads it right after calling buildHypnogram, so it reflects the session just drawn.
     */
    private int                  awakeMinutes;
    ReportViewModel        reportViewModel;

    /**
     * Per-side session lists for bed type "4", filled from getBed() in the histsesiones2 reply.
     * activity.sessionList is then pointed at one of them, so the shown list and that side's list
     * are the same object.
     */
    ArrayList<Session> leftSessions  = new ArrayList<>(),
                       rightSessions = new ArrayList<>();
    /**
     * Cleared when a scan or a firmware upload starts. resetBleHelper hides the progress indicator
     * only while it is false.
     */
    boolean sessionsLoaded = false;
    View    uploadProgressLayout;
    TextView   uploadingText, percentageText;
    ProgressBar progressLine;
    /**
     * Count of device attempts, raised by connectDevice and by each startUpload call.
     */
    int            pendingRequests = 0;
    /**
     * Bed device used for firmware state, upload and disconnect. disconnectDevice checks it for
     * null, but connectDevice and startUpload call it directly, so it must be set before either
     * runs.
     */
    CuffDevice device;

    private ScrollView     mainScroll;
    private ImageButton    moreButton;
    private ImageView uploadButton;
    /**
     * Runs of a single stage, built by drawHypnogram; each draw replaces the list with a new one.
     */
    List<HypnoSegment> hipnoSegments = new ArrayList<>();
    /**
     * Created on demand by scanForDevice for the 5-second scan timeout. onStop removes its pending
     * callbacks and sets it to null, so the next scan makes a fresh one.
     */
    Handler            handler;
    /**
     * The habit flags (sport, alcohol, coffee, evening meal, stressful day) of confirmedSession as
     * last loaded or confirmed by "updatesesion"; a refused update rolls the session back to them.
     */
    private Session confirmedSession;
    /**
     * Positions 0 to 4 follow the order that saveConfirmedFlags writes and restoreConfirmedFlags
     * reads. Both fields are assigned together, so this array is non-null whenever
     * confirmedSession is.
     */
    private String[] confirmedFlags;

    /**
     * One run of a single stage in the drawn hypnogram. offset is the minute at which the run
     * ends, on the same scale as the times given to drawHypnogram. stage is the stage code (5
     * awake down to 1 deep, or 0 for the leading placeholder run). index is the phase-list
     * position just before the point where the next stage begins; it becomes the bar view's tag.
     */
    class HypnoSegment {

        private int offset;
        private int index;
        private int stage;

        /**
         * Argument order is index, offset, stage, which differs from the field order;
         * drawHypnogram passes them in this argument order.
         */
        public HypnoSegment(final int index, final int offset, final int fase) {

            this.offset = offset;
            this.index = index;
            this.stage = fase;
        }

        public int getOffset() {

            return offset;
        }

        public int getIndex() {

            return index;
        }

        public int getStage() {

            return stage;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.resumen_simple, null);
        // The host must be MainActivity2: the cast throws ClassCastException otherwise, and almost
        // every method below reads this field.
        activity = (MainActivity2) getActivity();

        uploadProgressLayout = rootView.findViewById(R.id.lyt_progress_upload);
        uploadingText = rootView.findViewById(R.id.txt_uploading);
        progressLine = rootView.findViewById(R.id.progressbar_line);
        percentageText = rootView.findViewById(R.id.txt_percentage);
        // The progress indicator goes up during view creation. Whichever path ends the load hides
        // it: report shown, no sessions, a request failure, or a permission, location or Bluetooth
        // prompt.
        activity.setProgressVisible(true, getResources().getString(R.string.conectando));

        // Inicializo las vistas del fragmento
        mainScroll = rootView.findViewById(R.id.main_scroll);

        leftBedButton = rootView.findViewById(R.id.rb_left_bed);
        rightBedButton = rootView.findViewById(R.id.rb_right_bed);
        bedImage = rootView.findViewById(R.id.img_bed);

        bedIconLayout = rootView.findViewById(R.id.lytBedIcon);
        hypnoLine = rootView.findViewById(R.id.hipno_line);

        arrowLeft = rootView.findViewById(R.id.bttnArrowLeft);
        dateText = rootView.findViewById(R.id.txtFecha);
        arrowRight = rootView.findViewById(R.id.bttnArrowRight);

        leftBedButton.setOnClickListener(new LeftBedClickListener(this));

        rightBedButton.setOnClickListener(new RightBedClickListener(this));

        // arrowLeft is wired to NextItemListener and arrowRight to PreviousItemListener.
        // updateNavigationArrows tints each arrow by selectedIndex, so swapping these wirings also
        // needs its tint rules swapped.
        arrowLeft.setOnClickListener(new NextItemListener(this));
        arrowRight.setOnClickListener(new PreviousItemListener(this));

        // Both arrows start in the inactive primary tint, the same tint updateNavigationArrows
        // uses for an empty or single-session list.
        ImageViewCompat.setImageTintList(arrowLeft, ColorStateList
                .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
        ImageViewCompat.setImageTintList(arrowRight, ColorStateList
                .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));

        ImageView infoBttn = rootView.findViewById(R.id.hypno_info);
        infoBttn.setOnClickListener(new HipnogramaOpenListener(this));

        donutChart = rootView.findViewById(R.id.donutChart);
        donutText = rootView.findViewById(R.id.txtdonutsquare);

        detailPartial = rootView.findViewById(R.id.txt_detail_partial);
        hourValue = rootView.findViewById(R.id.hour);
        minuteValue = rootView.findViewById(R.id.minute);
        detailTotal = rootView.findViewById(R.id.detailTotal);
        detailTotal2 = rootView.findViewById(R.id.detailTotal2);

        duration = rootView.findViewById(R.id.txt_duration);
        pointsValue = rootView.findViewById(R.id.txtPointsValue);
        movementsValue = rootView.findViewById(R.id.txtMovementsValue);
        timeSlValue = rootView.findViewById(R.id.txtTimeSlValue);
        qualityValue = rootView.findViewById(R.id.txtQualityValue);
        bedtimeValue = rootView.findViewById(R.id.txtTimeBedtimeValue);
        fallAsleepValue = rootView.findViewById(R.id.txtTimeFallAsleepValue);
        outOfBedValue = rootView.findViewById(R.id.txtTimeOutOfBedValue);

        LinearLayout bedtimeDetail = rootView.findViewById(R.id.timeBedtime);
        LinearLayout fallAsleepDetail = rootView.findViewById(R.id.timeFallAsleepDetail);
        LinearLayout outOfBedDetail = rootView.findViewById(R.id.timeOutOfBedpDetail);
        // The three time rows are forced visible whatever the layout's default, because
        // populateReport always fills them and showNoSessions fills them with placeholders.
        bedtimeDetail.setVisibility(View.VISIBLE);
        fallAsleepDetail.setVisibility(View.VISIBLE);
        outOfBedDetail.setVisibility(View.VISIBLE);

        startTime = rootView.findViewById(R.id.txtStart);
        endTime = rootView.findViewById(R.id.txtEnd);

        hipnogramaLayout = rootView.findViewById(R.id.lyt_hipnograma);
        sleepPercentage = rootView.findViewById(R.id.sleepPercentage);
        hipnogramaGroup = rootView.findViewById(R.id.hipnograma_group);

        uploadButton = rootView.findViewById(R.id.upload_sessions);
        // The upload button only gets a permission-request listener here; each listener below
        // receives this fragment so it can call back into it.
        uploadButton.setOnClickListener(new PermissionRequestListener(this));

        wakePercent = rootView.findViewById(R.id.txtWake);
        remPercent = rootView.findViewById(R.id.txtRem);
        nr1Percent = rootView.findViewById(R.id.txtNr1);
        nr2Percent = rootView.findViewById(R.id.txtNr2);
        deepPercent = rootView.findViewById(R.id.txtDeep);

        moreButton = rootView.findViewById(R.id.img_button_more);
        moreButton.setOnClickListener(new ReportOpenListener(this));

        motionIcon = rootView.findViewById(R.id.img_motion);
        // Each habit icon toggles through its own listener. The icons' selected state is what
        // sendUpdateSession later sends and what updateToggleColors resets.
        motionIcon.setOnClickListener(new SportToggleListener(this));

        drinkIcon = rootView.findViewById(R.id.img_drink);
        drinkIcon.setOnClickListener(new AlcoholToggleListener(this));
        coffeeIcon = rootView.findViewById(R.id.img_coffee);
        coffeeIcon.setOnClickListener(new CoffeeToggleListener(this));
        dietIcon = rootView.findViewById(R.id.img_diet);
        dietIcon.setOnClickListener(new EveningMealToggleListener(this));
        pressureIcon = rootView.findViewById(R.id.img_pressure);
        pressureIcon.setOnClickListener(new StressfulDayToggleListener(this));

        pointsDetail = rootView.findViewById(R.id.pointsDetail);
        motionText = rootView.findViewById(R.id.txtMotion);
        drinkText = rootView.findViewById(R.id.txtDrink);
        coffeeText = rootView.findViewById(R.id.txtCoffee);
        dietText = rootView.findViewById(R.id.txtDiet);
        pressureText = rootView.findViewById(R.id.txtPressure);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 5555 is the request code used by requestBluetoothEnable, so this branch handles the
        // user's answer to the enable-Bluetooth prompt.
        if (requestCode == 5555) {
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth was just turned on, so the sync starts right away without the
                // 30-minute check that checkBluetoothAndSync makes.
                syncSleepData();
            } else {
                // A refusal shows a dialog that cannot be cancelled; checkBluetoothAndSync already
                // hid the progress indicator before asking, and nothing resumes loading from here.
                AlertDialog.Builder dia = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                dia.setTitle(R.string.info);
                dia.setMessage(R.string.message_needed_blutooth);
                dia.setIcon(R.drawable.icono_120);
                dia.setNegativeButton(R.string.aceptar, new DismissOnlyListener(this));
                Dialog d = dia.create();
                d.setCancelable(false);
                d.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 2181 is handled as the storage request and 2179 as the location request, matching what
        // each branch re-requests through PermissionHelper on denial.
        switch (requestCode) {
            case 2179:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Unlike onStart, this branch skips the Bluetooth check and goes straight to
                    // the 30-minute decision once location services are on.
                    if (AppUtils.isLocationEnabled(getContext())) {
                        // Buscamos la última sesión completa, para saber si estamos en plazo para dar información o hay que descargar
                        lastSessionTime = AppUtils.getLongPreference("When last time", (long) 0, activity);

                        // 1800000 ms is 30 minutes. With a last sync at 10:00, a grant at 10:20
                        // loads the existing report, while a grant at 10:31 starts a new sync.
                        if ((lastSessionTime
                                + 1800000L) < System.currentTimeMillis()) {
                            syncSleepData();
                        } else {
                            loadReportModels();
                        }
                    } else {
                        // Location services are off: the progress indicator is hidden before
                        // asking for them, because loading stops here.
                        activity.setProgressVisible(false, null);
                        AppUtils.requestLocationEnabled(this);
                    }
                } else {
                    // A denial asks again on API 23 and later; below that the branch does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.setProgressVisible(false, "");
                        new PermissionHelper(getContext()).requestLocationPermission();
                    }
                }
                break;
            case 2181:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With storage granted, shareReport runs again and this time finds the
                    // permission.
                    shareReport();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.setProgressVisible(false, "");
                        new PermissionHelper(getContext()).requestStoragePermission();
                    }
                }
                break;
        }
    }

    // Gestiona de forma centralizada la selección y el bloqueo del botón izquierdo
    void setLeftButtonState(boolean isSelected, boolean active) {
        // Selection sets both the selected state and the text color (accent when selected). active
        // separately controls clicks, so a side can be shown selected yet disabled.
        leftBedButton.setSelected(isSelected);
        leftBedButton.setTextColor(isSelected ? getResources().getColor(R.color.colorAccent2)
                : getResources().getColor(R.color.colorPrimary2));
        leftBedButton.setEnabled(active);
    }

    // Gestiona de forma centralizada la selección y el bloqueo del botón derecho
    void setRightButtonState(boolean isSelected, boolean active) {
        rightBedButton.setSelected(isSelected);
        rightBedButton.setTextColor(isSelected ? getResources().getColor(R.color.colorAccent2)
                : getResources().getColor(R.color.colorPrimary2));
        rightBedButton.setEnabled(active);
    }

    // Descarga los movimientos de una sesión
    final void downloadMovements() {

        // activity.selectedSession must be set first. A missing session or a JSON build error
        // lands in the catch below, which shows an alert.
        activity.setProgressVisible(true, getString(R.string.conectando_bis));

        try {
            JSONObject jsonRoot = new JSONObject();
            // activity.selectedSession must be set. The reply replaces its movement list and then
            // fills the report.
            jsonRoot.put("sesion", activity.selectedSession.getSessionId());
            // The reply arrives in onSuccess under "downloadmovements". Failure callbacks for this
            // type only hide the progress indicator and alert.
            ServerRequestTask task = new ServerRequestTask(activity, "downloadmovements", jsonRoot.toString());
            task.setListener(this);
            task.execute();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
        }
    }

    // Setea la vista en función de si hay sesiones o no
    private void setContentVisible(boolean hasElements) {

        // Only these four sections toggle; the date text is replaced by the no-sessions label only
        // when hiding.
        if (hasElements) {
            bedIconLayout.setVisibility(View.VISIBLE);
            hipnogramaGroup.setVisibility(View.VISIBLE);
            sleepPercentage.setVisibility(View.VISIBLE);
            pointsDetail.setVisibility(View.VISIBLE);
        } else {
            dateText.setText(getString(R.string.txt_no_sessions));

            bedIconLayout.setVisibility(View.GONE);
            hipnogramaGroup.setVisibility(View.GONE);
            sleepPercentage.setVisibility(View.GONE);
            pointsDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints the five habit icons from activity.selectedSession, with selectedSession required
     * to be non-null. It runs after each report fill and after any refused or failed
     * "updatesesion" request. The restore first and save last make the icons and the confirmed
     * flags agree with what the server last accepted for this session.
     */
    private void updateToggleColors() {

        // Restores first, so toggles that were never confirmed are undone before the icons read
        // the session's flags.
        restoreConfirmedFlags();
        // Only the string "1" counts as on; null, "0" or any other value paints the icon in the
        // primary color and clears its selected state.
        if (activity.selectedSession.getAlcohol() != null && activity.selectedSession.getAlcohol().equals("1")) {
            ImageViewCompat.setImageTintList(drinkIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2)));
            drinkText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2));
            drinkIcon.setSelected(true);
        } else {
            ImageViewCompat.setImageTintList(drinkIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
            drinkText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2));
            drinkIcon.setSelected(false);
        }

        if (activity.selectedSession.getCoffee() != null && activity.selectedSession.getCoffee().equals("1")) {
            ImageViewCompat.setImageTintList(coffeeIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2)));
            coffeeText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2));
            coffeeIcon.setSelected(true);
        } else {
            ImageViewCompat.setImageTintList(coffeeIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
            coffeeText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2));
            coffeeIcon.setSelected(false);
        }

        if (activity.selectedSession.getEveningMeal() != null && activity.selectedSession.getEveningMeal().equals("1")) {
            ImageViewCompat.setImageTintList(dietIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2)));
            dietText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2));
            dietIcon.setSelected(true);
        } else {
            ImageViewCompat.setImageTintList(dietIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
            dietText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2));
            dietIcon.setSelected(false);
        }

        if (activity.selectedSession.getStressfulDay() != null && activity.selectedSession.getStressfulDay().equals("1")) {
            ImageViewCompat.setImageTintList(pressureIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2)));
            pressureText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2));
            pressureIcon.setSelected(true);
        } else {
            ImageViewCompat.setImageTintList(pressureIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
            pressureText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2));
            pressureIcon.setSelected(false);
        }

        if (activity.selectedSession.getSport() != null && activity.selectedSession.getSport().equals("1")) {
            ImageViewCompat.setImageTintList(motionIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2)));
            motionText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2));
            motionIcon.setSelected(true);
        } else {
            ImageViewCompat.setImageTintList(motionIcon, ColorStateList
                    .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
            motionText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2));
            motionIcon.setSelected(false);
        }
        // Saving last makes the values just painted the new baseline; for a newly shown session
        // this adopts its flags as confirmed.
        saveConfirmedFlags();
    }

    /** Remembers the selected session's habit flags as the confirmed ones. */
    private void saveConfirmedFlags() {
        Session s = activity.selectedSession;
        // Keeps a reference to the session, not a copy; restoreConfirmedFlags later compares it by
        // identity.
        confirmedSession = s;
        confirmedFlags = new String[]{s.getSport(), s.getAlcohol(), s.getCoffee(), s.getEveningMeal(), s.getStressfulDay()};
    }

    /** Undoes unconfirmed toggles: puts the confirmed flags back into the same session. */
    private void restoreConfirmedFlags() {
        Session s = activity.selectedSession;
        // Restores only into the very same Session object. After the user switches session,
        // nothing is restored, and updateToggleColors then saves the new session's own flags as
        // confirmed.
        if (s != null && s == confirmedSession) {
            s.setSport(confirmedFlags[0]);
            s.setAlcohol(confirmedFlags[1]);
            s.setCoffee(confirmedFlags[2]);
            s.setEveningMeal(confirmedFlags[3]);
            s.setStressfulDay(confirmedFlags[4]);
        }
    }

    private void checkFirmwareUpdate() {

        int firmware;

        // The flag is cleared right after it is read, so alarm scheduling and the firmware prompt
        // happen once each time the host sets it, even though both populateReport and
        // showNoSessions call this method.
        if (activity.isNaFlag()) {

            scheduleAlarmNotifications();
            activity.setNaFlag(false);

            // Reads the stored installed firmware version; 0 is this call's default when none is
            // stored.
            firmware = AppUtils.getIntPreference("Installed_Firmware_Version", 0, activity);

            // A stored version of 0 skips the prompt. For example, 1100 shows the recommendation
            // dialog while 1165 or higher does not.
            if (firmware != 0 && firmware < 1165) {
                AlertDialog.Builder dia = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
                dia.setTitle(R.string.atencion);
                dia.setMessage(R.string.recomendacion);
                dia.setCancelable(false);
                dia.setIcon(R.drawable.icono_120);
                dia.setPositiveButton(R.string.aceptar, new ContinueClickListener(this));
                dia.setNegativeButton(R.string.cancelar, new CancelConnectionListener(this));
                Dialog d = dia.create();
                d.show();
            }
        }
    }

    private void scheduleAlarmNotifications() {

        Intent intentNotificationSchedulerService = new Intent(getContext(), BroadcastReceiverAlarm.class);

        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Same target, request code 0 and FLAG_UPDATE_CURRENT yield the same PendingIntent on
        // every call, so cancel removes the earlier schedule and repeated calls do not stack
        // alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intentNotificationSchedulerService,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

        Log.d("****** MMM", "ResumenSimpleFragment - restartAlarmNotifications");

        // Repeat the alarm at the configured interval

        long repeat = AppConstants.sessionExpiryMs;
        // The first alarm fires one sessionExpiryMs interval from now and then repeats at that
        // interval. Being inexact, it lets the system shift delivery, and RTC_WAKEUP wakes the
        // device for it.
        long when = System.currentTimeMillis() + repeat;

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, when, AppConstants.sessionExpiryMs,
                pendingIntent);
    }

    /**
     * Opens the session picked elsewhere, or fetches the list when there is none yet. With
     * sessions present and no pending pick, the current session is shown again.
     */
    private void loadReportModels() {

        // Both view models are scoped to the host activity, so they outlive this fragment's view
        // and can carry a session picked on another screen.
        reportViewModel = ViewModelProviders.of(getActivity()).get(ReportViewModel.class);
        ResumenSimpleViewModel resumenSimpleViewModel = ViewModelProviders.of(activity).get(ResumenSimpleViewModel.class);

        int simpleIndex = resumenSimpleViewModel.getSelectedIndex();

        // The pick is used only when it indexes the current sessionList; any other value,
        // including -1, falls through to the branches below.
        if (simpleIndex >= 0 && simpleIndex < activity.sessionList.size()) {
            // Resetting to -1 makes the pick apply once; the next call without a new pick takes
            // the other branches.
            resumenSimpleViewModel.setSelectedIndex(-1);
            selectedIndex = simpleIndex;
            leftSelected = resumenSimpleViewModel.isLeftSide();
            activity.selectedSession = activity.sessionList.get(selectedIndex);
            // A picked session always re-downloads its movements, even if some are already
            // attached.
            downloadMovements();
        } else if (activity.selectedImatt == null) {
            // No bed selected: nothing to download (downloadSessions needs the bed).
            activity.setProgressVisible(false, null);
            showNoSessions();
        } else if (activity.sessionList.size() == 0) {
            selectedIndex = 0;
            downloadSessions();
        } else {
            // Back from the report without a pick: the view was rebuilt, so the session on screen
            // (or the first one, if it was deleted there) is shown again.
            selectedIndex = Math.max(0, activity.sessionList.indexOf(activity.selectedSession));
            activity.selectedSession = activity.sessionList.get(selectedIndex);
            // A session that already has a movement list is drawn directly with no server call;
            // otherwise its movements are fetched first.
            if (activity.selectedSession.getMovements() == null) {
                downloadMovements();
            } else {
                activity.setProgressVisible(false, null);
                populateReport();
            }
        }
    }

    // Descarga las sesiones
    private void downloadSessions() {

        // The progress indicator stays up until the histsesiones2 reply or failure handling hides
        // it.
        activity.setProgressVisible(true, getResources().getString(R.string.conectando_bis));

        // Maps bed type to the side parameter: "1", "2" and "5" send "1", "3" sends "2", and "4"
        // or any other value sends "" (no side).
        String lecho = "";
        if (activity.selectedImatt.getBedType().equals("1") || activity.selectedImatt
                .getBedType()
                .equals("2")) {
            lecho = "1";
        } else if (activity.selectedImatt.getBedType().equals("3")) {
            lecho = "2";
        } else if (activity.selectedImatt.getBedType().equals("4")) {
            lecho = "";
        } else if (activity.selectedImatt.getBedType().equals("5")) {
            lecho = "1";
        }

        // Cleared before the request, so an object reply or an empty array leaves the list empty
        // and ends in showNoSessions.
        activity.sessionList = new ArrayList<>();
        activity.selectedSession = null;

        try {
            User usuario = User.load(getActivity());

            JSONObject jsonRoot = new JSONObject();
            jsonRoot.put("usuario", usuario.getId());
            jsonRoot.put("idImatts", activity.selectedImatt.getImattId());
            jsonRoot.put("lecho", lecho);

            // The reply is handled in onSuccess under "histsesiones2".
            ServerRequestTask task = new ServerRequestTask(activity, "histsesiones2", jsonRoot.toString());
            task.setListener(this);
            task.execute();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
        }
    }

    /* *************************************************************************
     ************************* VIEW LIFECYCLES  ********************************
     ************************************************************************* */

    @Override
    public void onStart() {

        super.onStart();

        // Skips everything while navigationLocked is set, which startUpload does, and when
        // onCreateView has not yet set activity.
        if (activity != null && !activity.navigationLocked) {

            PermissionHelper permissionHelper = new PermissionHelper(getContext());

            // The checks run in order: location services, then location permission, then Bluetooth
            // inside checkBluetoothAndSync.
            if (permissionHelper.isGpsEnabled()) {
                if (permissionHelper.hasLocationPermission()) {
                    checkBluetoothAndSync();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //noinspection ConstantConditions
                        permissionHelper.requestLocationPermission();
                    }
                }
            } else {
                // Location services are off: the progress indicator is hidden and the settings
                // dialog shown, and loading does not continue from this call.
                activity.setProgressVisible(false, null);
                permissionHelper.showLocationSettingsDialog();
            }

        }
    }

    @Override
    public void onStop() {

        super.onStop(); // call super at the beginning
        // Removes the pending scan timeout and any other posted work, so nothing fires after the
        // fragment stops; nulling the handler makes scanForDevice create a new one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    // Comprueba el estado del Bluetooth y decide si proseguir o solicitar su activación
    public void checkBluetoothAndSync() {

        // A device with no Bluetooth adapter reports false here and goes to the enable request.
        if (isBluetoothEnabled()) {
            // Buscamos la última sesión completa, para saber si estamos en plazo para dar información o hay que descargar
            lastSessionTime = AppUtils.getLongPreference("When last time", (long) 0, activity);
            if ((lastSessionTime
                    + 1800000L) < System.currentTimeMillis()) {
                syncSleepData();
            } else {
                loadReportModels();
            }

        } else {
            // The progress indicator is hidden before the system prompt; the answer comes back to
            // onActivityResult with code 5555.
            activity.setProgressVisible(false, null);
            requestBluetoothEnable();
        }
    }

    /* *************************************************************************
     ************************* PUBLIC METHODS **********************************
     ************************************************************************* */

    @Override
    public void onError(String type) {

        // All request types share the alert; only "updatesesion" needs extra work below.
        activity.setProgressVisible(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, activity);

        switch (type) {
            case "histsesiones2":
                break;
            case "downloadmovements":
                break;
            case "updatesesion":
                // updateToggleColors restores the confirmed flags into the session and repaints
                // the icons, undoing toggles the server did not accept.
                updateToggleColors();
                break;
        }
    }

    @Override
    public void onClientError(String s) {

        activity.setProgressVisible(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.client_error, activity);
        // A client error on the habit update rolls the toggles back in the same way as the other
        // failures.
        if ("updatesesion".equals(s)) updateToggleColors();
    }

    @Override
    public void onNoNetwork(String type) {

        activity.setProgressVisible(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, activity);

        switch (type) {
            case "histsesiones2":
                break;
            case "downloadmovements":
                break;
            case "updatesesion":
                // No network means the habit change never reached the server, so the icons go back
                // to the confirmed flags.
                updateToggleColors();
        }

    }

    @Override
    public void onServerError(String s) {

        activity.setProgressVisible(false, null);
        AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, activity);
        // A server error on the habit update also restores the confirmed flags.
        if ("updatesesion".equals(s)) updateToggleColors();
    }

    @Override
    public void onSuccess(String data, String type) {

        // The type string is the one given to ServerRequestTask when the request was built, so
        // these case labels must match the names used in downloadSessions, downloadMovements and
        // sendUpdateSession.
        switch (type) {
            case "histsesiones2":
                // TRATA EL LISTADO DE LAS SESIONES DE USUARIO
                try {
                    // JSONTokener reads the first value, so an object and an array can be told
                    // apart without a parse failure.
                    Object json = new JSONTokener(data).nextValue();
                    JSONObject jsonObj = null;

                    // An object reply adds no sessions. Since downloadSessions emptied sessionList,
                    // this ends in showNoSessions.
                    if (json instanceof JSONObject) {
                        jsonObj = new JSONObject(data);
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(data);
                        Session sesion;
                        JSONObject obj;

                        // The list is rebuilt from scratch, so sessions from an earlier fetch
                        // never mix with this reply.
                        activity.sessionList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element must be a JSON object; any other element throws
                            // ClassCastException and ends in the catch below.
                            obj = (JSONObject) jsonArray.get(i);
                            sesion = new Session(obj);

                            // Dates are parsed with the device default locale. A parse failure on
                            // any element jumps to the catch, which hides the progress indicator
                            // with no alert and leaves sessionList holding the sessions kept so
                            // far.
                            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date fechaInicio = formatDate.parse(sesion.getStartDate());
                            Date fechaFin = formatDate.parse(sesion.getEndDate());
                            long diff = fechaFin.getTime() - fechaInicio.getTime();
                            // The absolute value counts a session whose end precedes its start by
                            // its length as well.
                            long duracion = Math.abs(diff / 1000);

                            // Keeps only sessions longer than 1800 seconds. For example, 22:00:00
                            // to 22:30:00 is exactly 1800 and is dropped, while 22:00:00 to
                            // 22:30:01 is kept.
                            if (duracion > (30 * 60)) {
                                activity.sessionList.add(sesion);
                            }

                            // Sorting after every add gives the same final order as sorting once
                            // at the end; RecordDateComparator decides that order.
                            Collections.sort(activity.sessionList, new RecordDateComparator(this));
                        }

                    }

                    if (activity.sessionList.size() > 0) {
                        // Bed type "4" holds sessions from both sides, which are split into two
                        // lists here; other types keep one list.
                        if (activity.selectedImatt.getBedType().equals("4")) {
                            leftSessions = new ArrayList<>();
                            rightSessions = new ArrayList<>();

                            for (int i = 0; i < activity.sessionList.size(); i++) {
                                // A bed value of "1" goes to the left list; anything else, null
                                // excepted, goes to the right list.
                                if (activity.sessionList.get(i).getBed().equals("1")) {
                                    leftSessions.add(activity.sessionList.get(i));
                                } else {
                                    rightSessions.add(activity.sessionList.get(i));
                                }
                            }

                            // The right list is shown only when the left one is empty. Otherwise
                            // the left list is shown and leftSelected is set to true.
                            if (rightSessions.size() > 0 && leftSessions.size() == 0) {
                                leftSelected = false;
                                activity.sessionList = rightSessions;
                            } else {
                                leftSelected = true;
                                activity.sessionList = leftSessions;
                            }
                        }

                        // After the split the chosen list is never empty, because at least one
                        // side received a session.
                        if (activity.sessionList.size() > 0) {
                            selectedIndex = 0;
                            activity.selectedSession = activity.sessionList.get(selectedIndex);
                            // From here the report is drawn only through the downloadmovements
                            // reply, which calls populateReport.
                            if (activity.selectedSession.getMovements() == null) {
                                downloadMovements();
                            }
                        }
                    } else {
                        // No session passed the duration filter, or the reply was an object: show
                        // the empty report.
                        activity.setProgressVisible(false, null);
                        showNoSessions();
                    }

                }
                catch (Exception e) {
                    activity.setProgressVisible(false, null);
                    e.printStackTrace();
                }
                break;
            case "downloadmovements":
                // TRATA LAS MANIOBRAS DE UNA SESIÓN DADA
                activity.setProgressVisible(false, null);

                try {
                    JSONArray jsonArray = new JSONArray(data);
                    Movement maniobra;
                    JSONObject obj;
                    ArrayList<Movement> movementes = new ArrayList<>();
                    // The empty list is attached before the loop, so if parsing then fails the
                    // session keeps it, and loadReportModels' last branch treats the movements as
                    // already loaded.
                    activity.selectedSession.setMovements(new ArrayList<Movement>());


                    // Records are kept in reply order; buildHypnogram pairs them by position (0
                    // with 1, 2 with 3), so this order matters.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        obj = (JSONObject) jsonArray.get(i);
                        maniobra = new Movement(obj);
                        movementes.add(maniobra);

                    }
                    // The full list replaces the empty one only after every element parsed.
                    activity.selectedSession.setMovements(movementes);

                    if (activity.selectedSession.getMovements() != null) {
                        populateReport();
                    } else {
                        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    }

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    // UI calls are made only while the fragment is still attached.
                    if (getActivity() != null) {
                        activity.setProgressVisible(false, null);
                        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    }
                }
                break;
            case "updatesesion":
                activity.setProgressVisible(false, null);

                try {
                    JSONObject obj = new JSONObject(data);

                    // The update counts as accepted only when the reply is an object with an "Id
                    // sesion" key; otherwise the toggles roll back.
                    if (!obj.has("Id sesion")) {
                        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                        updateToggleColors();
                    }
                    // Acceptance makes the icons' current state the new confirmed flags.
                    if (obj.has("Id sesion")) saveConfirmedFlags();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    // A non-object or unparsable reply also rolls the toggles back.
                    updateToggleColors();
                }

                break;
        }
    }

    /**
     * Takes parallel lists of minutes and stage codes, where the last minute is the total span. A
     * pair of points at the same minute marks a change: the first point's stage ends there and the
     * second one's begins. For example, times [0, 30, 30, 90] with stages [5, 5, 2, 2] give
     * segments (0, 0, 0), (2, 30, 5) and (3, 90, 2), drawn as 30 minutes awake and 60 minutes NR2,
     * shown as 33.3% and 66.7%.
     */
    public void drawHypnogram(ArrayList<Integer> hypnoTimes, ArrayList<Integer> hipnogramPhases) {

        // An empty list throws IndexOutOfBoundsException here, and a zero total throws
        // ArithmeticException in the weight division. Both propagate to buildHypnogram's catch.
        int numberOfMinutes = hypnoTimes.get(hypnoTimes.size() - 1);
        int totalMinutes = numberOfMinutes;

        hipnoSegments = new ArrayList<>();

        float rem = 0;
        float wake = 0;
        float nr1 = 0;
        float deep = 0;
        float nr2 = 0;

        // Old bars are removed so each draw starts with an empty row.
        if (hipnogramaLayout.getChildCount() > 0) {
            hipnogramaLayout.removeAllViews();
        }

        // With last_stage 0, the first accepted point always records a placeholder segment at
        // offset 0 and stage 0. That segment spans 0 minutes and matches no case in the stage
        // switch, so it draws nothing.
        int last_offset = 0;
        int last_stage = 0;

        for (int i = 0; i < hipnogramPhases.size(); i++) {
            // Points at the same minute as the last accepted one, or at minute 0 or below, are
            // skipped. So of a same-minute pair only the first stage counts, and the template's
            // negative lead-in never shows.
            if (hypnoTimes.get(i) != last_offset && hypnoTimes.get(i) > 0) {
                // A segment is recorded only when the stage changes. A point with the same stage
                // just moves last_offset forward, merging the runs.
                if (last_stage == 0 || hipnogramPhases.get(i) != last_stage) {
                    hipnoSegments.add(new HypnoSegment(i - 1, last_offset, last_stage));

                    switch (hipnogramPhases.get(i)) {
                    }
                }

                switch (hypnoTimes.get(i)) {
                }

                last_offset = hypnoTimes.get(i);
                last_stage = hipnogramPhases.get(i);
            }
        }

        // Closes the final run at the last accepted point.
        hipnoSegments.add(new HypnoSegment(hipnogramPhases.size() - 1, last_offset, last_stage));

        int offset = 0;

        TextView textview;

        for (int i = 0; i < hipnoSegments.size(); i++) {
            // A run's length is the gap between consecutive segment offsets.
            int minutos = hipnoSegments.get(i).getOffset() - offset;
            offset = hipnoSegments.get(i).getOffset();

            // minutos * 100 / totalMinutes is integer division, so the weight is a whole percent.
            // For example, 45 of 480 minutes gives 4500 / 480 = 9, then 9.0.
            double peso = Math.round((minutos * 100 / totalMinutes) * 10f) / 10.0;

            // Runs under 1% are raised to weight 1 so they stay visible; the weights can then add
            // up to slightly over 100.
            if (peso < 1) {
                peso = 1;
            }

            if (peso == 0) {
                continue;
            }

            // 5 = despierto, 4 = REM, 3 = NR1, 2 = NR2, 1 = profundo
            switch (hipnoSegments.get(i).getStage()) {
                // Each stage gets its own bar height and gradient, and its minutes add to that
                // stage's total. Stage 0 or any other code draws nothing and counts toward no
                // total.
                case 5:
                    textview = createSegmentView(hipnoSegments.get(i).getIndex(), getResources().getDimensionPixelSize
                            (R.dimen
                                    .hipno_height_wake), peso);
                    textview.setBackground(getResources().getDrawable(R.drawable.grad_wake));
                    hipnogramaLayout.addView(textview);

                    wake = wake + minutos;

                    break;
                case 4:
                    textview = createSegmentView(hipnoSegments.get(i).getIndex(), getResources().getDimensionPixelSize
                            (R.dimen
                                    .hipno_height_rem), peso);
                    textview.setBackground(getResources().getDrawable(R.drawable.grad_rem));
                    hipnogramaLayout.addView(textview);

                    rem = rem + minutos;

                    break;
                case 3:
                    textview = createSegmentView(hipnoSegments.get(i).getIndex(), getResources().getDimensionPixelSize
                            (R.dimen
                                    .hipno_height_nr1), peso);
                    textview.setBackground(getResources().getDrawable(R.drawable.grad_nr1));
                    hipnogramaLayout.addView(textview);

                    nr1 = nr1 + minutos;

                    break;
                case 2:
                    textview = createSegmentView(hipnoSegments.get(i).getIndex(), getResources().getDimensionPixelSize
                            (R.dimen
                                    .hipno_height_nr2), peso);
                    textview.setBackground(getResources().getDrawable(R.drawable.grad_nr2));
                    hipnogramaLayout.addView(textview);

                    nr2 = nr2 + minutos;
                    break;
                case 1:
                    textview = createSegmentView(hipnoSegments.get(i).getIndex(), getResources().getDimensionPixelSize
                            (R.dimen
                                    .hipno_height_deep), peso);
                    textview.setBackground(getResources().getDrawable(R.drawable.grad_deep));
                    hipnogramaLayout.addView(textview);

                    deep = deep + minutos;

                    break;
            }
        }

        // Shares are taken over the drawn minutes only, not totalMinutes, and use the default
        // locale's decimal separator. With no minutes counted, 0 / 0 yields NaN for every stage.
        wakePercent.setText(String.format("%.1f", (wake * 100) / (rem + wake + nr1 + nr2 + deep)) + "%");
        remPercent.setText(String.format("%.1f", (rem * 100) / (rem + wake + nr1 + nr2 + deep)) + "%");
        nr1Percent.setText(String.format("%.1f", (nr1 * 100) / (rem + wake + nr1 + nr2 + deep)) + "%");
        nr2Percent.setText(String.format("%.1f", (nr2 * 100) / (rem + wake + nr1 + nr2 + deep)) + "%");
        deepPercent.setText(String.format("%.1f", (deep * 100) / (rem + wake + nr1 + nr2 + deep)) + "%");

    }

    /**
     * The lint suppression is needed because the bar gets a touch listener without a click
     * handler.
     */
    @SuppressLint("ClickableViewAccessibility")
    private TextView createSegmentView(int index, int dimensionPixelSize, double peso) {

        TextView textview = new TextView(getContext());
        // The tag carries the segment's phase-list index for the touch listener.
        textview.setTag(index);
        // Width 0 with a weight makes the bar's share of the row proportional to peso; the height
        // comes from the stage dimension.
        textview.setLayoutParams(new LinearLayout.LayoutParams(0, dimensionPixelSize, (float) peso));

        textview.setGravity(Gravity.BOTTOM);
        textview.setOnTouchListener(new SleepTouchListener(this));

        return textview;
    }

    /**
     * Fills the sleep-time and time-in-bed values and returns true when the entry-to-end span is
     * more than 23 whole hours. populateReport uses that return value to add dates to the start
     * and end labels.
     */
    public boolean setDurationViews(Date sleepStart, Date bedtime, Date sessionEnd) {

        // Sleep duration runs from sleepStart (the entry date, or the start date) to the session
        // end.
        long timeDiff = sessionEnd.getTime() - sleepStart.getTime();
        long diffHours = timeDiff / (60 * 60 * 1000);
        long diffMillis = timeDiff % (60 * 60 * 1000);
        boolean isLongerThan23 = false;
        long diffMinutes = diffMillis / (60 * 1000);
        long diffSeconds = (diffMillis % (60 * 1000)) / 1000;

        // The 23-hour test uses the hours before rounding, so 23 h 59 min 40 s returns false while
        // showing 24 h 0 min.
        if (diffHours > 23) {
            isLongerThan23 = true;
        }

        // Leftover seconds above 29 round the minutes up, and a result of 60 carries into the
        // hours. For example, 7 h 59 min 45 s becomes 8 h 0 min.
        if (diffSeconds > 29) {
            diffMinutes++;
        }
        if (diffMinutes == 60) { diffMinutes = 0; diffHours++; }

        detailTotal.setVisibility(View.VISIBLE);
        detailTotal2.setVisibility(View.INVISIBLE);

        minuteValue.setText(Long.toString(diffMinutes));
        minuteValue.setTag(Long.toString(diffMinutes));
        hourValue.setText(Long.toString(diffHours));
        hourValue.setTag(Long.toString(diffHours));

        // Time since bedtime runs from the session start date to its end, rounded the same way.
        long timeSinceDiff = sessionEnd.getTime() - bedtime.getTime();
        long sinceDiffHours = timeSinceDiff / (60 * 60 * 1000);
        long sinceDiffMillis = timeSinceDiff % (60 * 60 * 1000);
        long sinceDiffMinutes = (sinceDiffMillis / (60 * 1000));

        if ((sinceDiffMillis % (60 * 1000)) / 1000 > 29) {
            sinceDiffMinutes++;
        }
        if (sinceDiffMinutes == 60) { sinceDiffMinutes = 0; sinceDiffHours++; }

        String timeSl = Long.toString(sinceDiffHours) + getResources().getString(R.string.lbl_h) + Long.toString
                (sinceDiffMinutes) + getResources().getString(R.string.lbl_m);
        timeSlValue.setText(timeSl);

        // Fall-asleep time is the session start minus the entry date. For example, entry at 23:10
        // and start at 23:35 give 0 h 25 min.
        long timeFallAsleepDiff = bedtime.getTime() - sleepStart.getTime();
        long fallAsleepDiffHours = timeFallAsleepDiff / (60 * 60 * 1000);
        long fallAsleepDiffMillis = timeFallAsleepDiff % (60 * 60 * 1000);
        long fallAsleepDiffMinutes = (fallAsleepDiffMillis / (60 * 1000));

        if ((fallAsleepDiffMillis % (60 * 1000)) / 1000 > 29) {
            fallAsleepDiffMinutes++;
        }
        if (fallAsleepDiffMinutes == 60) { fallAsleepDiffMinutes = 0; fallAsleepDiffHours++; }

        // An entry date equal to the text "null" is treated as absent, and dashes are shown
        // instead of a zero span.
        if (activity.selectedSession.getEntryDate().equals("null")) {
            fallAsleepValue.setText("--" + getResources().getString(R.string.lbl_h) + "--" + getResources().getString
                    (R.string.lbl_m));
        } else {
            String fallAsleep = Long.toString(fallAsleepDiffHours) + getResources().getString(R.string.lbl_h) + Long
                    .toString(fallAsleepDiffMinutes) + getResources().getString(R.string.lbl_m);
            fallAsleepValue.setText(fallAsleep);
        }
        return isLongerThan23;
    }

    public void shareReport() {

        // The no-sessions date label is what showNoSessions writes, so matching it means there is
        // no report to share.
        if (!dateText.getText().toString().equals(getString(R.string.no_sessions_date))) {
            PermissionHelper permissionHelper = new PermissionHelper(getContext());

            if (permissionHelper.hasStoragePermission()) {
                // The bitmap covers the whole scroll content, not just the visible part; see
                // captureScrollView.
                Bitmap bitmapReport = captureScrollView();
                // insertImage writes the bitmap to the shared image store, using the report title
                // as both title and description, and returns its content URI as a string.
                String bitmapPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        bitmapReport, getString(R.string
                                .informe_calidad), getString(R.string.informe_calidad));

                Uri bitmapUri = Uri.parse(bitmapPath);

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The chooser offers apps that accept an image sent with a subject line.
                intent.setType("image/png");

                String subject = getString(R.string.app_name) + " - " + getString
                        (R.string.compartir);

                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                startActivity(Intent.createChooser(intent, subject));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later the storage permission is requested; when granted, the
                    // 2181 branch of onRequestPermissionsResult calls this method again.
                    permissionHelper.requestStoragePermission();
                }
            }
        } else {
            // With no session shown, an info dialog replaces the share.
            AlertDialog.Builder dia = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
            dia.setTitle(activity.getResources()
                    .getString(R.string.aviso));
            dia.setMessage(activity.getResources()
                    .getString(R.string.message_no_share_session));
            dia.setNegativeButton(activity.getResources()
                    .getString(R.string.aceptar), new SimpleDismissListener(this));
            dia.create().show();
        }
    }

    /**
     * Rebuilds the hypnogram for activity.selectedSession. It lays a fixed stage template over the
     * night, changes it at each movement, then trims and closes it before handing it to
     * drawHypnogram. Any parse or index failure is caught at the end, so nothing is drawn and the
     * progress indicator is hidden.
     */
    public void buildHypnogram() {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                    .getDefault());

            // entryTime defaults to the start date and is replaced by the entry date when one is
            // recorded; all minute offsets below are measured from it.
            Date entryTime = dateFormat.parse(activity.selectedSession.getStartDate());
            boolean hasEntryDate = false;

            if (!activity.selectedSession.getEntryDate().equals("null")) {
                entryTime = dateFormat.parse(activity.selectedSession.getEntryDate());
                hasEntryDate = true;
            }

            // exitTime is always the start date, so hipnoOffset below is the number of minutes
            // from entry to start, and 0 when there is no entry date.
            Date exitTime = dateFormat.parse(activity.selectedSession.getStartDate());

            Date endDate = dateFormat.parse(activity.selectedSession.getEndDate());

            // Duración medida desde la entrada (o el inicio si no hay entrada)
            long difference = endDate.getTime() - entryTime.getTime();
            // The total is in whole minutes, truncated. For example, 7 h 30 min 50 s gives 450.
            int diffSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(difference);
            int diffMinutes = diffSeconds / 60;

            Calendar cal_entry = Calendar.getInstance();
            Calendar cal_exit = Calendar.getInstance();

            Locale currentLocale = getResources().getConfiguration().locale;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", currentLocale);

            cal_entry.setTime(entryTime);
            cal_exit.setTime(exitTime);

            // Only the clock times are compared, so the offset wraps within one day.
            String[] entryTimeString = sdf.format(cal_entry.getTime()).split(":");
            String[] exitTimeString = sdf.format(cal_exit.getTime()).split(":");
            int hipnoOffset = 0;

            if (entryTimeString.length == 2 && exitTimeString.length == 2) {
                Integer hoursDiff = Integer.parseInt(exitTimeString[0]) - Integer.parseInt
                        (entryTimeString[0]);

                // Crossing midnight adds 24 hours. For example, entry 23:50 and start 00:05 give
                // hours -23 + 24 = 1 and minutes 5 - 50 = -45.
                if (hoursDiff < 0) {
                    hoursDiff = hoursDiff + 24;
                }

                Integer minutesDiff = Integer.parseInt(exitTimeString[1]) - Integer.parseInt
                        (entryTimeString[1]);

                // A negative minute difference borrows an hour. Continuing the example, -45
                // becomes 15 and the hours drop to 0, so hipnoOffset is 15.
                if (minutesDiff < 0) {
                    minutesDiff = minutesDiff + 60;
                    hoursDiff = hoursDiff - 1;
                }

                hipnoOffset = (hoursDiff * 60 + minutesDiff);
            }

            // Template boundaries, read together with fases_tipo by index: span k runs from
            // fases_minuto[k] to fases_minuto[k + 1] with stage fases_tipo[k]. Each boundary
            // appears twice, giving a zero-length span that carries the stage ending there. Both
            // lists have 147 entries.
            ArrayList<Integer> fases_minuto = new ArrayList<>();
            fases_minuto.add(-5);
            fases_minuto.add(-5);
            fases_minuto.add(0);
            fases_minuto.add(0);
            // Awake from minute -5 up to hipnoOffset, then NR1 10, NR2 10, deep 50, NR2 10, REM
            // 10, NR1 10, NR2 10, deep 40, NR2 10, REM 20, NR1 10, NR2 10, deep 30, NR2 10
            // minutes.
            fases_minuto.add(hipnoOffset);
            fases_minuto.add(hipnoOffset);
            fases_minuto.add(hipnoOffset + 10);
            fases_minuto.add(hipnoOffset + 10);
            fases_minuto.add(hipnoOffset + 20);
            fases_minuto.add(hipnoOffset + 20);
            fases_minuto.add(hipnoOffset + 70);
            fases_minuto.add(hipnoOffset + 70);
            fases_minuto.add(hipnoOffset + 80);
            fases_minuto.add(hipnoOffset + 80);
            fases_minuto.add(hipnoOffset + 90);
            fases_minuto.add(hipnoOffset + 90);
            fases_minuto.add(hipnoOffset + 100);
            fases_minuto.add(hipnoOffset + 100);
            fases_minuto.add(hipnoOffset + 110);
            fases_minuto.add(hipnoOffset + 110);
            fases_minuto.add(hipnoOffset + 150);
            fases_minuto.add(hipnoOffset + 150);
            fases_minuto.add(hipnoOffset + 160);
            fases_minuto.add(hipnoOffset + 160);
            fases_minuto.add(hipnoOffset + 180);
            fases_minuto.add(hipnoOffset + 180);
            fases_minuto.add(hipnoOffset + 190);
            fases_minuto.add(hipnoOffset + 190);
            fases_minuto.add(hipnoOffset + 200);
            fases_minuto.add(hipnoOffset + 200);
            fases_minuto.add(hipnoOffset + 230);
            fases_minuto.add(hipnoOffset + 230);
            // From hipnoOffset + 240 the template has no more deep spans: REM 30, NR1 10, NR2 30,
            // REM 40, NR1 10, NR2 30, REM 50.
            fases_minuto.add(hipnoOffset + 240);
            fases_minuto.add(hipnoOffset + 240);
            fases_minuto.add(hipnoOffset + 270);
            fases_minuto.add(hipnoOffset + 270);
            fases_minuto.add(hipnoOffset + 280);
            fases_minuto.add(hipnoOffset + 280);
            fases_minuto.add(hipnoOffset + 310);
            fases_minuto.add(hipnoOffset + 310);
            fases_minuto.add(hipnoOffset + 350);
            fases_minuto.add(hipnoOffset + 350);
            fases_minuto.add(hipnoOffset + 360);
            fases_minuto.add(hipnoOffset + 360);
            fases_minuto.add(hipnoOffset + 390);
            fases_minuto.add(hipnoOffset + 390);
            // From hipnoOffset + 440 the template repeats every 100 minutes (NR1 10, NR2 30, REM
            // 60) up to hipnoOffset + 2090, the last boundary.
            fases_minuto.add(hipnoOffset + 440);
            fases_minuto.add(hipnoOffset + 440);
            fases_minuto.add(hipnoOffset + 450);
            fases_minuto.add(hipnoOffset + 450);
            fases_minuto.add(hipnoOffset + 480);
            fases_minuto.add(hipnoOffset + 480);
            fases_minuto.add(hipnoOffset + 540);
            fases_minuto.add(hipnoOffset + 540);
            fases_minuto.add(hipnoOffset + 550);
            fases_minuto.add(hipnoOffset + 550);
            fases_minuto.add(hipnoOffset + 580);
            fases_minuto.add(hipnoOffset + 580);
            fases_minuto.add(hipnoOffset + 650);
            fases_minuto.add(hipnoOffset + 650);
            fases_minuto.add(hipnoOffset + 660);
            fases_minuto.add(hipnoOffset + 660);
            fases_minuto.add(hipnoOffset + 690);
            fases_minuto.add(hipnoOffset + 690);
            fases_minuto.add(hipnoOffset + 750);
            fases_minuto.add(hipnoOffset + 750);
            fases_minuto.add(hipnoOffset + 760);
            fases_minuto.add(hipnoOffset + 760);
            fases_minuto.add(hipnoOffset + 790);
            fases_minuto.add(hipnoOffset + 790);
            fases_minuto.add(hipnoOffset + 850);
            fases_minuto.add(hipnoOffset + 850);
            fases_minuto.add(hipnoOffset + 860);
            fases_minuto.add(hipnoOffset + 860);
            fases_minuto.add(hipnoOffset + 890);
            fases_minuto.add(hipnoOffset + 890);
            fases_minuto.add(hipnoOffset + 950);
            fases_minuto.add(hipnoOffset + 950);
            fases_minuto.add(hipnoOffset + 960);
            fases_minuto.add(hipnoOffset + 960);
            fases_minuto.add(hipnoOffset + 990);
            fases_minuto.add(hipnoOffset + 990);
            fases_minuto.add(hipnoOffset + 1050);
            fases_minuto.add(hipnoOffset + 1050);
            fases_minuto.add(hipnoOffset + 1060);
            fases_minuto.add(hipnoOffset + 1060);
            fases_minuto.add(hipnoOffset + 1090);
            fases_minuto.add(hipnoOffset + 1090);
            fases_minuto.add(hipnoOffset + 1150);
            fases_minuto.add(hipnoOffset + 1150);
            fases_minuto.add(hipnoOffset + 1160);
            fases_minuto.add(hipnoOffset + 1160);
            fases_minuto.add(hipnoOffset + 1190);
            fases_minuto.add(hipnoOffset + 1190);
            fases_minuto.add(hipnoOffset + 1250);
            fases_minuto.add(hipnoOffset + 1250);
            fases_minuto.add(hipnoOffset + 1260);
            fases_minuto.add(hipnoOffset + 1260);
            fases_minuto.add(hipnoOffset + 1290);
            fases_minuto.add(hipnoOffset + 1290);
            fases_minuto.add(hipnoOffset + 1350);
            fases_minuto.add(hipnoOffset + 1350);
            fases_minuto.add(hipnoOffset + 1360);
            fases_minuto.add(hipnoOffset + 1360);
            fases_minuto.add(hipnoOffset + 1390);
            fases_minuto.add(hipnoOffset + 1390);
            fases_minuto.add(hipnoOffset + 1450);
            fases_minuto.add(hipnoOffset + 1450);
            fases_minuto.add(hipnoOffset + 1460);
            fases_minuto.add(hipnoOffset + 1460);
            fases_minuto.add(hipnoOffset + 1490);
            fases_minuto.add(hipnoOffset + 1490);
            fases_minuto.add(hipnoOffset + 1550);
            fases_minuto.add(hipnoOffset + 1550);
            fases_minuto.add(hipnoOffset + 1560);
            fases_minuto.add(hipnoOffset + 1560);
            fases_minuto.add(hipnoOffset + 1590);
            fases_minuto.add(hipnoOffset + 1590);
            fases_minuto.add(hipnoOffset + 1650);
            fases_minuto.add(hipnoOffset + 1650);
            fases_minuto.add(hipnoOffset + 1660);
            fases_minuto.add(hipnoOffset + 1660);
            fases_minuto.add(hipnoOffset + 1690);
            fases_minuto.add(hipnoOffset + 1690);
            fases_minuto.add(hipnoOffset + 1750);
            fases_minuto.add(hipnoOffset + 1750);
            fases_minuto.add(hipnoOffset + 1760);
            fases_minuto.add(hipnoOffset + 1760);
            fases_minuto.add(hipnoOffset + 1790);
            fases_minuto.add(hipnoOffset + 1790);
            fases_minuto.add(hipnoOffset + 1850);
            fases_minuto.add(hipnoOffset + 1850);
            fases_minuto.add(hipnoOffset + 1860);
            fases_minuto.add(hipnoOffset + 1860);
            fases_minuto.add(hipnoOffset + 1890);
            fases_minuto.add(hipnoOffset + 1890);
            fases_minuto.add(hipnoOffset + 1950);
            fases_minuto.add(hipnoOffset + 1950);
            fases_minuto.add(hipnoOffset + 1960);
            fases_minuto.add(hipnoOffset + 1960);
            fases_minuto.add(hipnoOffset + 1990);
            fases_minuto.add(hipnoOffset + 1990);
            fases_minuto.add(hipnoOffset + 2050);
            fases_minuto.add(hipnoOffset + 2050);
            fases_minuto.add(hipnoOffset + 2060);
            fases_minuto.add(hipnoOffset + 2060);
            fases_minuto.add(hipnoOffset + 2090);

            // 5 = despierto, 4 = REM, 3 = NR1, 2 = NR2, 1 = profundo
            ArrayList<Integer> fases_tipo = new ArrayList<>();
            // Stage of each template span. For example, index 9 covers hipnoOffset + 20 to + 70
            // with code 1 (deep), and index 13 covers + 80 to + 90 with code 4 (REM).
            fases_tipo.add(5);
            fases_tipo.add(5);
            fases_tipo.add(5);
            fases_tipo.add(5);
            fases_tipo.add(5);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(1);
            fases_tipo.add(1);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(1);
            fases_tipo.add(1);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(1);
            fases_tipo.add(1);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);
            fases_tipo.add(4);
            fases_tipo.add(4);
            fases_tipo.add(3);
            fases_tipo.add(3);
            fases_tipo.add(2);
            fases_tipo.add(2);

            // Output points, kept in parallel: the template copied up to each movement, plus the
            // shape that movement adds.
            ArrayList<Integer> fases_horas = new ArrayList<>();
            ArrayList<Integer> fases_fases = new ArrayList<>();

            Log.d("diffMinutes", "diffMinutes:" + diffMinutes);

            // awake_start 0 means no UP is open. searchIndex is the template position where the
            // next movement's search starts.
            awakeMinutes = 0;
            int awake_start = 0;
            int searchIndex = 0;
            int awake_end = 0;

            // bucle que recorre los movimientos de la sesión dada, de dos en dos
            for (int i = 0; i < activity.selectedSession.getMovements().size(); i++) {
                // Only even indices start a pair, and the odd record is its partner. An odd record
                // count makes get(i + 1) throw, which the outer catch turns into no hypnogram.
                if (i % 2 == 0) {
                    Movement maniobra = activity.selectedSession.getMovements().get(i);
                    Movement maniobra2 = activity.selectedSession.getMovements().get(i + 1);
                    Date fechaManiobra = dateFormat.parse(maniobra.getDate());
                    Date fechaManiobra2 = dateFormat.parse(maniobra2.getDate());
                    long diff2 = fechaManiobra2.getTime() - fechaManiobra
                            .getTime();

                    // Seconds between the pair's two records; used only when there is no entry
                    // date.
                    int diffSeconds_m1m2 = (int) TimeUnit.MILLISECONDS.toSeconds(diff2);

                    long difference_manioubra = fechaManiobra.getTime() - entryTime
                            .getTime();
                    // Minutes from entryTime to the first record, truncated. For example, entry at
                    // 23:10:00 and a record at 00:45:30 give 95.
                    int minutoOffset_maniobra = (int) TimeUnit.MILLISECONDS.toSeconds
                            (difference_manioubra) / 60;
                    long difference_maniobra2 = fechaManiobra2.getTime() - entryTime
                            .getTime();
                    int offset_maneuver = (int) TimeUnit.MILLISECONDS.toSeconds
                            (difference_maniobra2) / 60;

                    String currentManiobra = maniobra.getMovementType();

                    // Fase de la plantilla en la que cae el movimiento (despierto si no cae en ninguna)
                    int fase_tipo = 5;
                    // Finds the template span that holds the movement start. Zero-length spans
                    // never match, and a start before -5 or at or after the last boundary keeps
                    // code 5. For example, minute hipnoOffset + 45 falls in span 9, giving 1.
                    for (int k = 0; k < fases_minuto.size() - 1; k++) {
                        if (fases_minuto.get(k) <= minutoOffset_maniobra && fases_minuto.get(k +
                                1) > minutoOffset_maniobra) {
                            fase_tipo = fases_tipo.get(k);
                            break;
                        }
                    }

                    // With an entry date, the movement type lightens the stage or marks time out
                    // of bed.
                    if (hasEntryDate) {
                        switch (currentManiobra) {
                            case "LIGHT":
                                break;
                            case "MEDIUM_1":
                            case "MEDIUM_2":
                                // Medium movements lift NR2 to NR1 and leave other stages
                                // unchanged.
                                if (fase_tipo == 2) {
                                    fase_tipo = 3;
                                }
                                break;
                            case "STRONG":
                                // Strong movements lift deep to NR2 and NR2 to NR1.
                                if (fase_tipo == 1) {
                                    fase_tipo = 2;
                                } else if (fase_tipo == 2) {
                                    fase_tipo = 3;
                                }
                                break;
                            case "UP":
                            case "UP_MANUAL":
                                // The first UP opens the out-of-bed span; further UPs before a
                                // DOWN keep the first start.
                                if (awake_start == 0) {
                                    awake_start = minutoOffset_maniobra;
                                }

                                fase_tipo = 5;
                                break;
                            case "DOWN":
                                // A DOWN closes the span. For example, UP at 200 and DOWN at 230
                                // add 30 minutes. A DOWN with no open UP adds its whole offset,
                                // because awake_start is 0.
                                awakeMinutes += minutoOffset_maniobra - awake_start;
                                awake_end = minutoOffset_maniobra;
                                fase_tipo = 5;
                                break;
                        }

                        // A DOWN's shape starts at its own minute. Every other movement gets its
                        // start minute plus 2, replacing the second record's offset.
                        if (currentManiobra.equals("DOWN")) {
                            offset_maneuver = minutoOffset_maniobra;
                        } else if (!currentManiobra.equals("UP") || !currentManiobra.equals("UP_MANUAL")) {
                            offset_maneuver = minutoOffset_maniobra + 2;
                        }
                    } else {
                        // Without an entry date the gap between the two records sets the lift.
                        // Over 30 s lifts deep or NR2 to NR1 and NR1 to REM; over 15 s lifts only
                        // deep to NR1. For example, a 40-second pair in NR2 gives 3.
                        if (diffSeconds_m1m2 > 30) {
                            switch (fase_tipo) {
                                case 1:
                                case 2:
                                    fase_tipo = 3;
                                    break;
                                case 3:
                                    fase_tipo = 4;
                                    break;
                            }
                        } else if (diffSeconds_m1m2 > 15) {
                            if (fase_tipo == 1) {
                                fase_tipo = 3;
                            }
                        }

                        offset_maneuver = minutoOffset_maniobra + 2;
                    }

                    // Tipo de relleno según el tramo de la plantilla en el que cae el movimiento
                    int tipo_relleno;

                    // tipo_relleno picks the shape added after the movement, from the template
                    // window it falls in. DOWN uses its own shape, so it stays 0.
                    if (currentManiobra.equals("DOWN")) {
                        tipo_relleno = 0;
                    } else {
                        // Kind 1 covers the first NR1-and-NR2 windows. For example, with
                        // hipnoOffset 25, a movement at minute 40 is in [25, 45) and gets 1.
                        if ((minutoOffset_maniobra >= hipnoOffset && minutoOffset_maniobra < hipnoOffset + 20)
                                || (minutoOffset_maniobra >= hipnoOffset + 90 && minutoOffset_maniobra < hipnoOffset + 110)
                                || (minutoOffset_maniobra >= hipnoOffset + 180 && minutoOffset_maniobra < hipnoOffset + 200)) {
                            tipo_relleno = 1;
                        } else {
                            tipo_relleno = 0;
                        }

                        // Kind 7 covers the 10-minute NR1 windows from hipnoOffset + 270. The
                        // checks below run in order, so a later match overrides an earlier one.
                        if ((minutoOffset_maniobra >= hipnoOffset + 270 && minutoOffset_maniobra < hipnoOffset + 280)
                                || (minutoOffset_maniobra >= hipnoOffset + 350 && minutoOffset_maniobra < hipnoOffset + 360)
                                || (minutoOffset_maniobra >= hipnoOffset + 440 && minutoOffset_maniobra < hipnoOffset + 450)
                                || (minutoOffset_maniobra >= hipnoOffset + 540 && minutoOffset_maniobra < hipnoOffset + 550)
                                || (minutoOffset_maniobra >= hipnoOffset + 650 && minutoOffset_maniobra < hipnoOffset + 660)
                                || (minutoOffset_maniobra >= hipnoOffset + 750 && minutoOffset_maniobra < hipnoOffset + 760)
                                || (minutoOffset_maniobra >= hipnoOffset + 850 && minutoOffset_maniobra < hipnoOffset + 860)
                                || (minutoOffset_maniobra >= hipnoOffset + 950 && minutoOffset_maniobra < hipnoOffset + 960)
                                || (minutoOffset_maniobra >= hipnoOffset + 1050 && minutoOffset_maniobra < hipnoOffset + 1060)
                                || (minutoOffset_maniobra >= hipnoOffset + 1150 && minutoOffset_maniobra < hipnoOffset + 1160)
                                || (minutoOffset_maniobra >= hipnoOffset + 1250 && minutoOffset_maniobra < hipnoOffset + 1260)
                                || (minutoOffset_maniobra >= hipnoOffset + 1350 && minutoOffset_maniobra < hipnoOffset + 1360)
                                || (minutoOffset_maniobra >= hipnoOffset + 1450 && minutoOffset_maniobra < hipnoOffset + 1460)
                                || (minutoOffset_maniobra >= hipnoOffset + 1550 && minutoOffset_maniobra < hipnoOffset + 1560)
                                || (minutoOffset_maniobra >= hipnoOffset + 1650 && minutoOffset_maniobra < hipnoOffset + 1660)
                                || (minutoOffset_maniobra >= hipnoOffset + 1750 && minutoOffset_maniobra < hipnoOffset + 1760)
                                || (minutoOffset_maniobra >= hipnoOffset + 1850 && minutoOffset_maniobra < hipnoOffset + 1860)
                                || (minutoOffset_maniobra >= hipnoOffset + 1950 && minutoOffset_maniobra < hipnoOffset + 1960)
                                || (minutoOffset_maniobra >= hipnoOffset + 2050 && minutoOffset_maniobra < hipnoOffset + 2060)) {
                            tipo_relleno = 7;
                        }

                        // Kind 2 covers the three deep windows, with both bounds excluded. A
                        // movement exactly at hipnoOffset + 20 matches neither 1 nor 2 and stays
                        // 0.
                        if ((minutoOffset_maniobra > hipnoOffset + 20 && minutoOffset_maniobra < hipnoOffset + 70)
                                || (minutoOffset_maniobra > hipnoOffset + 110 && minutoOffset_maniobra < hipnoOffset + 150)
                                || (minutoOffset_maniobra > hipnoOffset + 200 && minutoOffset_maniobra < hipnoOffset + 230)) {
                            tipo_relleno = 2;
                        }

                        // Kind 3 covers the 30-minute NR2 windows from hipnoOffset + 280.
                        if ((minutoOffset_maniobra > hipnoOffset + 280 && minutoOffset_maniobra < hipnoOffset + 310)
                                || (minutoOffset_maniobra > hipnoOffset + 360 && minutoOffset_maniobra < hipnoOffset + 390)
                                || (minutoOffset_maniobra > hipnoOffset + 450 && minutoOffset_maniobra < hipnoOffset + 480)
                                || (minutoOffset_maniobra > hipnoOffset + 550 && minutoOffset_maniobra < hipnoOffset + 580)
                                || (minutoOffset_maniobra > hipnoOffset + 660 && minutoOffset_maniobra < hipnoOffset + 690)
                                || (minutoOffset_maniobra >= hipnoOffset + 760 && minutoOffset_maniobra < hipnoOffset + 790)
                                || (minutoOffset_maniobra >= hipnoOffset + 860 && minutoOffset_maniobra < hipnoOffset + 890)
                                || (minutoOffset_maniobra >= hipnoOffset + 960 && minutoOffset_maniobra < hipnoOffset + 990)
                                || (minutoOffset_maniobra >= hipnoOffset + 1060 && minutoOffset_maniobra < hipnoOffset + 1090)
                                || (minutoOffset_maniobra >= hipnoOffset + 1160 && minutoOffset_maniobra < hipnoOffset + 1190)
                                || (minutoOffset_maniobra >= hipnoOffset + 1260 && minutoOffset_maniobra < hipnoOffset + 1290)
                                || (minutoOffset_maniobra >= hipnoOffset + 1360 && minutoOffset_maniobra < hipnoOffset + 1390)
                                || (minutoOffset_maniobra >= hipnoOffset + 1460 && minutoOffset_maniobra < hipnoOffset + 1490)
                                || (minutoOffset_maniobra >= hipnoOffset + 1560 && minutoOffset_maniobra < hipnoOffset + 1590)
                                || (minutoOffset_maniobra >= hipnoOffset + 1660 && minutoOffset_maniobra < hipnoOffset + 1690)
                                || (minutoOffset_maniobra >= hipnoOffset + 1760 && minutoOffset_maniobra < hipnoOffset + 1790)
                                || (minutoOffset_maniobra >= hipnoOffset + 1860 && minutoOffset_maniobra < hipnoOffset + 1890)
                                || (minutoOffset_maniobra >= hipnoOffset + 1960 && minutoOffset_maniobra < hipnoOffset + 1990)
                                || (minutoOffset_maniobra >= hipnoOffset + 2060 && minutoOffset_maniobra < hipnoOffset + 2090)) {
                            tipo_relleno = 3;
                        }

                        // Kind 4 covers the 10-minute NR2 windows that follow each deep window.
                        if ((minutoOffset_maniobra >= hipnoOffset + 70 && minutoOffset_maniobra < hipnoOffset + 80)
                                || (minutoOffset_maniobra >= hipnoOffset + 150 && minutoOffset_maniobra < hipnoOffset + 160)
                                || (minutoOffset_maniobra >= hipnoOffset + 230 && minutoOffset_maniobra < hipnoOffset + 240)) {
                            tipo_relleno = 4;
                        }

                        // Kind 5 covers the first two REM windows.
                        if ((minutoOffset_maniobra >= hipnoOffset + 80 && minutoOffset_maniobra < hipnoOffset + 90)
                                || (minutoOffset_maniobra >= hipnoOffset + 160 && minutoOffset_maniobra < hipnoOffset + 180)) {
                            tipo_relleno = 5;
                        }

                        // Kind 6 covers the REM windows from hipnoOffset + 240.
                        if ((minutoOffset_maniobra >= hipnoOffset + 240 && minutoOffset_maniobra < hipnoOffset + 270)
                                || (minutoOffset_maniobra >= hipnoOffset + 310 && minutoOffset_maniobra < hipnoOffset + 350)
                                || (minutoOffset_maniobra >= hipnoOffset + 390 && minutoOffset_maniobra < hipnoOffset + 440)
                                || (minutoOffset_maniobra >= hipnoOffset + 480 && minutoOffset_maniobra < hipnoOffset + 540)
                                || (minutoOffset_maniobra >= hipnoOffset + 580 && minutoOffset_maniobra < hipnoOffset + 650)
                                || (minutoOffset_maniobra >= hipnoOffset + 690 && minutoOffset_maniobra < hipnoOffset + 750)
                                || (minutoOffset_maniobra >= hipnoOffset + 790 && minutoOffset_maniobra < hipnoOffset + 850)
                                || (minutoOffset_maniobra >= hipnoOffset + 890 && minutoOffset_maniobra < hipnoOffset + 950)
                                || (minutoOffset_maniobra >= hipnoOffset + 990 && minutoOffset_maniobra < hipnoOffset + 1050)
                                || (minutoOffset_maniobra >= hipnoOffset + 1090 && minutoOffset_maniobra < hipnoOffset + 1150)
                                || (minutoOffset_maniobra >= hipnoOffset + 1190 && minutoOffset_maniobra < hipnoOffset + 1250)
                                || (minutoOffset_maniobra >= hipnoOffset + 1290 && minutoOffset_maniobra < hipnoOffset + 1350)
                                || (minutoOffset_maniobra >= hipnoOffset + 1390 && minutoOffset_maniobra < hipnoOffset + 1450)
                                || (minutoOffset_maniobra >= hipnoOffset + 1490 && minutoOffset_maniobra < hipnoOffset + 1550)
                                || (minutoOffset_maniobra >= hipnoOffset + 1590 && minutoOffset_maniobra < hipnoOffset + 1650)
                                || (minutoOffset_maniobra >= hipnoOffset + 1690 && minutoOffset_maniobra < hipnoOffset + 1750)
                                || (minutoOffset_maniobra >= hipnoOffset + 1790 && minutoOffset_maniobra < hipnoOffset + 1850)
                                || (minutoOffset_maniobra >= hipnoOffset + 1890 && minutoOffset_maniobra < hipnoOffset + 1950)
                                || (minutoOffset_maniobra >= hipnoOffset + 1990 && minutoOffset_maniobra < hipnoOffset + 2050)) {
                            tipo_relleno = 6;
                        }
                    }

                    // Copia la plantilla hasta el tramo del movimiento y añade ahí la forma del movimiento
                    int j = searchIndex;
                    // Walks the template from searchIndex, copying spans that do not hold the
                    // movement start. At the span that does, it adds the movement's shape and
                    // stops. A start outside the template copies everything left without stopping.
                    while (j < fases_minuto.size() - 1) {
                        if (fases_minuto.get(j) > minutoOffset_maniobra || fases_minuto.get(j + 1) <= minutoOffset_maniobra) {
                            fases_horas.add(fases_minuto.get(j));
                            fases_fases.add(fases_tipo.get(j));
                            j++;
                            continue;
                        }

                        int hora_tramo = fases_minuto.get(j);
                        int fase_tramo = fases_tipo.get(j);

                        switch (currentManiobra) {
                            case "UP":
                            case "UP_MANUAL":
                                // UP shape: the template stage runs from the span start to the
                                // movement minute, then fase_tipo (awake when there is an entry
                                // date) begins there and lasts until the next copied point.
                                fases_horas.add(hora_tramo);
                                fases_fases.add(fase_tramo);
                                fases_horas.add(minutoOffset_maniobra);
                                fases_fases.add(fase_tramo);
                                fases_horas.add(minutoOffset_maniobra);
                                fases_fases.add(fase_tipo);
                                break;
                            case "DOWN":
                                // Drops every point already emitted after awake_start except the
                                // list's last one, so the time out of bed is not overlaid by
                                // template stages.
                                int size1 = fases_horas.size();
                                for (int idx = 0; idx < size1; idx++) {
                                    if (idx < fases_horas.size() - 1 && fases_horas.get(idx) > awake_start) {
                                        fases_fases.remove(idx);
                                        fases_horas.remove(idx);
                                        idx--;
                                    }
                                }

                                // DOWN shape: the template stage up to the span start, then awake
                                // to the DOWN minute, then 10 minutes REM, 10 minutes NR1, and NR2
                                // from offset_maneuver + 20.
                                fases_horas.add(hora_tramo);
                                fases_fases.add(fase_tramo);
                                fases_horas.add(minutoOffset_maniobra);
                                fases_fases.add(fase_tipo);
                                fases_horas.add(minutoOffset_maniobra);
                                fases_fases.add(4);
                                fases_horas.add(offset_maneuver + 10);
                                fases_fases.add(4);
                                fases_horas.add(offset_maneuver + 10);
                                fases_fases.add(3);
                                fases_horas.add(offset_maneuver + 20);
                                fases_fases.add(3);
                                fases_horas.add(offset_maneuver + 20);
                                fases_fases.add(2);

                                // Closing the span lets the next UP open a new one.
                                awake_start = 0;
                                break;
                            default:
                                switch (tipo_relleno) {
                                    // Kind 0: fase_tipo from the movement start to
                                    // offset_maneuver, then one stage deeper. For example,
                                    // fase_tipo 3 at minute 100 gives NR1 from 100 to 102, then
                                    // NR2. A fase_tipo of 1 yields stage 0 here, which
                                    // drawHypnogram counts toward no stage.
                                    case 0:
                                        fases_horas.add(hora_tramo);
                                        fases_fases.add(fase_tramo);
                                        fases_horas.add(minutoOffset_maniobra);
                                        fases_fases.add(fase_tramo);
                                        fases_horas.add(minutoOffset_maniobra);
                                        fases_fases.add(fase_tipo);
                                        fases_horas.add(offset_maneuver);
                                        fases_fases.add(fase_tipo);
                                        fases_horas.add(offset_maneuver);
                                        fases_fases.add(fase_tipo - 1);
                                        break;
                                    case 1:
                                        // Kind 1: fase_tipo until offset_maneuver, then 10 minutes
                                        // NR2, then deep through offset_maneuver + 20.
                                        fases_horas.add(hora_tramo);
                                        fases_fases.add(fase_tramo);
                                        fases_horas.add(minutoOffset_maniobra);
                                        fases_fases.add(fase_tramo);
                                        fases_horas.add(minutoOffset_maniobra);
                                        fases_fases.add(fase_tipo);
                                        fases_horas.add(offset_maneuver);
                                        fases_fases.add(fase_tipo);
                                        fases_horas.add(offset_maneuver);
                                        fases_fases.add(2);
                                        fases_horas.add(offset_maneuver + 10);
                                        fases_fases.add(2);
                                        fases_horas.add(offset_maneuver + 10);
                                        fases_fases.add(1);
                                        fases_horas.add(offset_maneuver + 20);
                                        fases_fases.add(1);
                                        break;
                                    case 2:
                                        // Kind 2 depends on fase_tipo. 3 dips to NR2 for 10
                                        // minutes before returning to the template stage; 4 and 5
                                        // step down 10 minutes at a time to deep. A fase_tipo of 1
                                        // or 2 adds no points, not even the span start.
                                        if (fase_tipo == 3) {
                                            fases_horas.add(hora_tramo);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo - 1);
                                            fases_horas.add(offset_maneuver + 10);
                                            fases_fases.add(fase_tipo - 1);
                                            fases_horas.add(offset_maneuver + 10);
                                            fases_fases.add(fase_tramo);
                                        }

                                        if (fase_tipo == 4) {
                                            fases_horas.add(hora_tramo);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo - 1);
                                            fases_horas.add(offset_maneuver + 10);
                                            fases_fases.add(fase_tipo - 1);
                                            fases_horas.add(offset_maneuver + 10);
                                            fases_fases.add(fase_tipo - 2);
                                            fases_horas.add(offset_maneuver + 20);
                                            fases_fases.add(fase_tipo - 2);
                                            fases_horas.add(offset_maneuver + 20);
                                            fases_fases.add(fase_tipo - 3);
                                        }

                                        if (fase_tipo == 5) {
                                            fases_horas.add(hora_tramo);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo - 2);
                                            fases_horas.add(offset_maneuver + 10);
                                            fases_fases.add(fase_tipo - 2);
                                            fases_horas.add(offset_maneuver + 10);
                                            fases_fases.add(fase_tipo - 3);
                                            fases_horas.add(offset_maneuver + 20);
                                            fases_fases.add(fase_tipo - 3);
                                            fases_horas.add(offset_maneuver + 20);
                                            fases_fases.add(fase_tipo - 4);
                                        }
                                        break;
                                    case 4:
                                        // Kind 4: NR2 returns to the template stage after the
                                        // movement, while awake steps down through NR1 to NR2.
                                        // Other stages add no points.
                                        if (fase_tipo == 2) {
                                            fases_horas.add(hora_tramo);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tramo);
                                        }

                                        if (fase_tipo == 5) {
                                            fases_horas.add(hora_tramo);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tramo);
                                            fases_horas.add(minutoOffset_maniobra);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo);
                                            fases_horas.add(offset_maneuver);
                                            fases_fases.add(fase_tipo - 2);
                                            fases_horas.add(offset_maneuver + 10);
                                            fases_fases.add(fase_tipo - 2);
                                            fases_horas.add(offset_maneuver + 10);
                                            fases_fases.add(fase_tipo - 3);
                                        }
                                        break;
                                    case 3:
                                    case 5:
                                    case 6:
                                    case 7:
                                        // Kinds 3, 5, 6 and 7: fase_tipo from the movement start
                                        // to offset_maneuver, then back to the template stage.
                                        fases_horas.add(hora_tramo);
                                        fases_fases.add(fase_tramo);
                                        fases_horas.add(minutoOffset_maniobra);
                                        fases_fases.add(fase_tramo);
                                        fases_horas.add(minutoOffset_maniobra);
                                        fases_fases.add(fase_tipo);
                                        fases_horas.add(offset_maneuver);
                                        fases_fases.add(fase_tipo);
                                        fases_horas.add(offset_maneuver);
                                        fases_fases.add(fase_tramo);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }

                        // The next movement restarts at this same span, so its start point is
                        // emitted again. The final pass below drops points that go back in time.
                        searchIndex = j;
                        break;
                    }
                }
            }

            // The template after the last movement's interval (all of it without movements) is
            // copied unchanged.
            for (int k = fases_horas.isEmpty() ? 0 : searchIndex + 1; k < fases_minuto.size(); k++) {
                fases_horas.add(fases_minuto.get(k));
                fases_fases.add(fases_tipo.get(k));
            }

            ArrayList<Integer> horas = new ArrayList<>();
            ArrayList<Integer> fases = new ArrayList<>();

            // prev_hora starts below any template minute, so the first point is always kept.
            int prev_hora = -10;

            // The last duracion1 / 540 minutes (about 1/45 of the night) are kept for the
            // REM-then-awake ending. For example, 480 minutes gives 5760 / 540 = 10, so duracion
            // is 470.
            int duracion1 = diffMinutes * 12;
            int duracion = diffMinutes - (duracion1 / 540);

            // With no UP left open, the awake span is treated as starting at the end of the night;
            // awake_end is the last DOWN minute when it lies before that.
            if (awake_start == 0) {
                awake_start = diffMinutes;
                awake_end = diffMinutes <= awake_end ? diffMinutes - duracion : awake_end;
            }

            // Half the gap between the last DOWN and the end of the night, plus 1.
            int medio_tiempo = ((awake_start - awake_end) / 2) + 1;

            // A DOWN close to the end shortens the ending. For example, 480 minutes with a DOWN at
            // 470 gives (480 - 470) / 2 + 1 = 6, which is under 10, so duracion becomes 474.
            if (medio_tiempo < duracion1 / 540) {
                duracion = diffMinutes - medio_tiempo;
            }

            int prev_fase = 0;

            for (int i = 0; i < fases_horas.size(); i++) {
                int valor_hora = fases_horas.get(i);
                int valor_fase = fases_fases.get(i);

                // Keeps points before duracion whose minutes never decrease, dropping the
                // duplicates the splice left behind.
                if (valor_hora < duracion && valor_hora >= prev_hora) {
                    if (prev_hora != valor_hora) {
                        if (prev_fase == valor_fase) {
                        } else if (prev_fase > valor_fase) {
                            horas.add(valor_hora);
                            fases.add(prev_fase);
                        } else {
                            // A rise takes effect at the earlier point, so (100, 2) then (110, 4)
                            // is drawn as REM from 100 to 110.
                            horas.add(prev_hora);
                            fases.add(valor_fase);

                        }
                    }

                    fases.add(valor_fase);
                    horas.add(valor_hora);

                    prev_hora = valor_hora;
                    prev_fase = valor_fase;
                }
            }

            // Closing tail: REM up to duracion, then awake to the end. diffMinutes, as the last
            // time, becomes drawHypnogram's total.
            horas.add(duracion);
            fases.add(4);
            horas.add(diffMinutes);
            fases.add(5);

            drawHypnogram(horas, fases);
        }
        catch (Exception e) {
            // Any parse, index or arithmetic error skips the whole drawing, and the bars from the
            // previous draw stay.
            activity.setProgressVisible(false, null);
            e.printStackTrace();
        }
    }

    public void syncSleepData() {

        // The timestamp is stored before reconnecting, so the next 30-minute check counts this
        // attempt even if the reconnect fails.
        AppUtils.putLongPreference("When last time", System.currentTimeMillis(), activity);

        // The reconnect uses the host's MAC address and selected bed.
        BedSessionManager bridge = new BedSessionManager(getActivity(), activity.macAddress, activity.selectedImatt);
        bridge.reconnect();
    }

    /**
     * Fills every report view for activity.selectedSession. Its movements must already be loaded,
     * because the movement count and the hypnogram read them.
     */
    public void populateReport() {

        // Views are made visible first, so a failure later in the fill still shows the sections.
        setContentVisible(true);
        hypnoLine.setVisibility(View.GONE);
        // updateNavigationArrows sets the date text to the no-sessions label, so the real date
        // must be written after this call, as it is below.
        updateNavigationArrows();

        try {
            Locale currentLocale = getResources().getConfiguration().locale;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            bedtime = dateFormat.parse(activity.selectedSession.getStartDate());
            sessionEnd = dateFormat.parse(activity.selectedSession.getEndDate());

            // Sleep start falls back to the session start when there is no entry date ("null").
            sleepStart = activity.selectedSession.getEntryDate().equals("null") ? dateFormat
                    .parse(activity.selectedSession.getStartDate()) : dateFormat.parse
                    (activity.selectedSession.getEntryDate());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
            SimpleDateFormat shf = new SimpleDateFormat("HH:mm", currentLocale);
            SimpleDateFormat shf2 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

            // The date shown is the day the session ended.
            dateText.setText(shf2.format(sessionEnd));

            boolean isLongerThan23 = setDurationViews(sleepStart, bedtime, sessionEnd);
            String sStartValue;
            String sEndValue;

            // Over 23 hours, both labels show the date as well as the time.
            if (isLongerThan23) {
                sStartValue = shf2.format(sleepStart) + " " + shf.format(sleepStart);
                sEndValue = shf2.format(sessionEnd) + ": " + shf.format(sessionEnd);
            } else {
                sStartValue = getResources().getString(R.string.hora_ini) + ": " + shf.format(sleepStart);
                sEndValue = getResources().getString(R.string.hora_fin) + ": " + shf.format(sessionEnd);
            }

            startTime.setText(sStartValue);
            endTime.setText(sEndValue);
            bedtimeValue.setText(shf.format(bedtime));

            detailPartial.setText(getString(R.string.txt_sleep_record));
            detailPartial.setTextColor(getResources().getColor(R.color.colorPrimary2));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The score string is parsed as a double and truncated before AppUtils.normalizeScore; a
        // non-numeric score throws here, outside any catch.
        int sqr = AppUtils.normalizeScore((int) Double.parseDouble(activity.selectedSession.getSqr()));
        pointsValue.setText(String.format(Locale.getDefault(), "%d", sqr));
        // Scales the score onto a 280 range for the donut animation. For example, 75 gives 210.
        int sqrScaled = (sqr * 280) / 100;
        // Movement records come in pairs, so the count shown is half the list size.
        int movements = activity.selectedSession.getMovements().size() / 2;
        movementsValue.setText(String.valueOf(movements));

        // Scores below 30 are red, below 60 orange, and 60 or above green.
        if (sqr < 30) {
            donutChart.setGradientColors(getResources().getColor(R.color.donuts_red_ini), getResources()
                    .getColor(R.color.donuts_red_fin));
            qualityValue.setText(getResources().getString(R.string.muy_mal));
        } else if (sqr < 60) {
            donutChart.setGradientColors(getResources().getColor(R.color.donuts_orange_ini), getResources()
                    .getColor(R.color.donuts_orange_fin));
            qualityValue.setText(getResources().getString(R.string.normal));
        } else {
            donutChart.setGradientColors(getResources().getColor(R.color.donuts_green_ini), getResources()
                    .getColor(R.color.donuts_green_fin));
            qualityValue.setText(getResources().getString(R.string.muy_bien));
        }

        DonutChartAnimation donutChartAnimation = new DonutChartAnimation(donutChart, sqrScaled);
        donutChartAnimation.setDuration(700);
        donutChart.startAnimation(donutChartAnimation);
        String txtSqr = String.format(Locale.getDefault(), "%d", sqr);
        donutText.setText(txtSqr);

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                    .getDefault());

            Date fecha_inicio = dateFormat.parse(activity.selectedSession.getStartDate());
            Date fecha_fin = dateFormat.parse(activity.selectedSession.getEndDate());

            long difference = fecha_fin.getTime() - fecha_inicio.getTime();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Toggles are painted before the hypnogram; buildHypnogram must run before the out-of-bed
        // text, which reads awakeMinutes.
        updateToggleColors();
        buildHypnogram();

        String timeOutBed = "";

        // Time out of bed is shown only with an entry date and a positive total. For example, 75
        // minutes shows as 1 h 15 min.
        if (!activity.selectedSession.getEntryDate().equals("null") && awakeMinutes > 0) {
            Integer hours = awakeMinutes / 60;
            Integer minutes = awakeMinutes % 60;
            timeOutBed = hours.toString() + getResources().getString(R.string.lbl_h) + minutes.toString
                    () + getResources().getString(R.string.lbl_m);
        } else {
            timeOutBed = "--" + getResources().getString(R.string.lbl_h) + "--" + getResources()
                    .getString(R.string.lbl_m);
        }

        outOfBedValue.setText(timeOutBed);
        // Runs last, so any firmware prompt appears over a finished report.
        checkFirmwareUpdate();
    }

    public void showNoSessions() {

        // The date label written here is what shareReport compares against to refuse sharing.
        dateText.setText(R.string.no_sessions_date);
        donutText.setText(R.string.no_sessions_empty);

        donutText.setText(R.string.no_sessions_empty);
        // Both sides are shown selected and disabled, with the both-sides bed image, because there
        // is nothing to switch.
        rightBedButton.setSelected(true);
        rightBedButton.setTextColor(getResources().getColor(R.color.colorAccent2));
        rightBedButton.setEnabled(false);

        leftBedButton.setSelected(true);
        leftBedButton.setTextColor(getResources().getColor(R.color.colorAccent2));
        leftBedButton.setEnabled(false);

        bedImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.ambos_select));

        hourValue.setText(R.string.no_sessions_empty);
        minuteValue.setText(R.string.no_sessions_empty);

        // The empty hypnogram row is given the REM bar height, and the flat line is shown in place
        // of bars.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.hipno_height_rem));

        hipnogramaLayout.setLayoutParams(params);
        hypnoLine.setVisibility(View.VISIBLE);

        String hourIni = getResources().getString(R.string.hora_ini) + ": " + getResources().getString(R.string
                .no_sessions_hour);

        startTime.setText(hourIni);

        String hourEnd = getResources().getString(R.string.hora_fin) + ": " + getResources().getString(R.string
                .no_sessions_hour);

        endTime.setText(hourEnd);

        wakePercent.setText(R.string.no_sessions_percent);
        remPercent.setText(R.string.no_sessions_percent);
        nr1Percent.setText(R.string.no_sessions_percent);
        nr2Percent.setText(R.string.no_sessions_percent);
        deepPercent.setText(R.string.no_sessions_percent);

        pointsValue.setText(R.string.no_sessions_empty);
        movementsValue.setText(R.string.no_sessions_empty);
        timeSlValue.setText(R.string.no_sessions_empty);
        qualityValue.setText(R.string.no_sessions_empty);
        bedtimeValue.setText(R.string.no_sessions_empty);
        fallAsleepValue.setText(R.string.no_sessions_empty);
        outOfBedValue.setText(R.string.no_sessions_empty);

        // Runs the firmware check even with no sessions to show.
        checkFirmwareUpdate();
    }

    public void startUpload() {
        activity.setProgressVisible(false, "");

        // Blocks all touches on the window while the upload runs; navigationLocked also makes
        // onStart skip syncing.
        activity.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                        .FLAG_NOT_TOUCHABLE);

        activity.navigationLocked = true;
        uploadingText.setText(getString(R.string.act_firm));
        progressLine.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.colorAccent2), PorterDuff.Mode
                        .SRC_IN);

        progressLine.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorAccent2), PorterDuff.Mode
                        .SRC_IN);

        // The bar restarts at 0 and is tinted for each upload attempt.
        progressLine.setProgress(0);
        uploadProgressLayout.setVisibility(View.VISIBLE);

        activity.setDrawerLocked(true);

        device.reregister(device);

        InputStream inputStream = null;

        try {
            // Sleeps 500 ms on the calling thread before opening the asset. An interrupt or a
            // missing asset is swallowed and leaves inputStream null.
            Thread.sleep(500L);
            // findHexAssetName returns "" when no firmware asset exists, which makes this open
            // ".hex" and fail.
            inputStream = getActivity().getAssets().open(findHexAssetName() + ".hex");
        }
        catch (Exception ex) {

        }

        // Every attempt counts. The counter is reset by FirmwareStateListener before the first
        // attempt and by FirmwareUpdateListener at the retry prompt after the fifth failure.
        sessionsLoaded = false;
        pendingRequests++;
        // Without the firmware asset the attempt fails as an upload does, without the bed.
        if (inputStream == null) {
            new FirmwareUpdateListener(this).onResult(b.a.a.gatt.GattTask.Status.FAILED, null);
            return;
        }
        // The asset is copied to a cache file first; the upload reports completion and progress
        // through the two listeners.
        device.uploadFirmware(getActivity(), writeTempFile(getActivity(), "temp.hex", inputStream
        ), new FirmwareUpdateListener(this), new FirmwareProgressListener(this));

    }

    /**
     * Copies the stream into a new temp file in the cache directory and returns it, or null if the
     * file could not be created.
     */
    private File writeTempFile(Context context, String fileName, InputStream inputStream) {

        File fi = null;

        try {
            Uri fileUri = Uri.parse(fileName);
            // The prefix is the last path segment, "temp.hex"; a null suffix makes the name end in
            // ".tmp".
            fi = File.createTempFile(fileUri.getLastPathSegment(), null, context.getCacheDir());
            FileOutputStream fos = new FileOutputStream(fi);

            byte[] fileBytes = new byte[1024];
            int b;

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            do {
                b = inputStream.read(fileBytes);

                if (b > 0) {
                    fos.write(fileBytes, 0, b);
                }

            } while (b > 0);

            // close streams
            fos.close();
            inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return fi;
    }

    final void resetBleHelper() {
        // Only an existing connector is disconnected and replaced; with none, nothing happens.
        if (activity.deviceConnector != null) {
            activity.deviceConnector.disconnect();
            if (getActivity() != null) {
                activity.deviceConnector = new DeviceConnector(getActivity());
                // The progress indicator is hidden only while sessionsLoaded is false and the
                // fragment is attached.
                if (!sessionsLoaded && getActivity().getResources() != null) {
                    activity.setProgressVisible(false, null);
                }
            }
        }
    }

    final void connectDevice() {
        activity.setProgressVisible(true, activity.getResources().getString(R.string.message_connect));

        // Each connection attempt counts toward pendingRequests before the firmware-state task
        // starts.
        pendingRequests++;
        device.registerCharacteristics();
        device.runTask(activity, new FirmwareStateListener(this));
    }

    public void scanForDevice() {
        if (activity != null) {
            // A fresh connector is made for every scan, so each scan starts from a clean state.
            activity.deviceConnector = new DeviceConnector(activity);
            sessionsLoaded = false;

            // The progress indicator is shown only if it is not already visible, so an existing
            // message is kept.
            if (!activity.isProgressVisible() && getActivity() != null && getActivity()
                    .getResources() != null) {
                activity.setProgressVisible(true, getActivity().getResources()
                        .getString(R.string.message_connect));
            }

            // Any current device connection is dropped before scanning.
            disconnectDevice();

            // The MAC is compared with colons removed and letters upper-cased.
            String macAddress = activity.selectedImatt.getMacAddress().replace(":", "");
            macAddress = macAddress.toUpperCase();

            // With an empty MAC, no scan starts, but the timeout below is still posted.
            if (activity.deviceConnector != null && !macAddress.equals("")) {
                activity.deviceConnector.connect();
                // la dirección MAC identifica el dispositivo buscado
                activity.deviceConnector.setListener(new DeviceScanCallback(this, macAddress));
            }

            // Temporizador de 5 segundos tras iniciar la búsqueda
            if (handler == null) handler = new Handler();
            // The timeout runs 5000 ms after the scan starts; onStop cancels it.
            handler.postDelayed(new ScanTimeoutRunnable(this), 5000);
        }
    }

    final void disconnectDevice() {
        try {
            // Disconnects only a connected device; errors are logged and ignored.
            if (device != null && device.isConnected()) {
                device.startSimpleTask(activity, new DisconnectListener(this));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // A device with no Bluetooth adapter counts as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    final void requestBluetoothEnable() {
        // The answer returns to onActivityResult with request code 5555.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 5555);
    }

    void updateNavigationArrows() {
        // With no sessions, or one (below), both arrows keep the inactive primary tint.
        if (activity.sessionList == null || !(activity.sessionList.size() > 0)) {
            if (getContext() != null) {
                ImageViewCompat.setImageTintList(arrowLeft, ColorStateList
                        .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));

                ImageViewCompat.setImageTintList(arrowRight, ColorStateList
                        .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
            }
        } else {
            if (activity.sessionList.size() == 1) {
                if (getContext() != null) {
                    ImageViewCompat.setImageTintList(arrowLeft, ColorStateList
                            .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));

                    ImageViewCompat.setImageTintList(arrowRight, ColorStateList
                            .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
                }
            } else if (selectedIndex == 0) {
                // Accent marks an arrow with a session to move to. At index 0 only arrowLeft is
                // accent, at the last index only arrowRight, and in between both.
                if (getContext() != null) {
                    ImageViewCompat.setImageTintList(arrowLeft, ColorStateList
                            .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2)));
                    ImageViewCompat.setImageTintList(arrowRight, ColorStateList
                            .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
                }
            } else if (selectedIndex == activity.sessionList.size() - 1) {
                if (getContext() != null) {
                    ImageViewCompat.setImageTintList(arrowLeft, ColorStateList
                            .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary2)));
                    ImageViewCompat.setImageTintList(arrowRight, ColorStateList
                            .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2)));
                }
            } else {
                if (getContext() != null) {
                    ImageViewCompat.setImageTintList(arrowLeft, ColorStateList
                            .valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent2)));

                    ImageViewCompat.setImageTintList(arrowRight, ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor
                            (getContext(), R.color.colorAccent2)));
                }
            }
        }

        // Always resets the date text to the no-sessions label; populateReport writes the real
        // date afterwards.
        dateText.setText(getResources().getString(R.string.sin_sesiones));

        // Types "1", "2", "3" and "5" hide the side selector; only type "4" shows it.
        if (activity.selectedImatt.getBedType().equals("1") || activity.selectedImatt.getBedType().equals
                ("2") || activity.selectedImatt.getBedType().equals("3")) {
            bedIconLayout.setVisibility(View.GONE);
        } else if (activity.selectedImatt.getBedType().equals("4")) {
            bedIconLayout.setVisibility(View.VISIBLE);
            // Both sides start unselected and disabled, and stay that way when the list is empty.
            setLeftButtonState(false, false);
            setRightButtonState(false, false);
            if (activity.sessionList.size() > 0) {
                bedIconLayout.setVisibility(View.VISIBLE);

                // With only one side's sessions, that side is shown selected and neither button
                // can be pressed.
                if (leftSessions == null || leftSessions.size() == 0) {
                    setRightButtonState(true, false);
                    setLeftButtonState(false, false);
                    bedImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable
                            .lecho_select_right));
                } else if (rightSessions == null || rightSessions.size() == 0) {
                    setRightButtonState(false, false);
                    setLeftButtonState(true, false);
                    bedImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable
                            .lecho_select_left));
                } else {
                    // leftSelected true pairs with the left side shown selected, matching the
                    // split in onSuccess.
                    if (leftSelected) {
                        setRightButtonState(false, true);
                        setLeftButtonState(true, true);
                        bedImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.lecho_select_left));
                    } else {
                        setRightButtonState(true, true);
                        setLeftButtonState(false, true);
                        bedImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.lecho_select_right));
                    }
                }
            }
        } else if (activity.selectedImatt.getBedType().equals("5")) {
            bedIconLayout.setVisibility(View.GONE);
        }

    }

    final void showUpdateSleepDialog() {
        // Confirm and cancel each get their own listener, which receives this fragment.
        AlertDialog.Builder dia = new AlertDialog.Builder(activity, R.style.DialogCustomTheme);
        dia.setTitle(activity.getResources()
                .getString(R.string.aviso));
        dia.setMessage(activity.getResources()
                .getString(R.string.message_update_sleep_records));

        //Cancel
        dia.setNegativeButton(activity.getResources()
                .getString(R.string.cancelar), new CancelSyncListener(this));

        //Accept
        dia.setPositiveButton(activity.getResources()
                .getString(R.string.aceptar), new ConfirmDialogListener(this));

        Dialog d = dia.create();
        d.show();
    }

    // Método para construir y enviar el actualizar sesión al servidor
    final void sendUpdateSession() {
        // The progress indicator is hidden by whichever callback handles the "updatesesion" reply.
        activity.setProgressVisible(true, getResources().getString(R.string.conectando_bis));

        try {
            JSONObject jsonRoot = new JSONObject();
            // "no_contemplar" and "nota" are sent as fixed values on every update.
            jsonRoot.put("no_contemplar", "0");
            // Each flag is taken from its icon's selected state: motion, drink, coffee, diet and
            // pressure, in that order.
            jsonRoot.put("deporte", motionIcon.isSelected() ? "1" : "0");
            jsonRoot.put("alcohol", drinkIcon.isSelected() ? "1" : "0");
            jsonRoot.put("cafe", coffeeIcon.isSelected() ? "1" : "0");
            jsonRoot.put("cena_tarde", dietIcon.isSelected() ? "1" : "0");
            jsonRoot.put("dia_estres", pressureIcon.isSelected() ? "1" : "0");
            jsonRoot.put("nota", String.valueOf(10));
            // The session id is read from activity.selectedSession, which must be set.
            jsonRoot.put("id_sesion", activity.selectedSession.getSessionId());

            ServerRequestTask task = new ServerRequestTask(activity, "updatesesion", jsonRoot
                    .toString());

            task.setListener(this);
            task.execute();

        }
        catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
            activity.setProgressVisible(false, null);
            // A build failure rolls the toggles back just as a refused reply does.
            updateToggleColors();
        }
    }

    private String findHexAssetName() {

        try {
            // Scans only the root of the assets and takes the first name ending in ".hex".
            String[] fileList = getActivity().getAssets().list("");
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].endsWith(".hex")) {
                    // replace removes every ".hex" in the name, so "a.hex.hex" returns "a".
                    return fileList[i].replace(".hex", "");
                }
            }
        }
        catch (Exception ex) {
        }

        // Returns "" when no asset matches or listing fails.
        return "";
    }

    private Bitmap captureScrollView() {

        // Sized to the scroll view's first child, so the image covers the full content height, not
        // just the visible part.
        int height = mainScroll.getChildAt(0).getHeight();
        int width = mainScroll.getChildAt(0).getWidth();

        // ARGB_8888 uses 4 bytes per pixel, so a 1080 × 4000 report takes about 17 MB.
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        mainScroll.draw(canvas);

        return returnedBitmap;
    }
}
