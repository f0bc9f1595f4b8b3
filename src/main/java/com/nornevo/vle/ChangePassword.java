/*
 * Lets the user set a new password. The click handler checks that the new password is not empty
 * and matches the confirmation, then starts ResetPW. ResetPW shows a dialog the user cannot cancel
 * and posts the ContactID, the stored password and the confirmation text to the server. It then
 * reads Status from the JSON reply. On success the new password is saved to preferences and the
 * lead dashboard opens; otherwise a toast asks the user to retry.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePassword extends Activity {

    Button btnReset;
    EditText etxtOldPw, etxtNewPw, etxtRePw;
    Context context;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        context = this;

        etxtNewPw = (EditText)findViewById(R.id.reset_txt_password_new);
        etxtRePw = (EditText)findViewById(R.id.reset_txt_password_new_re);

        btnReset = (Button)findViewById(R.id.reset_btn);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String NewPW = etxtNewPw.getText().toString();
                String RePW = etxtRePw.getText().toString();

                    // Only an empty field is rejected; a value made only of spaces passes this
                    // check.
                    if (!NewPW.equalsIgnoreCase("")) {

                        // Uses case-sensitive equals, so "Abc" and "abc" count as a mismatch.
                        if(NewPW.equals(RePW)){

                            new ResetPW().execute();
                        }
                        else{
                            etxtRePw.setError("Password does not match the confirm password.");
                        }
                    }
                    else{
                        etxtNewPw.setError("Please enter New Password.");
                    }
            }
        });
    }

    public class ResetPW extends AsyncTask<String, Void, Integer>{

        String response;
        LMSPreferenceData lmsPreferenceData;
        String ContactID;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progress = new ProgressDialog(context);
            progress.setTitle(getResources().getString(R.string.progress_dialog_title));
            progress.setCancelable(false);
            progress.setMessage(getResources().getString(R.string.progress_dialog_message));
            progress.show();

            lmsPreferenceData = new LMSPreferenceData(context);
        }

        @Override
        protected Integer doInBackground(String... Details) {

            // Stays 0 if any step throws, because the exception is only printed and that 0 is
            // returned to onPostExecute.
            int Status = 0;
            try
            {
                ConnectServer connectServer = new ConnectServer(context);

                List<NameValuePair> valuePairs = new ArrayList<>();
                String URL ;

                URL = getString(R.string.server_base_url) + getString(R.string.url_ChangePassword);

                valuePairs.add(new BasicNameValuePair("ContactID", lmsPreferenceData.getStoredValue("ContactID")));
                // The old password sent is the one stored in preferences, not something the user
                // types here.
                valuePairs.add(new BasicNameValuePair("OldPassword",lmsPreferenceData.getStoredValue("Password")));
                // The confirmation field is read here, which holds the same text as the new field
                // once the click check has passed.
                valuePairs.add(new BasicNameValuePair("NewPassword", etxtRePw.getText().toString()));

                HttpResponse httpResponse = connectServer.getResponse(URL, valuePairs);
                response = connectServer.httpResponseToString(httpResponse.getEntity().getContent());

                JSONObject jsonObject = new JSONObject(response);

                Status = jsonObject.getInt("Status");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return Status;
        }

        @Override
        protected void onPostExecute(Integer status) {

            super.onPostExecute(status);

            // Dismissed before branching, so the dialog closes on both outcomes.
            progress.dismiss();

            if(status == RawData.SUCCESS) {
                // Saved so that the next change sends this value as OldPassword.
                lmsPreferenceData.storeIt("Password", etxtRePw.getText().toString());
                Intent intent = new Intent(context, LeadDashboardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            } else
                Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();
        }
    }
}
