/*
 * Collects a registration form, fills a state spinner and then a district spinner from server
 * lookups, and posts the form to the registration endpoint. onCreate wires the views, applies the
 * stored language, starts the state request and installs the listeners. Choosing a state whose id
 * is not "0" starts the district request, and choosing a district records its id. Each lookup
 * posts through Volley on its own short-lived queue, and its parse method builds a name adapter
 * for the spinner plus an id adapter at the same positions. The register button checks fields in a
 * fixed order before Registration posts, parseRegistrationResponse turns the answer into a dialog
 * or toast, and onDestroy cancels the pending registration request.
 */
package com.nornevo.vle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Form inputs; their text is read when the register button validates and again when Volley
     * asks the registration request for its parameters.
     */
    EditText edtvlename,edtemailid,edtmobno,edtalternatemobno,edtaddress,edtcity,accpincode,edtpassword;
    Locale locale;
    /**
     * Preferences file MyPREFERENCES; its "lllll" entry holds the language code that onCreate
     * applies.
     */
    SharedPreferences languagePrefs;
    public static final String MyPREFERENCES = "MyPrefs";
    CheckBox checkbox_show_pass;
    Button btnregistration;
    Spinner spnState,SpnDistrict,spnregion,spnblock;

    /**
     * In each adapter pair, the first holds the names shown in a spinner and the second holds the
     * ids at the same positions; the id adapter is never attached to a view and is only read by
     * position.
     */
    ArrayAdapter<String> stateadapter,stateadapterid;
    /**
     * Id of the selected state, set by the state listener and sent as StateID; it stays null until
     * the state spinner reports a selection.
     */
    String stateid;
    List<String> statelist,statelistid;

    ArrayAdapter<String> districtadapter,districtadapterid;
    /**
     * Selected district id; it is null until the district spinner reports a selection, and the
     * register check treats null the same as "0".
     */
    String districtid;
    List<String> districtlist,districtlistid;

    ArrayAdapter<String> regionadapter,regionadapterid;
    String regionid;
    List<String> regionlis,regionlistid;

    ArrayAdapter<String> blockadapter,blockadapterid;
    String blockid;
    List<String> blocklist,blocklistid;

    ArrayAdapter<String> countryadapter,countryadapterid;
    List<String> countrylist,countrylistid;

    /**
     * Progress dialog of the latest registration attempt; it is null until Registration first
     * runs, which is why onDestroy checks it.
     */
    ProgressDialog pdialog=null;
    /**
     * Latest registration request, kept so onDestroy can cancel it and the callbacks can change
     * its retry policy and caching.
     */
    StringRequest stringRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        edtvlename=findViewById(R.id.edtvlename);
        edtemailid=findViewById(R.id.edtemailid);
        edtmobno=findViewById(R.id.edtmobno);
        edtalternatemobno=findViewById(R.id.edtalternatemobno);
        edtaddress=findViewById(R.id.edtaddress);
        edtcity=findViewById(R.id.edtcity);
        accpincode=findViewById(R.id.accpincode);
        spnState=findViewById(R.id.spnstate);
        SpnDistrict=findViewById(R.id.edtdistrict);
        edtpassword=findViewById(R.id.edtpassword);
        spnregion=findViewById(R.id.spnregion);
        spnblock=findViewById(R.id.spnblock);
        btnregistration=findViewById(R.id.btnregistration);
        checkbox_show_pass=findViewById(R.id.checkbox_show_pass);
        languagePrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        languagePrefs=getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Writes the language code stored under "lllll" into this activity's resources;
        // setContentView has already run, so only text looked up from here on uses it.
        getlocale(this,languagePrefs.getString("lllll", ""));

        checkbox_show_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password; checked removes the mask so the typed text is
                // readable.
                if (!isChecked) {
                    edtpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    edtpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
            }
        });

        // The listener installed below only receives selections once parsestate has given the
        // state spinner an adapter.
        State();
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Takes the id at the same position in the parallel id adapter; selecting position
                // 2, for example, yields the third StateID the server returned.
                stateid = stateadapterid.getItem(position);
                // An id of "0" loads no districts, so the district spinner keeps whatever it
                // showed before.
                if(!stateid.equals("0")) {
                    District(stateid);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SpnDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the id is recorded; no further lookup depends on the district choice here.
                districtid = districtadapterid.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnregistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first empty field, so only one toast shows per press;
                // email, alternate number, address and city are never checked.
                if (edtvlename.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please enter Vle Name", Toast.LENGTH_SHORT).show();
                } else if (edtmobno.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please enter mobile no", Toast.LENGTH_SHORT).show();
                }else if (accpincode.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please enter pincode", Toast.LENGTH_SHORT).show();
                }else if (districtid == null || districtid.equals("0")) {
                    Toast.makeText(RegistrationActivity.this, "Please enter district", Toast.LENGTH_SHORT).show();
                }else if (edtpassword.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                }else {
                    Registration();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A rotation destroys this screen: the registration answer must not reach its dialogs.
        if (stringRequest != null) {
            stringRequest.cancel();
        }
        if (pdialog != null) {
            // Dismissing here keeps the progress dialog from outliving the window it is attached
            // to.
            pdialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Posts the registration form. parseRegistrationResponse decides between the success dialog and the
     * failure toast.
     */
    public void Registration() {
        // Indeterminate progress dialog; because it is cancelable, the user can hide it with back
        // while the request is still in flight.
        pdialog = ProgressDialog.show(this, "", "Please wait...", true);
        pdialog.setCancelable(true);
        // Endpoint is the base server string followed by the registration path string, both read
        // from resources.
        String url = getString(R.string.server_base_url) + getString(R.string.EmitraRegisterData);
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponse", response);
                        // Parsing runs before the dismiss below. parseRegistrationResponse may already have
                        // dismissed the dialog, and a second dismiss of a hidden dialog does
                        // nothing.
                        parseRegistrationResponse(response);

                        // An empty, "[]" or "null" body gives the request a policy with a 30000 ms
                        // timeout, Volley's default retry count and its default backoff
                        // multiplier.
                        if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("[]") || response.equalsIgnoreCase("null")) {
                            DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                                    .DEFAULT_BACKOFF_MULT);
                            stringRequest.setRetryPolicy(policy);
                        }

                        pdialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error whose text is not "null" gets the same 30000 ms policy; in both
                // cases the dialog is dismissed and a retry toast is shown.
                if (!error.toString().equals("null")) {
                    DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                            .DEFAULT_BACKOFF_MULT);
                    stringRequest.setRetryPolicy(policy);
                }
                pdialog.dismiss();
                Toast.makeText(RegistrationActivity.this, "Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body, so the values are whatever the
                // fields hold at that moment, not when the button was pressed.
                Map<String, String> map = new HashMap<>();
                map.put("Key", "YOUR_API_KEY");
                map.put("VLEName", edtvlename.getText().toString());
                map.put("Email", edtemailid.getText().toString());
                map.put("MobileNo", edtmobno.getText().toString());
                map.put("PhoneNo", edtalternatemobno.getText().toString());
                map.put("Address",edtaddress.getText().toString());
                map.put("City",edtcity.getText().toString());
                map.put("PinCode", accpincode.getText().toString());
                // Only the password is trimmed; all other fields are sent exactly as typed.
                map.put("Password", edtpassword.getText().toString().trim());
                // State and district are the ids picked through the parallel adapters, while
                // region, block and VLE code are always sent as "0".
                map.put("StateID", stateid);
                map.put("DistrictID", districtid);
                map.put("RegionID", "0");
                map.put("BlockID", "0");
                map.put("VLECode", "0");

                return map;
            }
        };
        // A new queue is made for each request, and the finished listener stops it once this
        // request is done.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * Status "1" shows a success dialog that leads to login, and "0" shows a failure toast. Any
     * other status shows nothing; a missing Status key or non-JSON input shows "Please try again".
     */
    public void parseRegistrationResponse(String s) {
        try {
            // Turns off response caching for the registration request before the body is parsed.
            stringRequest.setShouldCache(false);
            JSONObject jsonObject = new JSONObject(s);
            // getString converts a non-string value to text, so a numeric Status of 1 also matches
            // the "1" branch.
            String Status = jsonObject.getString("Status");
            if (Status.equals("1")) {
                // The progress dialog is dismissed first so it does not sit over the success
                // dialog.
                pdialog.dismiss();
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Registration successful");
                builder.setCancelable(true);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Opens the login screen without finishing this activity, so it
                                // stays on the back stack.
                                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            // A status that is neither "1" nor "0" shows nothing here; onResponse still dismisses
            // the progress dialog afterwards.
            if (Status.equalsIgnoreCase("0")) {
                Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
                // The isShowing check covers a dialog the user has already hidden with back.
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show();
        }
    }
    public void State() {
        // Fresh lists on each call; parsestate appends to them, so the spinner lists only the
        // states from this answer.
        statelist = new ArrayList<>();
        statelistid = new ArrayList<>();
        String url = getString(R.string.server_base_url) + getString(R.string.url_GetStates);
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponse", response);
                        parsestate(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed lookup shows Volley's error text, and the state spinner is left without
                // an adapter.
                Toast.makeText(RegistrationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Key", "YOUR_API_KEY");
                // The state request carries only Key and an empty DateToken.
                map.put("DateToken", "");
                return map;
            }
        };
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest1);
    }

    /**
     * Expects an object whose StateList array holds entries with State and StateID, and stores
     * each name and id at the same index in the two lists.
     */
    public void parsestate(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("StateList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String statename = jsonObject1.getString("State");
                String stateid = jsonObject1.getString("StateID");
                statelist.add(statename);
                statelistid.add(stateid);
                Log.e("Setup Building : ", "parsecountry: " + statelist);
                // the id adapter runs parallel to the name adapter so a spinner position maps to its id
                stateadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, statelist);
                stateadapterid = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, statelistid);
                // The adapters are rebuilt and attached on every pass, so after the last pass the
                // spinner shows all states. An empty array sets no adapter, and a malformed entry
                // stops the loop, keeping the states read before it.
                spnState.setAdapter(stateadapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each answer fills fresh lists, which keeps a previous state's districts out of the new spinner.
     */
    public void District(final String id) {
        String url = getString(R.string.server_base_url) + getString(R.string.url_GetDistrictList);
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponse", response);
                        parsedistrict(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegistrationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Key", "YOUR_API_KEY");
                // The state id passed in from the state listener selects which districts the
                // server returns.
                map.put("StateID", id);
                return map;
            }
        };
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest1);
    }

    /**
     * Expects a GetDistrictListMaster array of entries with District and DistrictID.
     */
    public void parsedistrict(String s) {
        districtlist = new ArrayList<>();
        districtlistid = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("GetDistrictListMaster");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String districtName = jsonObject1.getString("District");
                String districtId = jsonObject1.getString("DistrictID");
                districtlist.add(districtName);
                districtlistid.add(districtId);
                Log.e("Setup Building : ", "parsecountry: " + statelist);
                districtadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, districtlist);
                districtadapterid = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, districtlistid);
                // An empty array sets no adapter here, so the spinner keeps its earlier contents.
                SpnDistrict.setAdapter(districtadapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as District, keyed by a district id, with parseregion filling the
     * region spinner from the lists made here.
     */
    public void Region(final String disid) {
        regionlis = new ArrayList<>();
        regionlistid = new ArrayList<>();
        String url = getString(R.string.server_base_url) + getString(R.string.url_EmitraGetRegion);
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponse", response);
                        parseregion(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegistrationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Key", "YOUR_API_KEY");
                map.put("DistrictID", disid);
                return map;
            }
        };
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest1);
    }
    /**
     * Reads RegionMaster entries with Region and RegionID into the lists that Region creates.
     * Region must run first; otherwise the add calls meet null lists and throw
     * NullPointerException, which the JSONException catch does not handle.
     */
    public void parseregion(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("RegionMaster");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String regionName = jsonObject1.getString("Region");
                String regionId = jsonObject1.getString("RegionID");
                regionlis.add(regionName);
                regionlistid.add(regionId);
                Log.e("Setup Building : ", "parsecountry: " + statelist);
                regionadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, regionlis);
                regionadapterid = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, regionlistid);
                spnregion.setAdapter(regionadapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only Key; parseblock fills the block spinner from the lists created here.
     */
    public void Block() {
        blocklist = new ArrayList<>();
        blocklistid = new ArrayList<>();
        String url = getString(R.string.server_base_url) + getString(R.string.url_EmitraGetBlock);
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("onResponse", response);
                        parseblock(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegistrationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Key", "YOUR_API_KEY");
                return map;
            }
        };
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest1);
    }
    /**
     * Reads BlockMaster entries with Block and BlockID; like parseregion, it needs Block to have
     * created the lists first.
     */
    public void parseblock(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("BlockMaster");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String blockName = jsonObject1.getString("Block");
                String blockId = jsonObject1.getString("BlockID");
                blocklist.add(blockName);
                blocklistid.add(blockId);
                Log.e("Setup Building : ", "parsecountry: " + statelist);
                blockadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, blocklist);
                blockadapterid = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, blocklistid);
                spnblock.setAdapter(blockadapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a Locale from the language code and writes it into the current resource
     * configuration, so later lookups through these resources use that language.
     */
    public void getlocale(Context context, String language) {
        locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }
}
