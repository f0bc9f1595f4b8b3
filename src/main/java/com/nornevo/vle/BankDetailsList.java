/*
 * Shows the user's saved bank account and lets them add or edit it through BankDetailsActivity.
 * onCreate wires the add and edit buttons, then bnklist posts the stored contact ID.
 * parseBankDetailsResponse switches the screen by Status: "1" shows the record card and hides the
 * add button, "2" shows the no-data text and the add button, and anything else shows a failure
 * toast. The edit button forwards the displayed texts plus ListID and BranchName, which are filled
 * only by a successful fetch.
 */
package com.nornevo.vle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nornevo.vle.data.LMSPreferenceData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailsList extends AppCompatActivity {

    TextView Name,accnumber,Ifsccode,Bankname,txtnodata;
    CardView cardbank_data;
    ImageButton editbnkdt;
    /**
     * ListID and BranchName have no views of their own; they hold parsed values for the edit
     * intent.
     */
    String ListID,UserID,BranchName;
    LMSPreferenceData cemcPreference;

    ProgressDialog pdialog;
    private static final String TAG = "BankDetailsList";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cemcPreference = new LMSPreferenceData(BankDetailsList.this);
        UserID = cemcPreference.getStoredValue("ContactID");
        setContentView(R.layout.activity_bank_details_list);

        setTitle("Bank Details");
        findViewById(R.id.btnbnkpost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BankDetailsList.this, BankDetailsActivity.class);
                // "0" makes the form start empty, with its ListID left blank.
                i.putExtra("Edit","0");
                startActivity(i);
            }
        });

        Name=(TextView)findViewById(R.id.accountholdername);
        accnumber=(TextView)findViewById(R.id.accno);
        Ifsccode=(TextView)findViewById(R.id.ifsccode);
        Bankname=(TextView)findViewById(R.id.bankname);
        editbnkdt=(ImageButton)findViewById(R.id.editbnkdt);
        txtnodata=(TextView)findViewById(R.id.txtnodata);
        cardbank_data=(CardView)findViewById(R.id.cardbank_data);

        editbnkdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(BankDetailsList.this,BankDetailsActivity.class);
                i.putExtra("Edit","1");
                // The edit form is filled from what this screen currently displays, not from a new
                // fetch.
                i.putExtra("Name",Name.getText().toString());
                i.putExtra("accnumber",accnumber.getText().toString());
                i.putExtra("Ifsccode",Ifsccode.getText().toString());
                i.putExtra("Bankname",Bankname.getText().toString());
                i.putExtra("ListID",ListID);
                i.putExtra("BranchName",BranchName);

                startActivity(i);
            }
        });

        // The record is fetched only in onCreate. After a save, BankDetailsActivity clears back to
        // this screen, which is created again and fetches again.
        bnklist();
    }


    /**
     * Posts UserID to the fetch endpoint. The progress dialog is dismissed only in the response
     * branches, a failed parse or the error listener.
     */
    public void bnklist() {
        // The pdialog field is reassigned on each call, and the reply handlers dismiss whichever
        // dialog it holds at that time.
        pdialog = ProgressDialog.show(BankDetailsList.this, "", "Loading...", true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.server_base_url) + getString(R.string.url_GetVLEBankData),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: " + response);


                        parseBankDetailsResponse(response);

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
                // The server is queried by the ContactID stored in preferences, sent under the
                // UserID key.
                params.put("UserID", UserID);
                return params;
            }
        };

        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Each fetch makes its own queue and stops it once the request finishes, as the form does
        // for saves.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);

    }


    public void parseBankDetailsResponse(String stringresponce) {

            String VLEContactID, AccountHolderName, BankName, IFSCCode, BankAccountNumer;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(stringresponce);


                // Status "1" means a record was found. getString throws if Status is absent, which
                // sends control to the catch.
                if (jsonObject.getString("Status").equalsIgnoreCase("1")) {

                    pdialog.dismiss();

                    // The card replaces the no-data text, and the add button is hidden because a
                    // record exists.
                    txtnodata.setVisibility(View.GONE);
                    cardbank_data.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnbnkpost).setVisibility(View.GONE);

                    // The array must hold at least one entry. Otherwise getJSONObject(0) throws,
                    // the catch logs it and shows the failure toast, and nothing else runs.
                    JSONArray bankDataList = jsonObject.getJSONArray("VLEBankDataList");

                    // only the first bank record is shown
                    JSONObject bankData = bankDataList.getJSONObject(0);

                    // ListID and BranchName are kept so the edit button can send them back, and the
                    // form then posts ListID as ID.
                    ListID= bankData.getString("ID");
                    VLEContactID= bankData.getString("VLEContactID");
                     AccountHolderName= bankData.getString("AccountHolderName");
                     BankName= bankData.getString("BankName");
                     BranchName= bankData.getString("BranchName");
                     IFSCCode= bankData.getString("IFSCCode");
                     BankAccountNumer= bankData.getString("BankAccountNumer");

                     // Each getString above throws if its key is missing, so the texts are set
                     // only when all six keys are present.
                     accnumber.setText(BankAccountNumer);
                     Name.setText(AccountHolderName);
                     Bankname.setText(BankName);
                     Ifsccode.setText(IFSCCode);






                }



                else if (jsonObject.getString("Status").equalsIgnoreCase("2")) {

                    // Status "2" is the no-record case: the add button and no-data text show, the
                    // card is hidden, and no toast appears.
                    findViewById(R.id.btnbnkpost).setVisibility(View.VISIBLE);
                    txtnodata.setVisibility(View.VISIBLE);
                    cardbank_data.setVisibility(View.GONE);
                    pdialog.dismiss();


                }
                else  {
                    // Any other Status leaves the views as they were and only reports failure.
                    pdialog.dismiss();
                    Toast.makeText(this,"Failed Try Again",Toast.LENGTH_SHORT).show();


                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Dismissed in the catch as well, so a malformed reply or an empty list still
                // clears the loading dialog.
                pdialog.dismiss();
                Toast.makeText(this,"Failed Try Again",Toast.LENGTH_SHORT).show();
            }

    }

}
