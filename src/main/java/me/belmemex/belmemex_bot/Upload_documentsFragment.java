/*
 * Shows the photo and CV names from the arguments and, on submit, sends the whole profile to the
 * backend in one POST. The click runs ProfileUpdateTask in three steps. onPreExecute disables
 * submit and builds the query from the arguments on the main thread. doInBackground sends it and
 * reads the JSON reply. onPostExecute re-enables submit and either opens camera_testingActivity or
 * shows error_message. photo and CV are read once in onCreateView and shared with the task.
 */
package me.belmemex.belmemex_bot;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Shows the photo and CV on file and sends the profile from User_informationFragment to the
 * backend; on success it opens camera_testingActivity.
 */
public class Upload_documentsFragment extends Fragment {
    private TextView error_message;
    private Button submit;
    private String photo, CV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_upload_documents, container, false);
        error_message = RootView.findViewById(R.id.error_message);
        submit = RootView.findViewById(R.id.submit);
        photo = getArguments().getString("photo");
        CV = getArguments().getString("CV");
        ((TextView) RootView.findViewById(R.id.photo)).setText("Photo: " + (photo == null || photo.isEmpty() ? "none on file" : photo));
        ((TextView) RootView.findViewById(R.id.cv)).setText("CV: " + (CV == null || CV.isEmpty() ? "none on file" : CV));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per click, so each send starts from a fresh requestUrl; submit stays
                // disabled until that task finishes.
                new ProfileUpdateTask().execute();
            }
        });
        return RootView;
    }

    /**
     * Builds one "&key=value" pair, URL-encoded as UTF-8. A null value is sent as empty; for
     * example, param("linkedin_url", null) gives "&linkedin_url=".
     */
    private String param(String key, String value) throws UnsupportedEncodingException {
        return "&" + key + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    // Sends the profile as query parameters of a POST, under the keys OTPVerify.php returns it by
    private class ProfileUpdateTask extends AsyncTask<String, String, Boolean> {
        /**
         * Holds the endpoint with its trailing "?"; onPreExecute appends the parameters once.
         */
        StringBuilder requestUrl = new StringBuilder("https://www.jobportal.example/MVP-HTML/api/updateCandidateData.php?");

        @Override
        protected void onPreExecute() {
            submit.setEnabled(false);
            error_message.setVisibility(View.GONE);
            Bundle args = getArguments();
            try {
                // candidateid comes first without a leading "&", so every later pair goes through
                // param.
                requestUrl.append("candidateid=" + URLEncoder.encode(args.getString("candidate_id"), "UTF-8")
                        + param("cn_job_id", args.getString("job_id"))
                        + param("name", args.getString("name"))
                        + param("company_name", args.getString("company_name"))
                        + param("designation", args.getString("designation"))
                        + param("highest_deg", args.getString("degree"))
                        // the spinners may hold "<n> years" from the prefill: only the number is saved
                        + param("yr_of_exp", args.getString("years").replaceAll("[^0-9]", ""))
                        + param("mnth_of_exp", args.getString("months").replaceAll("[^0-9]", ""))
                        + param("current_location", args.getString("location"))
                        + param("linkedin_url", args.getString("linked_in"))
                        + param("photo_upload", photo)
                        + param("cv_upload", CV));
            } catch (UnsupportedEncodingException e) {
                // The argument string is built in full before append runs, so if encoding throws,
                // nothing is appended.
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(requestUrl.toString()).openConnection();
                // The request body stays empty: all fields travel in the query string.
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                InputStream is = httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-1, and its lines are joined without separators
                // before JSON parsing.
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                // Success only when the reply's "code" is 0. Any other code, a missing key,
                // malformed JSON or an I/O failure ends as false through the catch.
                return new JSONObject(result.toString()).getInt("code") == 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Re-enabled either way, so a failed send can be retried.
            submit.setEnabled(true);
            if (saved) {
                // The next screen gets only the job, accessor, colour and subdomain extras, not
                // the profile.
                Intent i = new Intent(getActivity(), camera_testingActivity.class);
                i.putExtra("job_id", getArguments().getString("job_id"));
                i.putExtra("accessor_id", getArguments().getString("accessor_id"));
                i.putExtra("color_header", getArguments().getString("color_header"));
                i.putExtra("color_topbar", getArguments().getString("color_topbar"));
                i.putExtra("subdomain", getArguments().getString("subdomain"));
                startActivity(i);
            } else {
                error_message.setVisibility(View.VISIBLE);
            }
        }
    }
}
