/*
 * Screen that collects a name, an email, feedback text and a feedback type, and posts them as a
 * form together with device and app version details. sendFeedback starts a SendFeedbackTask. The
 * task copies the form on the UI thread, shows a progress dialog only for a complete form, posts
 * in the background, then dismisses the dialog and shows a result toast. It reaches the activity
 * only through a weak reference.
 */
package com.solteria.fragments;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solteria.App;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.activities.CoreFragmentActivity;
import com.solteria.api.ApiClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ActivitySupport extends CoreFragmentActivity {
	private EditText nameInput;
	private EditText emailInput;
	private EditText feedbackInput;
	private Spinner feedbackTypeSpinner;
	/**
	 * Assigned by SendFeedbackTask.onPreExecute and dismissed by its onPostExecute. It stays null
	 * until a complete form has been submitted.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		setupToolbar();

		setTitle(getString(R.string.navigation_contact));
		// SendFeedbackTask reads these views in its constructor, so sendFeedback must not run
		// before onCreate has bound them.
		nameInput = (EditText) findViewById(R.id.EditTextName);
		emailInput = (EditText) findViewById(R.id.EditTextEmail);
		feedbackInput = (EditText) findViewById(R.id.EditTextFeedbackBody);
		feedbackTypeSpinner = (Spinner) findViewById(R.id.SpinnerFeedbackType);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**See {@link Activity#onStart()} */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**See {@link Activity#onStop()} */
	@Override
	public void onStop() {
		super.onStop();
	}



    private static class SendFeedbackTask extends AsyncTask<Void, Integer, Boolean> {
        private final String name;
        private final String email;
        private final String feedback;
        private final String feedbackType;
        /**
         * Weak, so the running task does not keep the activity reachable. get() returns null once
         * the activity has been collected, and each callback checks for that.
         */
        private final WeakReference<ActivitySupport> activityRef;
        int versionCode;
        String versionName;
        /**
         * The single instance that textOf returns for blank input. isFormValid depends on this
         * exact instance.
         */
        private static String EMPTY = "";

        /**
         * Runs on the thread that calls execute and copies every input into fields, so
         * doInBackground never touches views. If the package lookup fails, the version falls back
         * to 0 and "no-set".
         */
        public SendFeedbackTask(ActivitySupport activity) {
            activityRef = new WeakReference<>(activity);
            name = textOf(activity.nameInput);
            email = textOf(activity.emailInput);
            feedback = textOf(activity.feedbackInput);
            this.feedbackType = activity.feedbackTypeSpinner.getSelectedItem().toString();
            PackageManager manager = App.getInstance().getPackageManager();

            try {
                PackageInfo info = manager.getPackageInfo(App.getInstance().getPackageName(), 0);
                versionCode = info.versionCode;
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
                versionName = "no-set";
            }
        }

        private boolean isFormValid() {
            // Compares references. This works because textOf maps null and empty text to the EMPTY
            // instance itself. An empty name yields EMPTY and fails the check, while a name of a
            // single space passes.
            return email != EMPTY && name != EMPTY && feedback != EMPTY;
        }

        private static String textOf(TextView view) {
            CharSequence text = view.getText();
            if (text == null) return EMPTY;
            String s = text.toString();
            // Returning the constant rather than s gives all empty input one identity for the
            // reference check in isFormValid.
            return s.equals(EMPTY) ? EMPTY : s;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns false for an incomplete form (onPreExecute showed no dialog) and for a failed
            // send.
            if (!isFormValid()) return false;

            try {
                // Every value goes out as a string; String.valueOf turns a null versionName into
                // the text "null".
                Map<String, String> postData = new HashMap<>();
                postData.put("name", name);
                postData.put("email", email);
                postData.put("feedback", feedback);
                postData.put("feedbacktype", feedbackType);
                postData.put("model", Build.MODEL);
                postData.put("release", Build.VERSION.RELEASE);
                postData.put("versionCode", String.valueOf(versionCode));
                postData.put("versionName", String.valueOf(versionName));


                // Any exception while building the URL or posting becomes a false result, which
                // onPostExecute reports as not sent.
                ApiClient.postForm(Settings.url("https://contact.example/feedback/contact.php"), postData);
            } catch (Exception e) { return false; }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread after doInBackground. Any exception thrown in here is logged
            // instead of propagated.
            super.onPostExecute(success);
            try {
                ActivitySupport activity = activityRef.get();
                if (success && activity != null) {
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }

                    Toast.makeText(activity,
                            activity.getString(R.string.support_message_sent),
                            Toast.LENGTH_SHORT).show();

                    // After a successful send, the top entry of the activity's fragment back stack
                    // is popped.
                    activity.getFragmentManager().popBackStack();
                } else {
                    // A failed send leaves the dialog of onPreExecute open; an incomplete form has none.
                    if (activity != null && activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    if (activity != null)
                        Toast.makeText(activity,
                                activity.getString(R.string.support_message_not_sent),
                                Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("ActivitySupport", "Activity was dead!");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySupport activity = activityRef.get();
            // Shows the dialog only when the form is complete, the same test doInBackground uses
            // to stop early. The dialog is stored on the activity so that onPostExecute can
            // dismiss it.
            if (isFormValid() && activity != null) {
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setTitle(activity.getString(R.string.support_sending_in_progress));
                activity.progressDialog.setMessage("");
                activity.progressDialog.show();
            }
        }
    }

    /**
     * Each call builds a new task from the current field contents; the View argument is not used.
     */
    public void sendFeedback(View v){
        new SendFeedbackTask(this).execute();
    }
}
