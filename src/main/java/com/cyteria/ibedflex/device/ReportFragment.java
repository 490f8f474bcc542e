/*
 * Shows a sleep-quality report: averages over the recorded sessions at the top and a scrolling
 * list of sessions below, each row with its own quality donut. onCreateView takes the session
 * list, summary data and bed side from the activity-scoped ReportViewModel, fills the header with
 * updateSummary and hands the same list to SessionAdapter. Row taps and the delete icon are served
 * by separate listener classes that reach back into this fragment through the adapter's fragment
 * field. deleteSession remembers the row and starts a server request; the ResultCallback methods
 * then either remove the row and recompute the averages or show an alert.
 */
package com.cyteria.ibedflex.device;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.entities.DonutChart;
import com.cyteria.ibedflex.entities.DonutChartAnimation;
import com.cyteria.ibedflex.entities.Session;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;
import com.cyteria.ibedflex.viewmodels.ReportViewModel;
import com.cyteria.ibedflex.viewmodels.ResumenSimpleViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ReportFragment extends Fragment implements ResultCallback {

    /**
     * Host activity, assigned in onCreateView; the ResultCallback methods and the dialog built by
     * the delete listener read it, so they rely on the view having been created first.
     */
    MainActivity2 activity;
    /**
     * Replaced in onCreateView by the ReportViewModel list, and the adapter is given that same
     * reference, so a removal here changes what the list shows after notifyDataSetChanged.
     */
    private ArrayList<Session> sessions = new ArrayList<>();
    private RecyclerView sessionsList;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter sessionAdapter;
    private TextView sideText, totalSleepText, movementsText, durationText, scoreText;
    private DonutChart donutChart;
    /**
     * Bed side from ReportViewModel; chooses the left or right wording of the summary heading.
     */
    private boolean leftSide;
    /**
     * Package-private so the row click listeners can record the chosen session in it.
     */
    ResumenSimpleViewModel summaryViewModel;
    /**
     * Row index of the pending delete, written by deleteSession and read by onSuccess; a second
     * delete before the reply arrives overwrites it.
     */
    private int selectedPosition;

    @Override
    public void onResume() {
        super.onResume();

        // Hides the action bar while the report is visible; onStop shows it again.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Holds the views of one custom_row_view_reporte row so binding does not look them up each
     * time.
     */
    public static class SessionViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView startTime;
        public TextView endTime;
        public DonutChart donutChart;
        public TextView donutLabel;
        public ImageView deleteButton;
        /**
         * Two tappable areas of a row; both get listeners that select the session and leave the
         * report.
         */
        public LinearLayout row1, row2;

        public SessionViewHolder(View view) {
            super(view);
            this.date = (TextView)view.findViewById(R.id.fecha);
            this.startTime = (TextView)view.findViewById(R.id.hora_ini);
            this.endTime = (TextView)view.findViewById(R.id.hora_fin);
            this.donutChart = (DonutChart)view.findViewById(R.id.donut_sesion);
            this.donutLabel = (TextView)view.findViewById(R.id.txtdonutsquare);
            this.row1 = (LinearLayout)view.findViewById(R.id.lyt_select_row1);
            this.row2 = (LinearLayout)view.findViewById(R.id.lyt_select_row2);
            this.deleteButton = (ImageView)view.findViewById(R.id.bttn_delete);
        }
    }

    /**
     * Binds each Session to a row and attaches the three row listeners with that row's position.
     * It stores the list reference it is given, so removals made through the fragment's field
     * reach it.
     */
    public class SessionAdapter extends RecyclerView.Adapter<SessionViewHolder> {

        // Owning fragment, used by the row click listeners
        final ReportFragment fragment = ReportFragment.this;
        private ArrayList<Session> sessions;
        private final Context context;

        public SessionAdapter(Context context, ArrayList<Session> sessions) {
            this.sessions = sessions;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return sessions.size();
        }

        @Override
        public void onBindViewHolder(SessionViewHolder viewHolder, int position) {

            // Any parse or number error is only logged, so a recycled holder keeps the texts and
            // listeners of the row it showed before.
            try {
                Session session = sessions.get(position);

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date dateStart = format.parse(session.getStartDate());
                Date dateEnd = format.parse(session.getEndDate());

                SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.getDefault());

                Resources res = context.getResources();

                // The row's date comes from the end date, shown as month-day.
                format = new SimpleDateFormat("MM-dd", Locale.getDefault());
                String text = String.format(res.getString(R.string.txt_date), format.format(dateEnd));
                viewHolder.date.setText(text);

                text = String.format(res.getString(R.string.txt_start_time), hours.format(dateStart));
                viewHolder.startTime.setText(text);

                text = String.format(res.getString(R.string.txt_end_time), hours.format(dateEnd));
                viewHolder.endTime.setText(text);

                // The sqr string is parsed as a double and truncated to an int before
                // AppUtils.toQualityScore turns it into the 0-100 style score shown in the donut
                // label.
                int currentQuality = AppUtils.toQualityScore((int) Double.parseDouble(session.getSqr()));
                // The donut spans at most 280 degrees; in integer math a quality of 75 gives 75 *
                // 280 / 100 = 210 degrees.
                int currentDegrees = (currentQuality * 280 / 100);

                text = String.format(Locale.getDefault(), "%d", currentQuality);
                viewHolder.donutLabel.setText(text);
                viewHolder.donutChart.setEndArcAngleProgress(currentDegrees);

                // Colour bands: below 30 red, 30 to 59 orange, 60 and above green; a quality of 45
                // is orange.
                if (currentQuality < 30) {
                    viewHolder.donutChart.setColors(context.getResources().getColor(R.color.donuts_red_ini), context.getResources().getColor(R.color.donuts_red_fin));
                }
                else if (currentQuality < 60) {
                    viewHolder.donutChart.setColors(context.getResources().getColor(R.color.donuts_orange_ini), context.getResources().getColor(R.color.donuts_orange_fin));
                }
                else {
                    viewHolder.donutChart.setColors(context.getResources().getColor(R.color.donuts_green_ini), context.getResources().getColor(R.color.donuts_green_fin));
                }
                // Listeners are rebuilt on every bind so they carry the current position; after
                // notifyDataSetChanged every row rebinds with positions matching the shortened
                // list.
                viewHolder.row1.setOnClickListener(new SessionRowClickListener(this, position));
                viewHolder.row2.setOnClickListener(new SessionRowSecondClickListener(this, position));
                viewHolder.deleteButton.setOnClickListener(new DeleteSessionClickListener(this, position));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public SessionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated against the parent for layout parameters but not attached, since
            // RecyclerView attaches row views itself.
            View textView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_row_view_reporte, viewGroup, false);
            return new SessionViewHolder(textView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup viewContainer = (ViewGroup) inflater.inflate(R.layout.reportes, null);

        // The host must be a MainActivity2, otherwise this cast throws.
        this.activity = (MainActivity2)getActivity();
        activity.setToolbarTitle(getString(R.string.informe_calidad));
        activity.setHomeMode(false);

        // These lookups must happen before updateSummary below, which writes into these views.
        sideText = viewContainer.findViewById(R.id.txt_side);
        totalSleepText = viewContainer.findViewById(R.id.tx_total_sleep_record);
        movementsText = viewContainer.findViewById(R.id.tx_media_movs);
        durationText = viewContainer.findViewById(R.id.tx_duracion_media);
        scoreText = viewContainer.findViewById(R.id.txt_puntuacion);
        donutChart = viewContainer.findViewById(R.id.donutChart);

        // ViewModels come from ViewModelProviders.of(getActivity()), so these instances are shared with
        // anything else requesting them from the same owner.
        ReportViewModel reportViewModel = ViewModelProviders.of(getActivity()).get(ReportViewModel.class);
        this.sessions = reportViewModel.getSessions();
        summaryViewModel = ViewModelProviders.of(getActivity()).get(ResumenSimpleViewModel.class);
        summaryViewModel.setSummaryData(reportViewModel.getSummaryData());
        summaryViewModel.setLeftSide(reportViewModel.isLeftSide());
        // Set before updateSummary, which reads it for the heading.
        leftSide = reportViewModel.isLeftSide();
        updateSummary();

        sessionsList = viewContainer.findViewById(R.id.list_sesiones);
        layoutManager = new LinearLayoutManager(getContext());
        sessionsList.setLayoutManager(layoutManager);
        sessionAdapter = new SessionAdapter(getContext(),sessions);
        sessionsList.setAdapter(sessionAdapter);

        return viewContainer;
    }

    @Override
    public void onError(String error) {
        // onError, onClientError, onNoNetwork and onServerError share one pattern: hide the
        // loading indicator, then alert with a message for that kind of failure.
        activity.showLoading(false, null);

        // The loading indicator is cleared even when getActivity() returns null; only the alert is skipped.
        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
    }

    @Override
    public void onSuccess(String result, String endpoint) {
        // Clears the loading indicator only if it is showing.
        if (activity.isProgressVisible()) activity.showLoading(false, null);

        try {
            // Only the borrarsesion endpoint is handled; replies for any other endpoint change
            // nothing beyond the loading indicator.
            switch (endpoint) {
                case "borrarsesion":
                    try {
                        JSONObject rsp = new JSONObject(result);

                        // Success is decided by the reply text containing Borrado ok; any other
                        // reply, or a reply that is not a JSON object, ends in the error alert.
                        if (rsp.toString().contains("Borrado ok")) {
                            // remove(int) drops the row at the index deleteSession stored, in the
                            // list the adapter shares.
                            sessions.remove(selectedPosition);
                            sessionAdapter.notifyDataSetChanged();
                            // The averages above the list follow the deletion.
                            updateSummary();
                        }
                        else
                            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
                    }
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showAlert(R.string.atencion, R.string.error_data_process, activity);
        }
    }

    @Override
    public void onClientError(String error) {
        activity.showLoading(false, null);

        if (getActivity() != null) {
            AppUtils.showAlert(R.string.atencion, R.string.client_error, getActivity());
        }
    }

    @Override
    public void onNoNetwork(String error) {
        activity.showLoading(false, null);

        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, getActivity());
    }

    @Override
    public void onServerError(String error) {
        activity.showLoading(false, null);

        if (getActivity() != null)
            AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, getActivity());
    }

    /**
     * Recomputes the header from the whole session list: average quality, average record length in
     * minutes, average movements and the session count. Sums are ints and every average truncates.
     * With an empty list the division by sessions.size() throws, and the catch leaves the header
     * views as they were.
     */
    public void updateSummary() {

        try {
            int quality = 0, time = 0;
            int movementCounter = 0;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // Each session's total is halved with integer division before it is summed, so a total
            // of 7 adds 3.
            for (int c = 0; c < sessions.size(); c++) {
                Session session = sessions.get(c);
                quality += AppUtils.toQualityScore((int)Double.parseDouble(session.getSqr()));
                Date dateStart = format.parse(session.getStartDate());
                Date dateEnd = format.parse(session.getEndDate());

                // Record length
                long diff  = dateEnd.getTime() - dateStart.getTime();
                // Milliseconds become whole seconds and then whole minutes; 30,600,000 ms is
                // 30,600 s, which is 510 minutes.
                long minutes = TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
                time += minutes;

                // Total movements
                movementCounter += Integer.parseInt(session.getTotal())/2;
            }
            // Qualities of 70 and 75 sum to 145 and average to 72.
            int averageScore = (int)quality/sessions.size();
            int averageTimeAsleep = (int)time/sessions.size();
            int averageMovement = (int)movementCounter/sessions.size();

            Resources resources = getResources();

            String text = "";
            // Bed types other than 1 and 5 get a heading naming the left or right side; those two
            // types use the heading without a side.
            if (!activity.selectedImatt.getBedType().equals("1") && !activity.selectedImatt.getBedType().equals("5")) {
                if (leftSide)
                    text = String.format(resources.getString(R.string.txt_total_sleep), (resources.getString(R.string.izquierdo)));
                else
                    text = String.format(resources.getString(R.string.txt_total_sleep), (resources.getString(R.string.derecho)));
            }
            else
                text = String.format(resources.getString(R.string.txt_total_sleep2));
            sideText.setText(text);

            scoreText.setText(String.valueOf(averageScore));
            if (averageScore < 30)
                donutChart.setColors(getResources().getColor(R.color.donuts_red_ini),getResources().getColor(R.color.donuts_red_fin));
            else if (averageScore < 60)
                donutChart.setColors(getResources().getColor(R.color.donuts_orange_ini),getResources().getColor(R.color.donuts_orange_fin));
            else
                donutChart.setColors(getResources().getColor(R.color.donuts_green_ini),getResources().getColor(R.color.donuts_green_fin));

            // Same 280-degree scale as the rows; the main arc animates to this angle over 700 ms.
            int currentDegrees = (averageScore * 280 / 100);
            DonutChartAnimation anim = new DonutChartAnimation(donutChart, currentDegrees);
            anim.setDuration(700);
            donutChart.startAnimation(anim);

            text = String.format(resources.getString(R.string.txt_movements), averageMovement);
            movementsText.setText(text);

            text = String.format(resources.getString(R.string.txt_total_sleep_records), sessions.size());
            totalSleepText.setText(text);

            // Average minutes split into hours and remaining minutes; 510 becomes 8 and 30.
            text = String.format(resources.getString(R.string.txt_time_asleep), averageTimeAsleep/60, averageTimeAsleep%60);
            durationText.setText(text);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the confirmation dialog with the row position. The position is kept for
     * onSuccess, the loading indicator is shown, and a borrarsesion request carrying the session
     * id is run with this fragment as its callback. The id is looked up in the activity's
     * sessionList at that same position.
     */
    void deleteSession(int position) {
        selectedPosition = position;

        try {
            activity.showLoading(true, getString(R.string.cargando));

            JSONObject dataToSend = new JSONObject();
            dataToSend.put("id_sesion", activity.sessionList.get(position).getSessionId());

            // The endpoint name passed here is the key onSuccess switches on.
            ServerRequestTask serverRequest = new ServerRequestTask(activity, "borrarsesion", dataToSend.toString());
            serverRequest.setListener(this);
            serverRequest.execute();
        }
        catch (Exception e) {
            // If building or starting the request fails, the loading indicator is cleared and an
            // alert is shown when attached.
            activity.showLoading(false, null);

            if (getActivity() != null) {
                AppUtils.showAlert(R.string.atencion, R.string.error_data_process, getActivity());
            }
            e.printStackTrace();
        }
    }
}
