/*
 * Collects one machine's details and posts them to the server as a new machine of the customer
 * whose CustomerID is stored in preferences. The "isCatMachine" extra picks the mode. The CAT mode
 * shows two spinners filled from local equipment tables, and picking a product reloads the model
 * spinner. The other mode shows free-text maker and model fields. The Done button runs save, which
 * checks the mode's required input, builds the form parameters and hands them to SaveMachine; that
 * task posts them off the main thread and closes the screen only when the answer's Status equals
 * RawData.SUCCESS.
 */
package com.nornevo.vle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.EquipmentsModel;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.view.DateEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a machine to the signed-in customer's machines: a CAT model from the local tables, or
 * another maker's machine (the extra "isCatMachine" false, as {@link NewOtherMachineActivity} opens).
 */
public class NewCATMachineActivity extends AppCompatActivity {
    private Context context;
    /**
     * Read once in onCreate. save uses it to choose which inputs to check and sends it as the
     * IsCatMachine value "1" or "0".
     */
    private boolean isCat;
    private DatabaseOprations databaseOprations;
    private Spinner spnProduct, spnModel;
    private EditText edtManufacturer, edtModelNo, edtSrNo;
    private DateEditText edtWarranty, edtPurchaseDate, edtNextService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_machine_activity);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra means the CAT form, so only a caller that passes false gets the other
        // maker's form.
        isCat = getIntent().getBooleanExtra("isCatMachine", true);
        setTitle(isCat ? R.string.title_new_cat_machine : R.string.title_new_other_machine);
        // Only one model layout is visible, but the hidden one's views still exist, so save
        // branches on isCat rather than on which fields hold text.
        findViewById(R.id.layout_cat_model).setVisibility(isCat ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_other_model).setVisibility(isCat ? View.GONE : View.VISIBLE);

        databaseOprations = new DatabaseOprations(context);
        spnProduct = findViewById(R.id.spn_machine_product);
        spnModel = findViewById(R.id.spn_machine_model);
        edtManufacturer = findViewById(R.id.edt_machine_manufacturer);
        edtModelNo = findViewById(R.id.edt_machine_model_no);
        edtSrNo = findViewById(R.id.edt_machine_sr_no);
        edtWarranty = findViewById(R.id.edt_machine_warranty);
        edtPurchaseDate = findViewById(R.id.edt_machine_purchase_date);
        edtNextService = findViewById(R.id.edt_machine_next_service);

        // Called with an empty filter column, unlike the model query below, and headed by the
        // "Select" entry that withSelect adds.
        spnProduct.setAdapter(withSelect(databaseOprations.getEquipments("Product", "ProductID", "Product", "", 0)));
        spnProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android also calls this once when the spinner first lays out at position 0, so
                // the model spinner is filled before the user picks anything. With "Select" chosen
                // the id is -1, and models are queried for ProductID -1.
                int productId = ((EquipmentsModel) spnProduct.getSelectedItem()).getId();
                // A new adapter replaces the old one each time, so a model picked earlier is
                // dropped when the product changes.
                spnModel.setAdapter(withSelect(databaseOprations.getEquipments("Model", "ModelID", "Model", "ProductID", productId)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnDone = findViewById(R.id.btn_machine_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Inserts a placeholder with id -1 at position 0 of the given list itself, so the caller's
     * list grows by one, then wraps the list in a standard spinner adapter. save treats id -1 as
     * nothing chosen.
     */
    private ArrayAdapter<EquipmentsModel> withSelect(ArrayList<EquipmentsModel> items) {
        EquipmentsModel select = new EquipmentsModel(-1, "Select");
        items.add(0, select);
        ArrayAdapter<EquipmentsModel> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private void save() {
        List<NameValuePair> params = new ArrayList<>();
        // The customer comes from stored preferences, not from the form.
        params.add(new BasicNameValuePair("CustomerID", new LMSPreferenceData(context).getStoredValue("CustomerID")));
        params.add(new BasicNameValuePair("IsCatMachine", isCat ? "1" : "0"));
        if (isCat) {
            EquipmentsModel model = (EquipmentsModel) spnModel.getSelectedItem();
            // Null covers an empty model spinner and -1 is the "Select" placeholder; either one
            // stops the save before any request is made.
            if (model == null || model.getId() == -1) {
                Toast.makeText(context, R.string.new_machine_select_model, Toast.LENGTH_SHORT).show();
                return;
            }
            params.add(new BasicNameValuePair("ModelID", String.valueOf(model.getId())));
        } else {
            // Maker and model number are both required after trimming, so text of only spaces
            // counts as empty. Serial number and dates stay optional.
            if (edtManufacturer.getText().toString().trim().isEmpty() || edtModelNo.getText().toString().trim().isEmpty()) {
                Toast.makeText(context, R.string.new_machine_enter_model, Toast.LENGTH_SHORT).show();
                return;
            }
            params.add(new BasicNameValuePair("Manufacturer", edtManufacturer.getText().toString().trim()));
            params.add(new BasicNameValuePair("ModelNo", edtModelNo.getText().toString().trim()));
        }
        params.add(new BasicNameValuePair("SrNo", edtSrNo.getText().toString().trim()));
        // Each date goes in the server's date-time format, or as an empty value when the field is
        // blank or unreadable.
        params.add(new BasicNameValuePair("WarrentyEnded", serverDate(edtWarranty)));
        params.add(new BasicNameValuePair("DateOfPurchase", serverDate(edtPurchaseDate)));
        params.add(new BasicNameValuePair("NextServiceDueDate", serverDate(edtNextService)));
        // The request runs on AsyncTask's background thread; the screen stays open until
        // onPostExecute sees the answer.
        new SaveMachine().execute(params);
    }

    /** The picked date in the server's format, or "" where none is picked. */
    private static String serverDate(DateEditText field) {
        try {
            // The length check avoids asking a blank field for a date. Any exception from
            // getDateString also yields an empty string.
            return field.getText().length() == 0 ? "" : field.getDateString(RawData.dateFormatServerDateTimeNew);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts the parameters to the CreateCustomerMachine URL and returns the answer's integer
     * Status. Any exception, whether from the network, the JSON or a missing Status, becomes
     * RawData.FAILED, so onPostExecute always receives a value.
     */
    private class SaveMachine extends AsyncTask<List<NameValuePair>, Void, Integer> {
        @Override
        protected Integer doInBackground(List<NameValuePair>... params) {
            try {
                ConnectServer connectServer = new ConnectServer(context);
                String url = getString(R.string.server_base_url) + getString(R.string.url_CreateCustomerMachine);
                return new JSONObject(connectServer.httpResponseToString(
                        connectServer.getResponse(url, params[0]).getEntity().getContent())).getInt("Status");
            } catch (Exception e) {
                e.printStackTrace();
                return RawData.FAILED;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Any status other than success keeps the form filled, so the user can press Done
            // again.
            if (status == RawData.SUCCESS) {
                Toast.makeText(context, R.string.new_machine_saved, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, R.string.new_machine_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
