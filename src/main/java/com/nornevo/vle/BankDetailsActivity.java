/*
 * Form for entering or editing the user's bank account, which is posted to the server and, on
 * success, returns to BankDetailsList. onCreate reads the contact ID from preferences. When
 * launched with Edit set to "1", it also fills the fields and ListID from the intent extras. The
 * Done menu item runs the checks in order, then postBankDetails sends the fields and
 * parseSaveResponse reads the Status in the reply. The pdialog field is shared between the submit
 * and the reply handlers, which dismiss it on each outcome.
 */
package com.nornevo.vle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nornevo.vle.data.LMSPreferenceData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailsActivity extends AppCompatActivity {

    EditText accholdernme,accno,reentracc,ifsccode,brname,bnknme;
    Intent launchIntent;
    /**
     * ListID starts empty, so a new record is posted with an empty ID; only the edit path in
     * onCreate sets it.
     */
    String UserID,ListID="";
    LMSPreferenceData cemcPreference;

    ProgressDialog pdialog;
    private static final String TAG = "BankDetailsActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        cemcPreference = new LMSPreferenceData(BankDetailsActivity.this);
        UserID = cemcPreference.getStoredValue("ContactID");

        accholdernme=(EditText)findViewById(R.id.edtaccountholdername);

        accno=(EditText)findViewById(R.id.edtaccountno);
        ifsccode=(EditText)findViewById(R.id.edtifsccode);
        brname=(EditText)findViewById(R.id.branchname);
        reentracc=(EditText)findViewById(R.id.edtreenteraccountno);
        bnknme=(EditText)findViewById(R.id.bnknme);

        launchIntent=getIntent();


           // Expects an Edit extra: BankDetailsList sends "0" from its add button and "1" from its
           // edit button, and only "1" pre-fills the form.
           if (launchIntent.getStringExtra("Edit").equals("1")){


               accholdernme.setText(launchIntent.getStringExtra("Name"));
               accno.setText(launchIntent.getStringExtra("accnumber"));
               // The re-entry field gets the same number, so an unchanged edit passes the match
               // check in onOptionsItemSelected.
               reentracc.setText(launchIntent.getStringExtra("accnumber"));
               ifsccode.setText(launchIntent.getStringExtra("Ifsccode"));
               bnknme.setText(launchIntent.getStringExtra("Bankname"));
               ListID=launchIntent.getStringExtra("ListID");
               // The branch name comes from a value the list screen keeps in a field, since that
               // screen has no branch view.
               brname.setText(launchIntent.getStringExtra("BranchName"));


        }
    }



    /**
     * Posts the form to the create endpoint for both new and edited records, with ListID sent as
     * ID. The progress dialog stays up until parseSaveResponse or the error listener dismisses it.
     */
    public void postBankDetails() {

        pdialog = ProgressDialog.show(BankDetailsActivity.this, "", "Loading...", true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.server_base_url) + getString(R.string.url_CreateVLEBankData),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: " + response);


                        parseSaveResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pdialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //here we pass params


                Map<String, String> params = new HashMap<>();
                params.put("Key", "YOUR_API_KEY");
                params.put("ID", ListID);
                params.put("VLEContactID", UserID);
                // The values are read from the fields when Volley builds the request body.
                params.put("AccountHolderName", accholdernme.getText().toString());
                params.put("BankName", bnknme.getText().toString());
                params.put("BankAccountNumer", accno.getText().toString());
                params.put("IFSCCode", ifsccode.getText().toString());
                params.put("BranchName", brname.getText().toString());
                return params;
            }
        };

        // A new queue is created on every submit and stopped once its request is done.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);

    }


    public void parseSaveResponse(String stringresponce) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(stringresponce);


                // Status "1", compared ignoring case, means saved. Any other value gets the
                // failure toast, and a reply that is not JSON or has no Status string goes to the
                // catch.
                if (jsonObject.getString("Status").equalsIgnoreCase("1")) {

                    pdialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog is not cancelable, so the user can leave it only through OK,
                    // which runs the navigation below.
                    builder.setMessage("Submitted successfully.").setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // On success the list screen below is brought back (cleared to the top
                            // and created again, so it fetches the saved record) and this form is
                            // finished, so pressing back does not return to the submitted form.
                            Intent i=new Intent(BankDetailsActivity.this,BankDetailsList.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();

                        }
                    });
                    builder.show();


                }

                else  {
                    pdialog.dismiss();
                   Toast.makeText(this,"Failed Try Again",Toast.LENGTH_SHORT).show();


                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The dialog is dismissed here too; otherwise an unparsable reply would leave the
                // loading dialog showing.
                pdialog.dismiss();
                Toast.makeText(this,"Failed Try Again",Toast.LENGTH_SHORT).show();
            }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a single Done item if the menu is built again.
        menu.clear();


        // Item id 1 is the id onOptionsItemSelected checks to start the submit.
        MenuItem item = menu.add(Menu.NONE, 1, 0, "Done");
        item.setIcon(R.drawable.ic_action_accept);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the form with the reverse of the slide used when a screen is
        // opened.
        if (item.getItemId()==android.R.id.home){
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if(item.getItemId()==1){



            // The checks run in order and stop at the first failure, so only one toast shows. For
            // example, matching account numbers with a 10-character IFSC code get the IFSC toast,
            // and nothing is posted.
            if (!accno.getText().toString().equals(reentracc.getText().toString())){
                Toast.makeText(this, "Account Number doesn't match", Toast.LENGTH_SHORT).show();
            }

            else if (ifsccode.length()<11) {

                // The check counts characters only, so any 11 or more characters pass it.
                Toast.makeText(this, "IFSC code should be 11 digit", Toast.LENGTH_SHORT).show();

            }


            else if (bnknme.length()<6) {

                // A bank name of 5 characters is rejected here, and one of 6 passes.
                Toast.makeText(this, "Please enter valid bank name with atleast 6 characters", Toast.LENGTH_SHORT).show();

            }
            else {
                postBankDetails();
            }


        }
        // Returns true for every item, including ones not handled above.
        return true;
    }
}
