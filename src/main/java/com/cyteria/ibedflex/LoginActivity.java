/*
 * Runs the sign-in screen: it skips straight to MainActivity2 when a stored user exists, otherwise
 * collects a user name and password, encodes the password with the current time and sends both to
 * the "login2" endpoint through ServerRequestTask. This activity is the task's listener, so
 * exactly one of the five callbacks ends each attempt; each failure callback unlocks the screen
 * and shows an alert. On success it schedules a repeating alarm and returns the user id and
 * credentials to the caller through setResult instead of starting the next screen itself.
 */
package com.cyteria.ibedflex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.entities.User;
import com.cyteria.ibedflex.util.AppUtils;
import com.cyteria.ibedflex.net.http.ResultCallback;
import com.cyteria.ibedflex.net.http.ServerRequestTask;
import com.cyteria.ibedflex.services.BroadcastReceiverAlarm;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ResultCallback {

	private View progressLayout;
	private LinearLayout rectLayout;
	private TextView progressMessage;
	private EditText userField, passwordField;
	private TextView forgotPasswordView, registerView;
	/**
	 * userName and userPassword are filled by attemptLogin and read again in onSuccess, so they
	 * must hold the values of the attempt whose reply is arriving; userPassword holds the encoded
	 * form, not what was typed.
	 */
	private String userName, userPassword, logTag = "***** MMM *****";

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.login);

		// finish() only schedules the activity's teardown, so the rest of onCreate still runs and
		// wires up the views even when a stored user is found.
		if (User.load(this)!=null){

			startActivity(new Intent(LoginActivity.this, MainActivity2.class));
			LoginActivity.this.finish();
		}

		this.progressLayout = findViewById(R.id.progressbarLayout);
		this.progressLayout.setVisibility(View.GONE);

		this.rectLayout = (LinearLayout) findViewById(R.id.rect);

		this.progressMessage = (TextView) findViewById(R.id.txtProgressMessage);
		this.progressMessage.setText("");
		this.progressMessage.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorLineList));

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		// Each time this screen is created, the current time is written under this key,
		// overwriting any earlier value.
		editor.putLong("Last_time_sessions_were_uploaded", System.currentTimeMillis());
		editor.apply();

		this.userField = (EditText) findViewById(R.id.txUser);
		this.passwordField = (EditText) findViewById(R.id.txPass);

		this.userField.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
		this.userField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
		this.passwordField.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
		this.passwordField.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
		// Matches the password field's typeface to the user field's.
		this.passwordField.setTypeface(this.userField.getTypeface());

		this.forgotPasswordView = (TextView) findViewById(R.id.recordar_pass);
		this.forgotPasswordView.setOnClickListener(new RestorePasswordClickListener(this));

		this.registerView = (TextView) findViewById(R.id.register);
		this.registerView.setOnClickListener(new RegisterClickListener(this));

		this.userField.setHint(getResources().getString(R.string.usuario) + " / " + getResources().getString(R.string.mail));
		Button loginButton = (Button) findViewById(R.id.bttnlogin);
		loginButton.setOnClickListener(new LoginButtonClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideKeyboard();
	}

	final void attemptLogin() {

		try {
			// Both fields are read on every attempt, so a second tap re-reads and re-encodes
			// whatever is currently typed.
			this.userName = this.userField.getText().toString();
			this.userPassword = this.passwordField.getText().toString();

			// The password is sent as Base64 of "<unix seconds>EXAMPLECO:<password>"
			Long timeStamsp =
					(long) ((System.currentTimeMillis() / (1000)));
			// The seconds value is computed at the moment of the tap, so each attempt produces a
			// different encoded string even for the same password.
			userPassword = timeStamsp.toString() + AppConstants.PASSWORD_PREFIX + userPassword;

			// Base64.DEFAULT wraps long output and ends it with a newline; the encoded string is
			// stored and sent with that newline included.
			userPassword =Base64.encodeToString(userPassword.getBytes("UTF-8"),Base64.DEFAULT);

			// The emptiness check reads the password field again rather than userPassword, because
			// userPassword is already prefixed and encoded at this point and is never empty.
			if (this.userName.trim().equals("") || this.passwordField.getText().toString().trim().equals("")){

				AppUtils.showAlert(R.string.atencion, getResources().getString(R.string.datos_obligatorios), LoginActivity.this);
			}else {

				JSONObject loginUserJson = new JSONObject();
				loginUserJson.put("usuario", this.userName);
				loginUserJson.put("password", this.userPassword);

				// The screen is locked before the request starts, and only a callback unlocks it,
				// or the activity finishes.
				showProgress(true, null);

				ServerRequestTask requestTask = new ServerRequestTask(this.getApplicationContext(), "login2", loginUserJson.toString());
				requestTask.setListener(LoginActivity.this);
				requestTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A single repeating alarm is kept: the PendingIntent has the same target, request code 0 and
	 * FLAG_UPDATE_CURRENT on every call, so cancel removes the previous schedule before it is set
	 * again.
	 */
	private void restartAlarmNotifications() {

		Intent alarmIntent = new Intent(this.getApplicationContext(), BroadcastReceiverAlarm.class);
		AlarmManager alarmManager = (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (alarmManager!=null) {
			alarmManager.cancel(pendingIntent);
		}

		Log.d(logTag, "ResumenSimpleFragment - restartAlarmNotifications");

		// The first firing comes one full sessionExpiryMs after now, not immediately, and it then
		// repeats at that same interval; inexact repeating lets the system shift the firings.
		long startTime = System.currentTimeMillis() + AppConstants.sessionExpiryMs;
		long interval = AppConstants.sessionExpiryMs;

		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, interval, pendingIntent);
	}

	@Override
	public void onError(String result) {

		showProgress(false, null);

		AppUtils.showAlert(R.string.atencion, R.string.error_data_process, LoginActivity.this);
	}

	@Override
	public void onSuccess(String result, String idSql) {

		try {
			JSONObject responseJson = new JSONObject(result);

			// Success is decided only by the presence of the "Usuario" key; any other body,
			// including valid JSON without it, counts as a failed login.
			if (responseJson.has("Usuario")) {

				this.restartAlarmNotifications();
				AppUtils.saveBoolean("sistema_metrico", true, LoginActivity.this);

				// If "Usuario" is present but cannot be read as an int, getInt throws and the
				// catch block reports a failed login; the alarm and the unit setting have already
				// been changed by then.
				int idUser = responseJson.getInt("Usuario");

				Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
				resultIntent.putExtra("user id", idUser);
				resultIntent.putExtra("User name", this.userName);
				resultIntent.putExtra("User password", this.userPassword);

				// The progress overlay is not hidden here because the activity finishes and
				// returns the id, name and encoded password to whoever started it for a result.
				setResult(Activity.RESULT_OK, resultIntent);
				finish();

			} else {
				showProgress(false, null);
				AppUtils.showAlert(R.string.atencion, R.string.login_incorrecto, LoginActivity.this);
			}

		} catch (Exception e) {
			e.printStackTrace();
			showProgress(false, null);
			AppUtils.showAlert(R.string.atencion, R.string.login_incorrecto, LoginActivity.this);
		}
	}

	public void showProgress(boolean show, String customText) {

		if (show) {
			// FLAG_NOT_TOUCHABLE makes the window ignore all touches, so buttons and fields cannot
			// be used while a request is in flight; clearFlags in the else branch restores input.
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			this.progressLayout.setVisibility(View.VISIBLE);
			this.progressMessage.setText(customText);

		} else {

			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			this.progressLayout.setVisibility(View.GONE);
			this.progressMessage.setText("");
		}
	}

	@Override
	public void onClientError(String result) {

		showProgress(false, null);
		AppUtils.showAlert(R.string.atencion, R.string.olvi_incorrecto, LoginActivity.this);
	}

	@Override
	public void onNoNetwork(String result) {

		showProgress(false, null);
		AppUtils.showAlert(R.string.atencion, R.string.imposibleConectar, LoginActivity.this);
	}

	@Override
	public void onServerError(String result) {

		showProgress(false, null);
		AppUtils.showAlert(R.string.atencion, R.string.error_server_connection, LoginActivity.this);
	}

	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard only when an input method is active and some view has focus, since
		// the window token comes from the focused view.
		if (inputManager.isAcceptingText() && this.getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showRegisterDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setTitle(R.string.registrate);
		builder.setMessage(R.string.registrate_metodo);
		builder.setIcon(R.drawable.icono_120);

		// The negative button starts registration by mail and the positive button registration by
		// phone, each handled by its own listener.
		builder.setNegativeButton(R.string.mail, new RegisterByMailDialogListener(this));
		builder.setPositiveButton(R.string.telefono, new RegisterByPhoneDialogListener(this));

		builder.create().show();
	}

	@Override
	public void onBackPressed() {

		// Back is still reported as RESULT_OK; the caller tells it apart from a real login by the
		// user id of -1.
		Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
		resultIntent.putExtra("user id", -1);

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
}
