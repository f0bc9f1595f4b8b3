/*
 * Collects a referral lead's company, contact and machine details and submits them to the server
 * as three chained requests. onCreate fills the product, purchase-timeline and lead-category
 * spinners from the local database, each headed by a "Select" placeholder with id -1. It then
 * starts background loads of equipment, purchase-timeline, lead-category and state data, and all
 * their replies come back to one handler. That handler runs the SQL strings each load leaves in
 * RawData against the local database and rebuilds spinners whose source tables changed. The "Done"
 * action validates the form, then InsertCustomer, InsertContact and SendLeadData run in turn, each
 * passing the server IDs it received to the next, while sharing one progress dialog.
 */
package com.nornevo.vle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.connection.GetDataset;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.EquipmentsModel;
import com.nornevo.vle.data.KeyValueDataModel;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.data.StateModel;
import com.nornevo.vle.data.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateReferralLeadActivity extends AppCompatActivity {

	private Context context;
	/**
	 * Static, so one value is shared by every instance of this screen; the shown code sets it back
	 * to true only once the lead request finishes.
	 */
	private static boolean clicked = true;
	private Button btnAddMac;
	DatabaseOprations databaseOprations;
	int CustomerID = 0;
	EditText txtCompName, txtEmail, txtMobile, txtCity, txtContactPer;
	private Spinner spnProduct, spnModel, spnPurchase, spnLeadCategory;
	private EditText txtComments;
	ProgressDialog progress;
	List<KeyValueDataModel> keyValueDataModelDept;
	List<KeyValueDataModel> keyValueDataModelFOP;
	ArrayAdapter<KeyValueDataModel> departmentArrayAdapter, fopArrayAdapter;
	List<StateModel> countryModels, stateModels;
	ArrayAdapter<StateModel> stateModelArrayAdapter;
	List<EquipmentsModel> productModels, equModels;
	List<KeyValueDataModel> leadCategoryModels, purchaseTimelineModels;
	ProgressBar progressBar;
	String machineProducttext;
	String fintext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CreateReferralLeadActivity.this;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Create Lead");
		setContentView(R.layout.create_referral_lead_activity);

		databaseOprations = new DatabaseOprations(context);
		txtCompName = (EditText) findViewById(R.id.profile_txtCompany);
		txtEmail = (EditText) findViewById(R.id.profile_txtemail);
		txtMobile = (EditText) findViewById(R.id.profile_txtmobileno);
		txtCity = (EditText) findViewById(R.id.profile_txtcity);
		txtContactPer = (EditText) findViewById(R.id.profile_txtcontact_person);

		spnProduct = (Spinner) findViewById(R.id.spinner_req_product);
		spnModel = (Spinner) findViewById(R.id.spinner_req_model);
		spnPurchase = (Spinner) findViewById(R.id.spinner_req_purchasetimeline);
		txtComments = (EditText) findViewById(R.id.req_machine_etxt_comments);
		spnLeadCategory = (Spinner) findViewById(R.id.spinner_lead_category);

		// The empty filter column and 0 load every product; the placeholder is inserted at index 0
		// so the spinner opens on "Select" and its id -1 marks "nothing chosen".
		productModels = databaseOprations.getEquipments("Product",
				"ProductID", "Product", "", 0);
		EquipmentsModel selectProduct = new EquipmentsModel();
		selectProduct.setId(-1);
		selectProduct.settitle("Select");
		productModels.add(0, selectProduct);
		// The adapter wraps productModels itself, so a spinner position is also an index into that
		// list; the handler keeps this true by replacing list and adapter together.
		ArrayAdapter<EquipmentsModel> adapter = new ArrayAdapter<EquipmentsModel>(
				context, android.R.layout.simple_spinner_item, productModels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnProduct.setAdapter(adapter);
		spnProduct
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Fires for the initial selection too, so the placeholder at position 0 loads
					// models with ProductID -1; each call replaces the model adapter, which drops
					// any model chosen before.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Load the models of the selected product
						equModels = databaseOprations.getEquipments("Model",
								"ModelID", "Model", "ProductID",
								productModels.get(position).getId());
						EquipmentsModel equModel = new EquipmentsModel();
						equModel.setId(-1);
						equModel.settitle("Select");
						equModels.add(0, equModel);

						ArrayAdapter<EquipmentsModel> adapter = new ArrayAdapter<EquipmentsModel>(
								context, android.R.layout.simple_spinner_item,
								equModels);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spnModel.setAdapter(adapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Same placeholder pattern as products; the handler later checks for id -1 to tell whether
		// the user has picked a real timeline.
		purchaseTimelineModels = databaseOprations.getKeyValueDataModel(
				"PurchaseTimeline", "PurchaseTimelineID", "Title");
		KeyValueDataModel selectPurchaseTimeline = new KeyValueDataModel();
		selectPurchaseTimeline.setId(-1);
		selectPurchaseTimeline.settitle("Select");
		purchaseTimelineModels.add(0, selectPurchaseTimeline);
		ArrayAdapter<KeyValueDataModel> purchaseAdapter = new ArrayAdapter<KeyValueDataModel>(
				context, android.R.layout.simple_spinner_item,
				purchaseTimelineModels);
		purchaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPurchase.setAdapter(purchaseAdapter);

		// Lead categories use the same -1 placeholder, which the handler relies on before
		// rebuilding this spinner.
		leadCategoryModels = databaseOprations.getKeyValueDataModel(
				"LeadCategory", "LeadCategoryID", "LeadCategory");
		KeyValueDataModel selectLeadCategory = new KeyValueDataModel();
		selectLeadCategory.setId(-1);
		selectLeadCategory.settitle("Select");
		leadCategoryModels.add(0, selectLeadCategory);
		ArrayAdapter<KeyValueDataModel> leadCategoryadapter = new ArrayAdapter<KeyValueDataModel>(
				context, android.R.layout.simple_spinner_item,
				leadCategoryModels);
		leadCategoryadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLeadCategory.setAdapter(leadCategoryadapter);

		btnAddMac = (Button) findViewById(R.id.btn_req_add_mac);

		btnAddMac.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				
			}
		});

		// Sends the newest date held locally for equipment as DateToken, or an empty string when
		// none is stored.
		String latestDate = databaseOprations.GetEquipmentLatesDate();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (latestDate != null && !latestDate.equalsIgnoreCase("")) {
			nameValuePairs.add(new BasicNameValuePair("DateToken", latestDate));
		} else {
			nameValuePairs.add(new BasicNameValuePair("DateToken", ""));
		}
		// Every load below gets a Messenger over the same handler; replies are told apart by
		// message.arg2, which carries the load type.
		new GetDataset(context).loadData(GetDataset.LOAD_EQUIPMENTS,
				nameValuePairs, new Messenger(handler));

		// load purchase timeline
		String latestDatePurchase = databaseOprations
				.GetLatesDate("PurchaseTimeline");
		List<NameValuePair> nameValuePairsPurchase = new ArrayList<NameValuePair>();
		if (latestDatePurchase != null && !latestDatePurchase.equalsIgnoreCase("")) {
			nameValuePairsPurchase.add(new BasicNameValuePair("DateToken",
					latestDatePurchase));
		} else {
			nameValuePairsPurchase.add(new BasicNameValuePair("DateToken", ""));
		}
		new GetDataset(context).loadData(GetDataset.LOAD_PURCHASE_TIMELINE,
				nameValuePairsPurchase, new Messenger(handler));

		// load lead categories
		List<NameValuePair> nameValuePairsCategory = new ArrayList<NameValuePair>();
		// Unlike the other loads, the stored date is passed as returned, without the empty-string
		// fallback.
		nameValuePairsCategory.add(new BasicNameValuePair("DateToken",
				databaseOprations.GetLatesDate("LeadCategory")));
		new GetDataset(context).loadData(GetDataset.LOAD_LEAD_CATEGORY,
				nameValuePairsCategory, new Messenger(handler));

		// Load States
		String latestStateDate = databaseOprations.GetStateLatesDate();
		List<NameValuePair> stateNameValuePairs = new ArrayList<NameValuePair>();
		
		if (latestStateDate != null && !latestStateDate.equalsIgnoreCase("")) {
			stateNameValuePairs.add(new BasicNameValuePair("DateToken",
					latestStateDate));
		} else {
			stateNameValuePairs.add(new BasicNameValuePair("DateToken", ""));
		}
		new GetDataset(context).loadData(GetDataset.LOAD_STATES,
				stateNameValuePairs, new Messenger(handler));

	}

	/**
	 * Scans the adapter's items and selects the first whose state ID equals 95; nothing changes
	 * when the spinner has no adapter or no item matches. Every item is cast to StateModel, so the
	 * adapter must hold only those.
	 */
	private void selectCountry(Spinner sp) {
		if (sp.getAdapter() != null) {
			for (int i = 0; i < sp.getAdapter().getCount(); i++) {
				if (((StateModel) sp.getAdapter().getItem(i)).getStateID() == 95) {
					sp.setSelection(i);
					break;// terminate loop
				}
			}
		}
	}

	/**
	 * Receives the results of the four loads started in onCreate. Only messages whose arg1 is
	 * RawData.SUCCESS are acted on; any other result is ignored. Each SQL string runs in its own
	 * try block, so one failing statement does not stop the others, and failures are silently
	 * dropped.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (message.arg1 == RawData.SUCCESS
					&& message.arg2 == GetDataset.LOAD_EQUIPMENTS) {

				// The equipment load leaves four SQL strings in RawData: product, category,
				// division and model.
				String categoryqueryString = RawData.getCategoryQueryString();
				String queryDivisionString = RawData.getQueryDivisionString();
				String queryProductString = RawData.getQueryProductString();
				String queryModelString = RawData.getQueryModelString();

				if (!queryProductString.equalsIgnoreCase("")
						&& queryProductString != null) {
					try {
						// Runs before the category branch below, so rows this inserts are already
						// present when that branch reloads the Product table.
						databaseOprations.executeQuery(queryProductString);
					} catch (Exception c) {

					}
				}

				if (!categoryqueryString.equalsIgnoreCase("")
						&& categoryqueryString != null) {
					try {
						databaseOprations.executeQuery(categoryqueryString);
						// Reload Category after database insert
						productModels = databaseOprations.getEquipments(
								"Product", "ProductID", "Product", "", 0);
						EquipmentsModel selectProduct = new EquipmentsModel();
						selectProduct.setId(-1);
						selectProduct.settitle("Select");
						productModels.add(0, selectProduct);
						ArrayAdapter<EquipmentsModel> adapter = new ArrayAdapter<EquipmentsModel>(
								context, android.R.layout.simple_spinner_item,
								productModels);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spnProduct.setAdapter(adapter);
					} catch (Exception c) {

					}
				}

				if (!queryDivisionString.equalsIgnoreCase("")
						&& queryDivisionString != null) {
					try {
						databaseOprations.executeQuery(queryDivisionString);
					} catch (Exception c) {

					}
				}

				if (!queryModelString.equalsIgnoreCase("")
						&& queryModelString != null) {
					try {
						databaseOprations.executeQuery(queryModelString);
					} catch (Exception c) {

					}
				}

			}

			else if (message.arg1 == RawData.SUCCESS
					&& message.arg2 == GetDataset.LOAD_PURCHASE_TIMELINE) {
				String queryPurchaseString = RawData.getQueryPurchaseTimStr();
				if (!queryPurchaseString.equalsIgnoreCase("")
						&& queryPurchaseString != null) {
					try {
						databaseOprations.executeQuery(queryPurchaseString);
						// Reload purchase timelines after database insert
						KeyValueDataModel selectedVal = (KeyValueDataModel) spnPurchase
								.getSelectedItem();
						if (selectedVal.getId() == -1) {
							purchaseTimelineModels = databaseOprations
									.getKeyValueDataModel("PurchaseTimeline",
											"PurchaseTimelineID", "Title");
							KeyValueDataModel keyValuePurchase = new KeyValueDataModel();
							keyValuePurchase.setId(-1);
							keyValuePurchase.settitle("Select");
							purchaseTimelineModels.add(0, keyValuePurchase);
							ArrayAdapter<KeyValueDataModel> purchaseAdapter = new ArrayAdapter<KeyValueDataModel>(
									context,
									android.R.layout.simple_spinner_item,
									purchaseTimelineModels);
							purchaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnPurchase.setAdapter(purchaseAdapter);
						}
					} catch (Exception c) {

					}
				}
			}

			else if (message.arg1 == RawData.SUCCESS
					&& message.arg2 == GetDataset.LOAD_LEAD_CATEGORY) {

				String queryLeadCategoryString = RawData
						.getQueryLeadCategory();
				if (!queryLeadCategoryString.equalsIgnoreCase("")
						&& queryLeadCategoryString != null) {
					try {
						databaseOprations
								.executeQuery(queryLeadCategoryString);

						// Same guard as for purchase timelines: a real category choice is kept,
						// and only a spinner still on "Select" is refilled.
						KeyValueDataModel selectedItem = (KeyValueDataModel) spnLeadCategory
								.getSelectedItem();
						if (selectedItem.getId() == -1) {
							leadCategoryModels = databaseOprations
									.getKeyValueDataModel("LeadCategory",
											"LeadCategoryID", "LeadCategory");
							KeyValueDataModel selectLeadCategory = new KeyValueDataModel();
							selectLeadCategory.setId(-1);
							selectLeadCategory.settitle("Select");
							leadCategoryModels.add(0, selectLeadCategory);
							ArrayAdapter<KeyValueDataModel> adapter = new ArrayAdapter<KeyValueDataModel>(
									context,
									android.R.layout.simple_spinner_item,
									leadCategoryModels);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnLeadCategory.setAdapter(adapter);
						}
					} catch (Exception c) {

					}
				}
			}

			else if (message.arg1 == RawData.SUCCESS
					&& message.arg2 == GetDataset.LOAD_STATES) {

				// The state load supplies state and country statements plus a list of district
				// statements.
				String queryStateStr = RawData.getQueryStateStr();
				String queryCountryStr = RawData.getQueryCountryStr();
				ArrayList<String> queryDistStr = RawData.getQueryDistStr();

				if (!queryStateStr.equalsIgnoreCase("")
						&& queryStateStr != null) {
					try {
						databaseOprations.executeQuery(queryStateStr);
					} catch (Exception c) {

					}
				}
				if (!queryCountryStr.equalsIgnoreCase("")
						&& queryCountryStr != null) {
					try {
						databaseOprations.executeQuery(queryCountryStr);
					} catch (Exception c) {

					}
				}

				if (queryDistStr != null && queryDistStr.size() > 0) {
					// All district statements share one try block, so the first one that throws
					// skips the rest of the list.
					try {
						for (int i = 0; i < queryDistStr.size(); i++) {
							databaseOprations.executeQuery(queryDistStr.get(i));
						}
					} catch (Exception c) {

					}
				}
			}

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from adding a second "Done" item; id 1 is what
		// onOptionsItemSelected matches.
		menu.clear();
		menu.add(0, 1, 0, "Done").setIcon(R.drawable.ic_action_accept)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen with the slide-out animation and consumes the event.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			return true;
		} else if (item.getItemId() == 1) {
			// Model is checked by its displayed text, so any entry whose toString reads "Select"
			// counts as unselected. Purchase timeline and lead category are not checked here; an
			// untouched placeholder reaches the server as -1.
			if (validate()) {
				String alert = "";
				if (spnModel.getSelectedItem().toString()
						.equalsIgnoreCase("Select")) {
					alert += "Model\n";
				}

				if (!alert.equalsIgnoreCase("")) {
					Toast.makeText(context, "Please select \n" + alert,
							Toast.LENGTH_SHORT).show();
				} else {
					new InsertCustomer().execute();
				}
			}
		}
		// The "Done" branch does not return early, so its result comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks every field without stopping early, so each invalid field shows its error at once;
	 * mobile number, city and comments are not checked.
	 */
	private boolean validate() {
		Validator validator = new Validator();
		boolean result = true;
		String companyname = txtCompName.getText().toString().trim();
		String emailaddress = txtEmail.getText().toString().trim();
		String contactperson = txtContactPer.getText().toString().trim();
		if (TextUtils.isEmpty(companyname)) {
			txtCompName.setError("Please enter valid Company name");
			result = false;
		}

		if (TextUtils.isEmpty(emailaddress)
				|| !validator.validateEmail(emailaddress)) {
			txtEmail.setError("Please enter valid Email Address");
			result = false;
		}

		if (TextUtils.isEmpty(contactperson)) {
			txtContactPer.setError("Please enter valid Contact person name");
			result = false;
		}
		

		return result;
	}

	/**
	 * First step of the chain: creates the customer record and hands its server ID to
	 * InsertContact.
	 */
	private class InsertCustomer extends AsyncTask<Void, Void, Integer> {

		String CustomerID;
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is stored in the activity's field rather than here, because later tasks
			// in the chain dismiss it. It cannot be cancelled, which blocks input until a step
			// fails or the lead is sent.
			progress = new ProgressDialog(context);
			progress.setTitle(getResources().getString(R.string.progress_dialog_title));
			progress.setCancelable(false);
			progress.setMessage(getResources().getString(R.string.progress_dialog_message));
			progress.show();
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays 0 when any exception occurs (network, stream or JSON). If Status parses but
			// CustomerID is absent, the parsed status is still returned with CustomerID left null.
			int status = 0;
			try {
				ConnectServer connectServer = new ConnectServer(context);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				String urlString = getString(R.string.server_base_url)
						+ getString(R.string.url_InsertCustomer);

				// The server receives only company name, mobile, email and city from the form;
				// every other field is sent as an empty string.
				nameValuePairs.add(new BasicNameValuePair("CreatedBy", ""));

				nameValuePairs.add(new BasicNameValuePair("CompanyName",
						txtCompName.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("MobileNo", txtMobile
						.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("Email", txtEmail
						.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("Address1", ""));
				nameValuePairs.add(new BasicNameValuePair("Address2", ""));

				nameValuePairs.add(new BasicNameValuePair("PinCode", ""));
				nameValuePairs.add(new BasicNameValuePair("DistrictID", ""));
				nameValuePairs.add(new BasicNameValuePair("City", txtCity
						.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("PhoneNo", ""));
				nameValuePairs.add(new BasicNameValuePair("Fax", ""));

				HttpResponse httpResponse = connectServer.getResponse(urlString,
						nameValuePairs);
				response = connectServer.httpResponseToString(httpResponse
						.getEntity().getContent());

				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getInt("Status");
				CustomerID = jsonObject.getString("CustomerID");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// On success the dialog stays up and the contact step starts with the new customer ID;
			// on failure the dialog is closed here because no later step will run.
			if (result == RawData.SUCCESS) {
				
				new InsertContact().execute(CustomerID);
			}
			else{
				progress.dismiss();
				Toast.makeText(
						context,
						"Creating customer failed. Please retry.",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Second step of the chain: creates a contact under the customer ID passed as the first
	 * parameter, then starts SendLeadData.
	 */
	private class InsertContact extends AsyncTask<String, Void, Integer> {

		String response, CustomerID, ContactID;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Same result rule as the customer step: 0 after any exception, otherwise the server's
			// Status, even when ContactID is missing.
			int status = 0;
			try {
				ConnectServer connectServer = new ConnectServer(context);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				String urlString = getString(R.string.server_base_url)
						+ getString(R.string.url_InsertContact);

				CustomerID = params[0];
				nameValuePairs.add(new BasicNameValuePair("CustomerID", CustomerID));
				nameValuePairs.add(new BasicNameValuePair("ContactName",
						txtContactPer.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("MobileNo",
						txtMobile.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("Email", txtEmail
						.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("Address", ""));

				nameValuePairs.add(new BasicNameValuePair("PinCode", ""));
				nameValuePairs.add(new BasicNameValuePair("DistrictID", ""));
				nameValuePairs.add(new BasicNameValuePair("City", txtCity
						.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("PhoneNo", ""));
				nameValuePairs.add(new BasicNameValuePair("Language", ""));
				nameValuePairs.add(new BasicNameValuePair("Designation", ""));
				nameValuePairs.add(new BasicNameValuePair("DepartmentID", ""));
				nameValuePairs.add(new BasicNameValuePair("FOPID", ""));
				

				HttpResponse httpResponse = connectServer.getResponse(urlString,
						nameValuePairs);
				response = connectServer.httpResponseToString(httpResponse
						.getEntity().getContent());

				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getInt("Status");
				ContactID = jsonObject.getString("ContactID");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == RawData.SUCCESS) {
				
				// The order matters: SendLeadData reads the customer ID from params[0] and the
				// contact ID from params[1].
				new SendLeadData().execute(CustomerID,ContactID);
			}
			else{
				progress.dismiss();
				Toast.makeText(
						context,
						"Creating customer failed. Please retry.",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Final step of the chain: posts the lead with the customer and contact IDs, the spinner
	 * choices, the comments and the signed-in user's stored ContactID, which is sent as VLEID.
	 */
	private class SendLeadData extends AsyncTask<String, Void, Integer> {

		String response;
		LMSPreferenceData lmsPreference;
		String VLEID, leadID = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The stored ContactID is read on the UI thread before the background work starts, and
			// doInBackground sends it as VLEID.
			lmsPreference = new LMSPreferenceData(context);
			VLEID = lmsPreference
							.getStoredValue("ContactID");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int status = 0;
			try {
				ConnectServer connectServer = new ConnectServer(context);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				String urlString = getString(R.string.server_base_url)
						+ getString(R.string.CreateVLELead);

				nameValuePairs.add(new BasicNameValuePair("CustomerID", params[0]));
				nameValuePairs.add(new BasicNameValuePair("ContactID", params[1]));
				// IDs are turned into strings by concatenation, so an untouched placeholder is
				// sent as "-1".
				nameValuePairs.add(new BasicNameValuePair(
						"PurchaseTimelineID", ""+((KeyValueDataModel) spnPurchase
								.getSelectedItem()).getId()));
				nameValuePairs.add(new BasicNameValuePair("ModelID", ""+((EquipmentsModel)spnModel.getSelectedItem()).getId()));
				nameValuePairs.add(new BasicNameValuePair("Comments", txtComments
						.getText().toString().trim()));

				nameValuePairs.add(new BasicNameValuePair("LeadCategoryID",
						""+((KeyValueDataModel) spnLeadCategory.getSelectedItem()).getId()));

				nameValuePairs.add(new BasicNameValuePair("VLEID", VLEID));

				HttpResponse httpResponse = connectServer.getResponse(urlString,
						nameValuePairs);
				response = connectServer.httpResponseToString(httpResponse
						.getEntity().getContent());

				// leadID starts as an empty string, so if Status parses but LeadID is missing, the
				// success message shows an empty lead number.
				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getInt("Status");
				leadID = jsonObject.getString("LeadID");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// This is the last step, so the dialog is closed whatever the result.
			progress.dismiss();
			if (result == RawData.SUCCESS) {
				
				// The confirmation cannot be dismissed except with OK, so the user always leaves
				// through the dashboard navigation below.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(
						"Thank you for giving us referral lead no # " + leadID + " We will keep you posted on this referral status.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// Sets the tab index the dashboard reads, then
										// FLAG_ACTIVITY_CLEAR_TOP reuses a LeadDashboardActivity
										// already in the task and closes the activities above it,
										// this screen included.
										RawData.SELECTEDTAB = 1;
										Intent intent = new Intent(context,LeadDashboardActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_in_left,
												R.anim.slide_out_right);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
						
			} else {
				Toast.makeText(
						context,
						"Lead sending failed. Please retry.",
						Toast.LENGTH_LONG).show();
				progress.dismiss();
			}
			// Runs on both success and failure.
			clicked = true;
		}

	}

}
