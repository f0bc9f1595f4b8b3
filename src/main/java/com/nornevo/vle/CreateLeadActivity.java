/*
 * Builds the lead-creation screen. It shows the customer and contact held in RawData, fills
 * pickers for category, product, model, lead type, purchase timeline, campaign and lead source,
 * and posts the chosen values to the server. Several spinners start from the local database with a
 * "Select" entry of id -1; GetDataset then fetches newer rows, and the handler runs the returned
 * queries and refills a spinner still on that placeholder. The server-driven spinners are filled
 * by Volley parsers that build paired id and name lists. Picking a category, product or lead type
 * starts the next request, and Done validates the form before SendLeadData submits it.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.connection.GetDataset;
import com.nornevo.vle.data.ContactDataModel;
import com.nornevo.vle.data.CustomerDataModel;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.EquipmentsModel;
import com.nornevo.vle.data.KeyValueDataModel;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.Lead;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.data.StateModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the state lives in package-private fields shared by the selection listeners, the Volley
 * parsers and SendLeadData. The order in which those callbacks fire decides which ids are in place
 * when a request is built or the lead is sent.
 */
public class CreateLeadActivity extends AppCompatActivity {
	private Context context;
	/**
	 * Receives the replies from each GetDataset.loadData call through a Messenger: arg1 carries
	 * the outcome and arg2 the dataset that was requested. Only a SUCCESS reply for one of the
	 * listed datasets does anything, and any other reply is ignored. Built with no Looper
	 * argument, it binds to the looper of the thread that creates the activity, so these branches
	 * run on the main thread, where spinners may be changed.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == RawData.SUCCESS
					&& msg.arg2 == GetDataset.LOAD_EQUIPMENTS) {
				// RawData returns the SQL built from the server reply; an empty string means there
				// is nothing to apply for that table.
				String qCategory = RawData.getCategoryQueryString();
				if (!qCategory.equalsIgnoreCase("") && qCategory != null) {
					try {
						databaseOprations.executeQuery(qCategory);
						// The spinner is rebuilt only while it still shows the placeholder (id
						// -1), so a choice the user has already made is not reset when fresh rows
						// arrive.
						if (((EquipmentsModel) spnCategory.getSelectedItem()).getId() == -1) {
							categoryModels = databaseOprations.getEquipments(
									"Category", "CategoryID", "Category", "", 0);
							EquipmentsModel model = new EquipmentsModel();
							model.setId(-1);
							model.settitle("Select");
							// Inserting the placeholder at index 0 keeps position 0 as the
							// "Select" entry, and its id -1 is the value the check above tests
							// for.
							categoryModels.add(0, model);
							ArrayAdapter<EquipmentsModel> categoryAdapter = new ArrayAdapter<EquipmentsModel>(
									context,
									android.R.layout.simple_spinner_item,
									categoryModels);
							categoryAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnCategory.setAdapter(categoryAdapter);
						}
					} catch (Exception ex) {
					}
				}
				// The same equipments reply also carries division, product and model queries.
				// These are only written to the database and refresh no spinner. Each runs in its
				// own try block, so a failing statement does not stop the ones after it.
				String qDivision = RawData.getQueryDivisionString();
				String qProduct = RawData.getQueryProductString();
				String qModel = RawData.getQueryModelString();
				if (!qDivision.equalsIgnoreCase("") && qDivision != null) {
					try {
						databaseOprations.executeQuery(qDivision);
					} catch (Exception ex) {
					}
				}
				if (!qProduct.equalsIgnoreCase("") && qProduct != null) {
					try {
						databaseOprations.executeQuery(qProduct);
					} catch (Exception ex) {
					}
				}
				if (!qModel.equalsIgnoreCase("") && qModel != null) {
					try {
						databaseOprations.executeQuery(qModel);
					} catch (Exception ex) {
					}
				}
			} else if (msg.arg1 == RawData.SUCCESS
					&& msg.arg2 == GetDataset.LOAD_PURCHASE_TIMELINE) {
				// Purchase timeline reply: the rows are written, then spnPurchase is refilled from
				// the PurchaseTimeline table if its selection is still the placeholder.
				String qPurchaseTimeline = RawData.getQueryPurchaseTimStr();
				if (!qPurchaseTimeline.equalsIgnoreCase("")
						&& qPurchaseTimeline != null) {
					try {
						databaseOprations.executeQuery(qPurchaseTimeline);
						if (((KeyValueDataModel) spnPurchase.getSelectedItem()).getId() == -1) {
							purchaseTimelineModels = databaseOprations
									.getKeyValueDataModel("PurchaseTimeline",
											"PurchaseTimelineID", "Title");
							KeyValueDataModel model = new KeyValueDataModel();
							model.setId(-1);
							model.settitle("Select");
							purchaseTimelineModels.add(0, model);
							ArrayAdapter<KeyValueDataModel> timelineAdapter = new ArrayAdapter<KeyValueDataModel>(
									context,
									android.R.layout.simple_spinner_item,
									purchaseTimelineModels);
							timelineAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnPurchase.setAdapter(timelineAdapter);
						}
					} catch (Exception ex) {
					}
				}
			} else if (msg.arg1 == RawData.SUCCESS
					&& msg.arg2 == GetDataset.LOAD_CAMPAIGN) {
				// Campaign reply, handled the same way against the Campaign table and spnCampaign.
				String qCampaign = RawData.getQueryCampaign();
				if (!qCampaign.equalsIgnoreCase("") && qCampaign != null) {
					try {
						databaseOprations.executeQuery(qCampaign);
						if (((KeyValueDataModel) spnCampaign.getSelectedItem()).getId() == -1) {
							campaignModels = databaseOprations
									.getKeyValueDataModel("Campaign",
											"CampaignID", "Campaign");
							KeyValueDataModel model = new KeyValueDataModel();
							model.setId(-1);
							model.settitle("Select");
							campaignModels.add(0, model);
							ArrayAdapter<KeyValueDataModel> campaignAdapter = new ArrayAdapter<KeyValueDataModel>(
									context,
									android.R.layout.simple_spinner_item,
									campaignModels);
							campaignAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnCampaign.setAdapter(campaignAdapter);
						}
					} catch (Exception ex) {
					}
				}
			} else if (msg.arg1 == RawData.SUCCESS
					&& msg.arg2 == GetDataset.LOAD_LEAD_SOURCE) {
				// Lead source reply, handled the same way against LeadSourceMaster and
				// spnLeadSource.
				String qLeadSource = RawData.getQueryLeadSource();
				if (!qLeadSource.equalsIgnoreCase("") && qLeadSource != null) {
					try {
						databaseOprations.executeQuery(qLeadSource);
						if (((KeyValueDataModel) spnLeadSource.getSelectedItem()).getId() == -1) {
							leadSourceModels = databaseOprations
									.getKeyValueDataModel(
											"LeadSourceMaster", "LeadSourceID",
											"LeadSource");
							KeyValueDataModel model = new KeyValueDataModel();
							model.setId(-1);
							model.settitle("Select");
							leadSourceModels.add(0, model);
							ArrayAdapter<KeyValueDataModel> leadSrcAdapter = new ArrayAdapter<KeyValueDataModel>(
									context,
									android.R.layout.simple_spinner_item,
									leadSourceModels);
							leadSrcAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnLeadSource.setAdapter(leadSrcAdapter);
						}
					} catch (Exception ex) {
					}
				}
			} else if (msg.arg1 == RawData.SUCCESS
					&& msg.arg2 == GetDataset.LOAD_LEAD_TYPE) {
				// Lead type reply: the rows are written to LeadTypeMaster, and leadTypeModels is
				// reloaded from that table with its placeholder.
				String qLeadType = RawData.getQueryLeadType();
				if (!qLeadType.equalsIgnoreCase("") && qLeadType != null) {
					try {
						databaseOprations.executeQuery(qLeadType);
						if (((KeyValueDataModel) spnLeadSource.getSelectedItem()).getId() == -1) {
							leadTypeModels = databaseOprations
									.getKeyValueDataModel("LeadTypeMaster",
											"LeadTypeID", "LeadType");
							KeyValueDataModel model = new KeyValueDataModel();
							model.setId(-1);
							model.settitle("Select");
							leadTypeModels.add(0, model);
							ArrayAdapter<KeyValueDataModel> leadTypeAdapter = new ArrayAdapter<KeyValueDataModel>(
									context,
									android.R.layout.simple_spinner_item,
									leadTypeModels);
							leadTypeAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						}
					} catch (Exception ex) {
					}
				}
			}
		}
	};

	/**
	 * Lists behind the database-driven spinners. Each list built in this class gets a "Select"
	 * entry with id -1 at index 0 before it is wrapped in an ArrayAdapter, so position 0 is the
	 * prompt and not a real row.
	 */
	List<KeyValueDataModel> leadSourceModels;
	List<KeyValueDataModel> leadCategoryModels;
	List<KeyValueDataModel> leadTypeModels;
	List<KeyValueDataModel> purchaseTimelineModels;
	List<KeyValueDataModel> campaignModels;
	List<StateModel> stateModels;
	List<EquipmentsModel> categoryModels;
	List<EquipmentsModel> divisionModels;
	List<EquipmentsModel> productModels;
	List<EquipmentsModel> equModels;

	private Spinner spnLeadCategory;
	private Spinner spnLeadType;
	private Spinner spnCategory;
	private Spinner spnModel;
	private Spinner spnDivision;
	private Spinner spnProduct;
	private Spinner spnLeadSource;
	private Spinner spnPurchase;
	private Spinner spnCampaign;

	/**
	 * Validated in onOptionsItemSelected and sent as the Quantity value of the lead.
	 */
	EditText txtQuantity;
	int CustomerID = 0;

	private Button btnAddMac;

	Button btnCatMachine;
	Button btnOtherMachine;

	DatabaseOprations databaseOprations;
	ContactDataModel contactDataModel;
	CustomerDataModel customerDataModel;

	TextView txtContact;
	TextView txtCustomer;

	private EditText txtComments;

	String fintext;
	String machineProducttext;

	ProgressDialog progress;
	static SimpleDateFormat sdfServer;

	/**
	 * Static, so every instance of this activity shares it. It is set to false when a submit
	 * starts and back to true only in SendLeadData.onPostExecute. This stops a second Done tap
	 * from starting another upload while one is still running.
	 */
	private static boolean clicked = true; // Avoid repetition of click

	/**
	 * Closes the DatabaseOprations opened in onCreate; the null check skips the close if it was
	 * never created.
	 */
	@Override
	public void onDestroy() {
		if (databaseOprations != null) {
			databaseOprations.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;

		// The up arrow is enabled only above Honeycomb; a tap on it reaches onOptionsItemSelected
		// as android.R.id.home.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Create Lead");
		setContentView(R.layout.create_lead_activity);

		// Must exist before any of the lookups below, since they all read the local tables through
		// it.
		databaseOprations = new DatabaseOprations(context);

		spnCategory = (Spinner) findViewById(R.id.spinner_req_category);

		spnDivision = (Spinner) findViewById(R.id.spinner_req_division);
		spnProduct = (Spinner) findViewById(R.id.spinner_req_product);
		spncat = (Spinner) findViewById(R.id.spncategory);

		spnModel = (Spinner) findViewById(R.id.spinner_req_model);
		spnLeadCategory = (Spinner) findViewById(R.id.spinner_lead_category);
		spnCampaign = (Spinner) findViewById(R.id.spinner_campaign);
		spnLeadSource = (Spinner) findViewById(R.id.spinner_lead_source);
		spnLeadType = (Spinner) findViewById(R.id.spinner_lead_type);
		spnPurchase = (Spinner) findViewById(R.id.spinner_req_purchasetimeline);

		txtComments = (EditText) findViewById(R.id.req_machine_etxt_comments);
		txtQuantity = (EditText) findViewById(R.id.lead_txt_quantity);

		txtContact = (TextView) findViewById(R.id.txt_contact_details);
		txtCustomer = (TextView) findViewById(R.id.txt_customer_details);

		// The customer and contact models are read from RawData, and their fields are joined with
		// newlines into the two summary text views.
		customerDataModel = RawData.getCustomerDataModel();
		contactDataModel = RawData.getContactDataModel();
		txtCustomer.setText(customerDataModel.getCompanyName() + "\n"
				+ customerDataModel.getEmail() + "\n"
				+ customerDataModel.getAddress1());
		// The district name is looked up in DistrictMaster by id only when the customer has a
		// non-empty DistrictID; otherwise that line of the contact text is blank.
		String district = "";
		if (customerDataModel.getDistrictID() != null
				&& !customerDataModel.getDistrictID().equalsIgnoreCase("")) {
			district = databaseOprations.getSelected("DistrictMaster",
					"District", "DistrictID", customerDataModel.getDistrictID());
		}
		txtContact.setText(contactDataModel.getContactName() + "\n"
				+ contactDataModel.getEmail() + "\n"
				+ contactDataModel.getMobileNo() + "\n" + district + "\n"
				+ contactDataModel.getAddress());

		// Called with an empty filter column and 0, the same form used below for the full local
		// product list.
		categoryModels = databaseOprations.getEquipments("Category",
				"CategoryID", "Category", "", 0);
		EquipmentsModel cat = new EquipmentsModel();
		cat.setId(-1);
		cat.settitle("Select");
		categoryModels.add(0, cat);
		ArrayAdapter<EquipmentsModel> categoryAdapter = new ArrayAdapter<EquipmentsModel>(
				context, android.R.layout.simple_spinner_item, categoryModels);
		categoryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCategory.setAdapter(categoryAdapter);
		// Leadcat starts the server request that fills spncat. The listener set right after fires
		// once that adapter is set, because a Spinner reports its initial selection.
		Leadcat();

		spncat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {

				// categoryIdAdapter holds ids in the same order as the names shown in spncat, so
				// the selected position maps straight to an id. Example: names [A, B] with ids
				// [12, 40]; picking position 1 stores "40". An id of "0" starts no product
				// request.
				leadcategorystr = categoryIdAdapter.getItem(position);

				if (!leadcategorystr.equals("0")) {
					GetProduct();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Leadtypee fetches the lead types from the server; parseleadtype fills spnLeadType and
		// the parallel id adapter that the listener below reads.
		Leadtypee();

		spnLeadType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {

				// Models depend on both the product and the lead type. So any lead type id other
				// than "0" also refetches the models, using whatever PROID holds at that moment.
				LeadtypeID = leadtypeidadapter.getItem(position);

				if (!LeadtypeID.equals("0")) {
					GetModelfromproduct();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spnProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {

				// Any non-empty product id refetches the model list for that product together with
				// the current LeadtypeID.
				PROID = productadapterid.getItem(position);

				if (!PROID.equals("")) {
					GetModelfromproduct();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spnModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {

				// ModelID is the value SendLeadData submits. It comes from the id adapter built in
				// parsemodel, at the same index as the model number shown.
				ModelID = modeladapterid.getItem(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A division choice reloads productModels from the local Product table, filtered by the
		// chosen division's id, and puts the "Select" entry back at index 0.
		spnDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				productModels = databaseOprations.getEquipments("Product",
						"ProductID", "Product", "DivisionID",
						divisionModels.get(pos).getId());
				EquipmentsModel model = new EquipmentsModel();
				model.setId(-1);
				model.settitle("Select");
				productModels.add(0, model);
				ArrayAdapter<EquipmentsModel> proAdapter = new ArrayAdapter<EquipmentsModel>(
						context, android.R.layout.simple_spinner_item,
						productModels);
				proAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// productModels starts as every row of the local Product table plus the placeholder;
		// spnProduct itself is filled later from the server by parseproduct.
		productModels = databaseOprations.getEquipments("Product", "ProductID",
				"Product", "", 0);
		EquipmentsModel pro = new EquipmentsModel();
		pro.setId(-1);
		pro.settitle("Select");
		productModels.add(0, pro);
		ArrayAdapter<EquipmentsModel> productAdapter = new ArrayAdapter<EquipmentsModel>(
				context, android.R.layout.simple_spinner_item, productModels);
		productAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		purchaseTimelineModels = databaseOprations.getKeyValueDataModel(
				"PurchaseTimeline", "PurchaseTimelineID", "Title");
		KeyValueDataModel model = new KeyValueDataModel();
		model.setId(-1);
		model.settitle("Select");
		purchaseTimelineModels.add(0, model);
		ArrayAdapter<KeyValueDataModel> timelineAdapter = new ArrayAdapter<KeyValueDataModel>(
				context, android.R.layout.simple_spinner_item,
				purchaseTimelineModels);
		timelineAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPurchase.setAdapter(timelineAdapter);

		// The lead category choices are fixed in code rather than read from a table; index 0 is
		// the "Select" prompt.
		String[] leadCategory = { "Select", "CMS(MACHINE)", "PSS(ENGINE)" };
		ArrayAdapter<String> leadCatAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, leadCategory);
		leadCatAdapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spnLeadCategory.setAdapter(leadCatAdapter);

		leadTypeModels = databaseOprations.getKeyValueDataModel(
				"LeadTypeMaster", "LeadTypeID", "LeadType");
		KeyValueDataModel leadTypePlaceholder = new KeyValueDataModel();
		leadTypePlaceholder.setId(-1);
		leadTypePlaceholder.settitle("Select");
		leadTypeModels.add(0, leadTypePlaceholder);
		ArrayAdapter<KeyValueDataModel> leadTypeAdapter = new ArrayAdapter<KeyValueDataModel>(
				context, android.R.layout.simple_spinner_item, leadTypeModels);
		leadTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		btnAddMac = (Button) findViewById(R.id.btn_req_add_mac);

		btnAddMac.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Each master table syncs the same way. The newest stored date for the table goes out as
		// DateToken, or as an empty value when none is stored. The reply returns to handler tagged
		// with the dataset constant passed to loadData.
		String qEquipmentDateToken = databaseOprations
				.GetEquipmentLatesDate();
		List<NameValuePair> dataMaster = new ArrayList<NameValuePair>();
		if (qEquipmentDateToken != null
				&& !qEquipmentDateToken.equalsIgnoreCase("")) {
			dataMaster.add(new BasicNameValuePair("DateToken",
					qEquipmentDateToken));
		} else {
			dataMaster.add(new BasicNameValuePair("DateToken", ""));
		}

		GetDataset getDataset = new GetDataset(context);
		// A fresh GetDataset is created for each load. The equipments load brings category,
		// division, product and model queries in one reply.
		getDataset.loadData(GetDataset.LOAD_EQUIPMENTS, dataMaster,
				new Messenger(handler));

		String qPurchaseTimeline = databaseOprations
				.GetLatesDate("PurchaseTimeline");
		List<NameValuePair> dataPurchaseTimline = new ArrayList<NameValuePair>();
		if (qPurchaseTimeline != null
				&& !qPurchaseTimeline.equalsIgnoreCase("")) {
			dataPurchaseTimline.add(new BasicNameValuePair("DateToken",
					qPurchaseTimeline));
		} else {
			dataPurchaseTimline.add(new BasicNameValuePair("DateToken", ""));
		}

		getDataset = new GetDataset(context);
		getDataset.loadData(GetDataset.LOAD_PURCHASE_TIMELINE,
				dataPurchaseTimline, new Messenger(handler));

		String qLeadType = databaseOprations.GetLatesDate("LeadTypeMaster");
		List<NameValuePair> dataLeadTypes = new ArrayList<NameValuePair>();
		if (qLeadType != null && !qLeadType.equalsIgnoreCase("")) {
			// This request sends the key as dateToken, with a lower-case d, unlike the other
			// loads.
			dataLeadTypes.add(new BasicNameValuePair("dateToken", qLeadType));
		} else {
			dataLeadTypes.add(new BasicNameValuePair("dateToken", ""));
		}

		getDataset = new GetDataset(context);
		getDataset.loadData(GetDataset.LOAD_LEAD_TYPE, dataLeadTypes,
				new Messenger(handler));

		// The campaign spinner is filled from local rows before its sync starts, so it has content
		// at once; the handler refills it only while it is still on the placeholder.
		campaignModels = databaseOprations.getKeyValueDataModel("Campaign",
				"CampaignID", "Campaign");
		KeyValueDataModel campaignPlaceholder = new KeyValueDataModel();
		campaignPlaceholder.setId(-1);
		campaignPlaceholder.settitle("Select");
		campaignModels.add(0, campaignPlaceholder);
		ArrayAdapter<KeyValueDataModel> campaignAdapter = new ArrayAdapter<KeyValueDataModel>(
				context, android.R.layout.simple_spinner_item, campaignModels);
		campaignAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCampaign.setAdapter(campaignAdapter);

		String qCampaign = databaseOprations.GetLatesDate("Campaign");
		List<NameValuePair> dataCampaign = new ArrayList<NameValuePair>();
		if (qCampaign != null && !qCampaign.equalsIgnoreCase("")) {
			dataCampaign.add(new BasicNameValuePair("DateToken", qCampaign));
		} else {
			dataCampaign.add(new BasicNameValuePair("DateToken", ""));
		}

		getDataset = new GetDataset(context);
		getDataset.loadData(GetDataset.LOAD_CAMPAIGN, dataCampaign,
				new Messenger(handler));

		leadSourceModels = databaseOprations.getKeyValueDataModel(
				"LeadSourceMaster", "LeadSourceID", "LeadSource");
		KeyValueDataModel leadSourcePlaceholder = new KeyValueDataModel();
		leadSourcePlaceholder.setId(-1);
		leadSourcePlaceholder.settitle("Select");
		leadSourceModels.add(0, leadSourcePlaceholder);
		ArrayAdapter<KeyValueDataModel> leadSrcAdapter = new ArrayAdapter<KeyValueDataModel>(
				context, android.R.layout.simple_spinner_item, leadSourceModels);
		leadSrcAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLeadSource.setAdapter(leadSrcAdapter);

		String qLeadSource = databaseOprations.GetLatesDate("LeadSourceMaster");
		List<NameValuePair> dataLeadSrc = new ArrayList<NameValuePair>();
		if (qLeadSource != null && !qLeadSource.equalsIgnoreCase("")) {
			dataLeadSrc.add(new BasicNameValuePair("DateToken", qLeadSource));
		} else {
			dataLeadSrc.add(new BasicNameValuePair("DateToken", ""));
		}

		getDataset = new GetDataset(context);
		getDataset.loadData(GetDataset.LOAD_LEAD_SOURCE, dataLeadSrc,
				new Messenger(handler));

		btnCatMachine = (Button) findViewById(R.id.create_cat_machine_btn);
		btnOtherMachine = (Button) findViewById(R.id.create_other_machine_btn);

		// Both buttons open CATMachineActivity with the same push animation. They differ only in
		// the isCatMachine extra, which is true here and false for the other button.
		btnCatMachine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CATMachineActivity.class);
				intent.putExtra("isCatMachine", true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		btnOtherMachine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CATMachineActivity.class);
				intent.putExtra("isCatMachine", false);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Pairs the default back navigation with the slide-out animation that the up arrow also uses.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single Done item uses id 1, the value onOptionsItemSelected tests for.
		// SHOW_AS_ACTION_ALWAYS keeps it in the action bar as an icon.
		menu.clear();
		menu.add(0, 1, 0, "Done")
				.setIcon(R.drawable.ic_action_accept)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		if (item.getItemId() == 1) {
			// errCode collects the names of missing fields, each after a newline. Only the model
			// is checked here, and a null selection (no models loaded yet) counts as "Select".
			String errCode = "";

			String model = spnModel.getSelectedItem() == null ? "Select" : spnModel.getSelectedItem().toString();
			String source = spnLeadSource.getSelectedItem().toString();
			if (model.equalsIgnoreCase("Select")) {
				errCode += "\nModel";
			}

			if (!errCode.equalsIgnoreCase("")) {
				Toast.makeText(context, "Please select " + errCode,
						Toast.LENGTH_SHORT).show();
			} else if (txtQuantity.getText().toString().equalsIgnoreCase("")
					|| txtQuantity.getText().toString().equals("0")
					|| Integer.parseInt(txtQuantity.getText().toString()) > 9) {
				txtQuantity.setError("Please enter valid quantity.");
			} else {
				// The shared clicked flag lets only one SendLeadData run at a time; taps while it
				// is false do nothing.
				if (clicked) {
					clicked = false;
					new SendLeadData().execute();
				}
			}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ids picked in the server-filled spinners, stored as strings from the id adapters. The
	 * request builders and SendLeadData read them later, and each stays null until its spinner
	 * reports a selection.
	 */
	String leadcategorystr, PROID, LeadtypeID, ModelID;
	/**
	 * Paired lists filled by the parse methods: index i of an id list and index i of its name list
	 * come from the same JSON element.
	 */
	List<String> categoryIds = null;
	List<String> categoryNames = null;
	List<String> divisionid = null;
	List<String> divisionname = null;
	List<String> productid = null;
	List<String> productname = null;
	List<String> modelid = null;
	List<String> modelname = null;
	List<String> Leadtypeeid = null;
	List<String> Leadtypename = null;

	// Id adapters run parallel to the name adapters shown in the spinners
	ArrayAdapter<String> categoryIdAdapter;
	ArrayAdapter<String> categoryNameAdapter;
	ArrayAdapter<String> productadapterid;
	ArrayAdapter<String> productadaptername;
	ArrayAdapter<String> modeladapterid;
	ArrayAdapter<String> modeladaptername;
	ArrayAdapter<String> leadtypeidadapter;
	ArrayAdapter<String> leadtypenameadapter;

	Spinner spncat;

	/**
	 * Posts the chosen category id to the product endpoint, and the reply goes to parseproduct.
	 * The product and division lists are replaced before sending, so rows from an earlier category
	 * are dropped. An error reply is ignored and leaves spnProduct showing its previous adapter.
	 */
	public void GetProduct() {
		productid = new ArrayList<String>();
		productname = new ArrayList<String>();
		divisionid = new ArrayList<String>();
		divisionname = new ArrayList<String>();

		final String url = context.getString(R.string.server_base_url)
				+ context.getString(R.string.url_GetProducts);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("droppdwnnnn", response);
						parseproduct(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the POST body, so leadcategorystr is read
				// at send time, not when GetProduct was called.
				Map<String, String> params = new HashMap<String, String>();
				params.put("Key", "YOUR_API_KEY");
				params.put("CategoryID", leadcategorystr);
				params.put("DateToken", "");
				return params;
			}
		};

		// Each call creates its own Volley queue, stopped once its request has finished.
		final RequestQueue requestQueue = Volley.newRequestQueue(this);
		requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
		// DefaultRetryPolicy takes the initial timeout in milliseconds, the retry count (10 here)
		// and the backoff multiplier; Volley's default multiplier is kept.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(6600000,
				10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}

	/**
	 * Appends each ProductList entry's id and name to the paired lists and points spnProduct at
	 * the name adapter. The adapters are rebuilt on every pass, so after the loop they wrap the
	 * full lists. Setting an adapter makes the spinner report position 0, which fires the product
	 * listener and a model request. An empty array leaves spnProduct unchanged, and a malformed
	 * reply only prints a stack trace.
	 */
	public void parseproduct(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("ProductList");

			for (int i = 0; i < jsonArray.length(); i++) {

				String ProductID = jsonArray.getJSONObject(i).getString(
						"ProductID");
				String Product = jsonArray.getJSONObject(i).getString("Product");

				productname.add(Product);
				productid.add(String.valueOf(ProductID));

				productadapterid = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						productid);
				productadaptername = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						productname);

				spnProduct.setAdapter(productadaptername);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the models for the current PROID and LeadtypeID, both read when the body is built.
	 * A new request replaces the model lists, and parsemodel fills them from the reply.
	 */
	public void GetModelfromproduct() {
		modelid = new ArrayList<String>();
		modelname = new ArrayList<String>();
		final String url = context.getString(R.string.server_base_url)
				+ context.getString(R.string.url_GetModelMaster);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("droppdwnnnn", response);
						parsemodel(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Key", "YOUR_API_KEY");
				params.put("ProductID", PROID);
				params.put("DateToken", "");
				params.put("LeadTypeID", LeadtypeID);
				return params;
			}
		};

		final RequestQueue requestQueue = Volley.newRequestQueue(this);
		requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(6600000,
				10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}

	/**
	 * Here the adapters are built once, after the loop. For a reply with two models, modelid gets
	 * both ids and modelname both numbers in the same order, and spnModel shows the numbers. An
	 * empty ModelList gives empty adapters, so spnModel has no selection and Done reports Model as
	 * missing.
	 */
	public void parsemodel(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("ModelList");

			for (int i = 0; i < jsonArray.length(); i++) {

				String ModelID = jsonArray.getJSONObject(i).getString("ModelID");
				String ModelNo = jsonArray.getJSONObject(i).getString("ModelNo");

				modelid.add(ModelID);
				modelname.add(ModelNo);

			}
			modeladapterid = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, modelid);
			modeladaptername = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					modelname);

			spnModel.setAdapter(modeladaptername);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the category list with an empty DateToken. No retry policy is set here, so Volley's
	 * default policy applies.
	 */
	public void Leadcat() {

		categoryIds = new ArrayList<String>();
		categoryNames = new ArrayList<String>();

		final String url = context.getString(R.string.server_base_url)
				+ context.getString(R.string.GetCategoryMaster);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.e("droppdwnnnn", response);
						parseCategories(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Key", "YOUR_API_KEY");
				params.put("DateToken", "");

				return params;
			}
		};

		final RequestQueue requestQueue = Volley.newRequestQueue(this);
		requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

		requestQueue.add(stringRequest);
	}

	/**
	 * Description becomes the name shown in spncat and CategoryID the id at the same index. As in
	 * parseproduct, a new name adapter is set on each pass.
	 */
	public void parseCategories(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("CategoryList");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				categoryNames.add(obj.getString("Description"));
				categoryIds.add(obj.getString("CategoryID"));

				categoryIdAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						categoryIds);
				categoryNameAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						categoryNames);
				spncat.setAdapter(categoryNameAdapter);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches lead types with an empty DateToken; the reply goes to parseleadtype.
	 */
	public void Leadtypee() {

		Leadtypeeid = new ArrayList<String>();
		Leadtypename = new ArrayList<String>();

		final String url = context.getString(R.string.server_base_url)
				+ context.getString(R.string.url_GetLeadTypes);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.e("droppdwnnnn", response);
						parseleadtype(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Key", "YOUR_API_KEY");
				params.put("DateToken", "");
				return params;
			}
		};

		final RequestQueue requestQueue = Volley.newRequestQueue(this);
		requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
		requestQueue.add(stringRequest);
	}

	/**
	 * This reply uses the lower-case keys leadType and leadTypeID. Each entry adds a name and an
	 * id at the same index, and spnLeadType shows the names.
	 */
	public void parseleadtype(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("LeadTypeList");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject obj = jsonArray.getJSONObject(i);
				Leadtypename.add(jsonArray.getJSONObject(i).getString(
						"leadType"));
				Leadtypeeid.add(jsonArray.getJSONObject(i)
						.getString("leadTypeID"));

				leadtypeidadapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						Leadtypeeid);
				leadtypenameadapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_dropdown_item,
						Leadtypename);

				spnLeadType.setAdapter(leadtypenameadapter);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits the lead off the main thread. onPreExecute shows a non-cancelable progress dialog
	 * and copies the form values on the UI thread. doInBackground posts them and parses the reply.
	 * onPostExecute reports the outcome and re-enables Done.
	 */
	private class SendLeadData extends AsyncTask<Void, Void, Integer> {
		List<NameValuePair> nameValuePairs;
		LMSPreferenceData lmsPreferenceData;
		String response;
		String UserID;
		Lead lead = null;
		int leadID = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setTitle(getResources().getString(
					R.string.progress_dialog_title));
			progress.setCancelable(false);
			progress.setMessage(getResources().getString(
					R.string.progress_dialog_message));
			progress.show();

			// Form values are gathered here rather than in doInBackground, because views are read
			// on the main thread.
			lmsPreferenceData = new LMSPreferenceData(context);
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("CategoryID",
					leadcategorystr));
			nameValuePairs.add(new BasicNameValuePair("CustomerVLEID",""+
					customerDataModel.getCustomerID()));
			nameValuePairs.add(new BasicNameValuePair("ContactVLEID",""+
					contactDataModel.getContactID()));
			// The id of the selected timeline is sent. The placeholder sends -1, since only the
			// model and quantity are validated before this runs.
			nameValuePairs.add(new BasicNameValuePair("PurchaseTimelineID",""+
					((KeyValueDataModel) spnPurchase.getSelectedItem()).getId()));
			nameValuePairs.add(new BasicNameValuePair("ModelID", ModelID));
			nameValuePairs.add(new BasicNameValuePair("Comments", txtComments
					.getText().toString().trim()));
			// LeadSourceID is sent as the fixed value 7 rather than being read from spnLeadSource.
			nameValuePairs.add(new BasicNameValuePair("LeadSourceID",
					"7"));
			// VLEID is taken from the preference stored under "ContactID".
			nameValuePairs.add(new BasicNameValuePair("VLEID", lmsPreferenceData
					.getStoredValue("ContactID")));
			nameValuePairs.add(new BasicNameValuePair("LeadTypeID", LeadtypeID));
			nameValuePairs.add(new BasicNameValuePair("Quantity",
					txtQuantity.getText().toString()));

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Status stays FAILED if the request or the parsing throws, so onPostExecute shows the
			// failure.
			int status = RawData.FAILED;
			try {
				ConnectServer server = new ConnectServer(context);
				response = server.httpResponseToString(server.getResponse(
						getString(R.string.server_base_url)
								+ getString(R.string.CreateVLELead),
						nameValuePairs).getEntity().getContent());
				// The log line comes after parsing, so a reply that is not JSON is not logged
				// here; the catch below prints the stack trace instead.
				JSONObject jsonObject = new JSONObject(response);
				Log.i("response", response);
				status = jsonObject.getInt("Status");
				if (status == RawData.SUCCESS) {
					// On SUCCESS the id is read from LeadVLEID. Each element builds a new Lead, so
					// with several entries only the last one is kept for the dialog.
					JSONArray jsonArray = jsonObject
							.getJSONArray("VLEDuplicateLeadDetails");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject objFlow = jsonArray.getJSONObject(i);
							String CompanyName = objFlow
									.getString("CompanyName");
							String Email = objFlow.getString("Email");
							String MobileNo = objFlow.getString("MobileNo");
							int leadID = objFlow.getInt("LeadVLEID");
							String modelNo = objFlow.getString("ModelNo");
							int modelId = objFlow.getInt("ModelID");
							lead = new Lead();
							lead.setCompanyName(CompanyName);
							lead.setEmail(Email);
							lead.setMobileNo(MobileNo);
							lead.setLeadID(leadID);
							lead.setModelID(modelId);
							lead.setModelNo(modelNo);

						}
					}
				} else if (status == RawData.FAILED_EXISTING) {
					// On FAILED_EXISTING the same fields are read, but the id key is LeadID; again
					// the last element is the one kept.
					JSONArray jsonArray = jsonObject
							.getJSONArray("VLEDuplicateLeadDetails");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject objFlow = jsonArray.getJSONObject(i);
							String CompanyName = objFlow
									.getString("CompanyName");
							String Email = objFlow.getString("Email");
							String MobileNo = objFlow.getString("MobileNo");
							int leadID = objFlow.getInt("LeadID");
							String modelNo = objFlow.getString("ModelNo");
							int modelId = objFlow.getInt("ModelID");
							lead = new Lead();
							lead.setCompanyName(CompanyName);
							lead.setEmail(Email);
							lead.setMobileNo(MobileNo);
							lead.setLeadID(leadID);
							lead.setModelID(modelId);
							lead.setModelNo(modelNo);

						}
					}
				}

			} catch (Exception e) {
				// Status is assigned before the array is read. A SUCCESS reply whose array fails
				// to parse therefore still returns SUCCESS, with lead left null.
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before any result is shown, on every outcome.
			progress.dismiss();
			// The result is compared against RawData.SUCCESS and RawData.FAILED_EXISTING. A success
			// dialog appears only if a lead was parsed. When the result is FAILED_EXISTING and no
			// lead was parsed, no message is shown at all.
			if (result == RawData.SUCCESS) {
				if (lead != null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage("Lead ID : " + lead.getLeadID()
							+ ", Sent successfully.").setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// OK sets RawData.SELECTEDTAB to 0 and opens
									// LeadDashboardActivity. With FLAG_ACTIVITY_CLEAR_TOP, if the
									// dashboard is already in the task, the activities above it
									// are closed, this one included.
									RawData.SELECTEDTAB = 0;
									Intent intent = new Intent(context,
											LeadDashboardActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_in_left,
											R.anim.slide_out_right);
								}
							}).show();

				}
			} else if (result == RawData.FAILED_EXISTING) {
				if (lead != null) {

					// For example, with LeadID 15, ModelID 3 and ModelNo X1, the toast reads "Lead
					// exists with Id 15 for model 3 | X1".
					Toast.makeText(
							context,
							"Lead exists with Id " + lead.getLeadID()
									+ " for model " + lead.getModelID() + " | "
									+ lead.getModelNo(), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// Any other status reaches this branch, including FAILED when an exception was
				// thrown before Status was read.
				Toast.makeText(context,
						"Lead sending failed. Please retry.", Toast.LENGTH_LONG)
						.show();
			}

			// Reset on every outcome, so Done works again after any reply or failure.
			clicked = true; // Enable function
		}
	}

}
