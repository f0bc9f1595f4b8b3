/*
 * Fills a profile screen's text fields from values kept in LMSPreferenceData, and turns the stored
 * district, department and FOP IDs into display names with DatabaseOprations lookups. onCreate
 * then starts three GetDataset loads (states, departments, FOP), each sent a DateToken taken from
 * the local database and given a Messenger that wraps the one shared handler. For each successful
 * reply, the handler runs the SQL strings that RawData holds for that dataset and re-reads the
 * matching name into its field. The handler uses databaseOprations and pref, so both are set in
 * onCreate before any load starts.
 */
package com.nornevo.vle;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.connection.GetDataset;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.KeyValueDataModel;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.data.StateModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerProfileActivity extends AppCompatActivity {
	
	/**
	 * Set to this activity in onCreate and passed to the preference store, the database helper and
	 * each GetDataset.
	 */
	Context context = null;
	
	EditText txtCAdress,txtCPincode,txtCdist,txtCemail,txtCphoneno
	,txtCmobileno,txtCCity,txtPinCode,txtContactPer,txtCompName,txtDesignation,txtBillAddress,txtAddress2,txtCity,profile_vletype;
	
	EditText txtPhone,txtMobile,txtFax,txtDist,txtLanguage,txtEmail,txtDepartment,txtFop;
	ArrayAdapter<StateModel> stateModelArrayAdapter;
	List<StateModel> stateModels;
	List<StateModel> countryModels;
	
	ProgressDialog progress;
	ArrayAdapter<KeyValueDataModel> fopArrayAdapter,departmentArrayAdapter;
	List<KeyValueDataModel> keyValueDataModelFOP,keyValueDataModelDept;
	
	/**
	 * Shared by onCreate and the handler: onCreate reads names through it, and the handler runs
	 * the loaded queries on it and reads the names again.
	 */
	DatabaseOprations databaseOprations;
	/**
	 * The handler reads the ID keys from here again on each reply, so a name is always matched to
	 * the ID stored at that moment.
	 */
	LMSPreferenceData pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context= this;
		 // The up arrow enabled here comes back as android.R.id.home in onOptionsItemSelected,
		 // which closes the screen.
		 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
		        ActionBar actionBar = getSupportActionBar();
		        actionBar.setDisplayHomeAsUpEnabled(true);
		    }
		setTitle("Profile");
		
		
		// The layout must be set before any findViewById call below, or those calls find no views.
		setContentView(R.layout.profile_customer_activity);

		pref = new LMSPreferenceData(context);
		pref.getStoredValue("DistrictID");
		txtCompName = (EditText)findViewById(R.id.profile_txtCompany);
		profile_vletype = (EditText)findViewById(R.id.profile_vletype);
		txtCompName.setText(pref.getStoredValue("CompanyName"));

		txtEmail = (EditText)findViewById(R.id.profile_txtemail);
		txtEmail.setText(pref.getStoredValue("Email"));

		txtPhone = (EditText)findViewById(R.id.profile_txtphoneno);
		txtPhone.setText(pref.getStoredValue("PhoneNo"));
		txtMobile = (EditText)findViewById(R.id.profile_txtmobileno);
		txtMobile.setText(pref.getStoredValue("MobileNo"));

		txtFax = (EditText)findViewById(R.id.profile_txtfax);
		txtFax.setText(pref.getStoredValue("Fax"));

		txtBillAddress = (EditText)findViewById(R.id.profile_txtbilling_address);
		txtBillAddress.setText(pref.getStoredValue("Address1"));

		txtAddress2 = (EditText)findViewById(R.id.profile_txtbilling_address2);
		txtAddress2.setText(pref.getStoredValue("Address2"));

		txtPinCode = (EditText)findViewById(R.id.profile_txtpincode);
		txtPinCode.setText(pref.getStoredValue("PinCode"));

		txtCity = (EditText)findViewById(R.id.profile_txtcity);
		txtCity.setText(pref.getStoredValue("City"));

		profile_vletype.setText(pref.getStoredValue("VLEUserType"));

		txtContactPer = (EditText)findViewById(R.id.profile_txtcontact_person);
		txtContactPer.setText(pref.getStoredValue("ContactName"));

		txtDesignation = (EditText)findViewById(R.id.profile_txtdesignation);
		txtDesignation.setText(pref.getStoredValue("Designation"));

		txtLanguage = (EditText)findViewById(R.id.profile_txtLanguage);
		txtLanguage.setText(pref.getStoredValue("Language"));

		txtCmobileno = (EditText)findViewById(R.id.profile_txtmobile_contact_person);
		txtCmobileno.setText(pref.getStoredValue("ContactMobileNo"));

		txtCemail = (EditText)findViewById(R.id.profile_txtemail_contact_person);
		txtCemail.setText(pref.getStoredValue("ContactEmail"));

		txtCAdress = (EditText)findViewById(R.id.profile_txtbilling_address_contact_person);


		txtCCity = (EditText)findViewById(R.id.profile_txtcity_contact_person);
		txtCCity.setText(pref.getStoredValue("ContactCity"));

		txtCPincode = (EditText)findViewById(R.id.profile_txtpincode_contact_person);

		txtCphoneno = (EditText)findViewById(R.id.profile_txtphoneno_contact_person);
		txtCphoneno.setText(pref.getStoredValue("ContactPhoneNo"));

		databaseOprations = new DatabaseOprations(context);
		// Each lookup passes a table, the column to show, the key column and the stored key; the
		// contact district uses the same table with ContactDistrictID instead of DistrictID.
		String strDist = databaseOprations.getSelected(
				"DistrictMaster", "District", "DistrictID",
				pref.getStoredValue("DistrictID"));
		
		String strDistCont = databaseOprations.getSelected(
				"DistrictMaster", "District", "DistrictID",
				pref.getStoredValue("ContactDistrictID"));
		
		String strDept = databaseOprations.getSelected(
				"DepartmentMaster", "Department", "DepartmentID",
				pref.getStoredValue("DepartmentID"));
		
		String strFop = databaseOprations.getSelected(
				"FunctionOfPartner", "FOP", "FOPID",
				pref.getStoredValue("FOPID"));
		
		// These names come from whatever the tables hold before the loads below finish; the
		// handler overwrites them once fresh rows arrive.
		txtDist = (EditText)findViewById(R.id.profile_txtdistrict);
		txtDist.setText(strDist.toString());
		
		txtCdist = (EditText)findViewById(R.id.profile_txt_contact_dist);
		txtCdist.setText(strDistCont.toString());
		
		txtDepartment = (EditText)findViewById(R.id.profile_txt_department);
		txtDepartment.setText(strDept.toString());
		
		txtFop = (EditText)findViewById(R.id.profile_txt_fop);
		txtFop.setText(strFop.toString());

		databaseOprations=new DatabaseOprations(context);
		// A null or empty date is sent as an empty DateToken, and any other value is sent
		// unchanged, so the request carries the key in every case.
		String StateDateToken = databaseOprations
				.GetStateLatesDate();
		List<NameValuePair> additionalData = new ArrayList<NameValuePair>();
		if (StateDateToken == null || StateDateToken.equalsIgnoreCase("")) {
			additionalData.add(new BasicNameValuePair("DateToken", ""));
		} else {
			additionalData.add(new BasicNameValuePair("DateToken", StateDateToken));
		}

		// Each load gets its own GetDataset but the same handler; replies are told apart only by
		// arg2.
		GetDataset getDataset = new GetDataset(context);
		getDataset.loadData(GetDataset.LOAD_STATES, additionalData,
				new Messenger(handler));

		// The department token comes from the latest date in DepartmentMaster, with the same
		// empty-string rule as the state token.
		String DeptDateToken = databaseOprations
				.GetLatesDate("DepartmentMaster");
		List<NameValuePair> additionalDeptData = new ArrayList<NameValuePair>();
		if (DeptDateToken == null || DeptDateToken.equalsIgnoreCase("")) {
			additionalDeptData.add(new BasicNameValuePair("DateToken", ""));
		} else {
			additionalDeptData.add(new BasicNameValuePair("DateToken", DeptDateToken));
		}

		GetDataset getDeptDataset = new GetDataset(context);
		getDeptDataset.loadData(GetDataset.LOAD_DEPARTMENT, additionalDeptData,
				new Messenger(handler));
		
		// The FOP token is read from FunctionOfPartner, with the same empty-string rule.
		String FopDateToken = databaseOprations
				.GetLatesDate("FunctionOfPartner");
		List<NameValuePair> additionalFopData = new ArrayList<NameValuePair>();
		if (FopDateToken == null || FopDateToken.equalsIgnoreCase("")) {
			additionalFopData.add(new BasicNameValuePair("DateToken", ""));
		} else {
			additionalFopData.add(new BasicNameValuePair("DateToken", FopDateToken));
		}

		GetDataset getFopDataset = new GetDataset(context);
		getFopDataset.loadData(GetDataset.LOAD_FOP, additionalFopData,
				new Messenger(handler));
	}
	
	/**
	 * Created without a Looper while the activity is being constructed on the main thread, so
	 * handleMessage runs there and can set field text directly.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// A message whose arg1 is not RawData.SUCCESS matches no branch, and the fields keep
			// the names set in onCreate.
			if (message.arg1 == RawData.SUCCESS
					&& message.arg2 == GetDataset.LOAD_STATES) {
				// Statewise Loading......
				String query = RawData.getQueryStateStr();
				// Null or empty query strings are skipped; a failing statement is swallowed so the
				// country and district queries still run.
				if (query != null && !query.equalsIgnoreCase("")) {
					try {
						databaseOprations.executeQuery(query);
					} catch (Exception ex) {

					}
				}
				 // Country queries run only after the state query has been tried, inside the same
				 // state reply.
				 query = RawData.getQueryCountryStr();
				if (query != null && !query.equalsIgnoreCase("")) {
					try {
						databaseOprations.executeQuery(query);
					} catch (Exception ex) {

					}
				}
				// One try encloses the whole loop, so if one district statement fails, the
				// district statements after it are not run.
				ArrayList<String> districtQueries = RawData.getQueryDistStr();
				
				if (districtQueries != null && districtQueries.size() > 0) {
					try {

						for (int i = 0; i < districtQueries.size(); i++) {
							databaseOprations.executeQuery(districtQueries.get(i));

						}
					} catch (Exception ex) {

					}
				}
				// The names are looked up again now that the tables hold the loaded rows.
				txtDist.setText(databaseOprations.getSelected("DistrictMaster", "District", "DistrictID", pref.getStoredValue("DistrictID")));
				txtCdist.setText(databaseOprations.getSelected("DistrictMaster", "District", "DistrictID", pref.getStoredValue("ContactDistrictID")));
			
			 } else if (message.arg1 == RawData.SUCCESS && message.arg2 == GetDataset.LOAD_DEPARTMENT) {
				 // Department Loading......
					String query = RawData.getQueryDepartments();
					
					// Same guard as the state query: a null or empty string runs nothing, and a
					// failure still lets the name be refreshed below.
					if (query != null && !query.equalsIgnoreCase("")) {
				try {
							
					databaseOprations.executeQuery(query);
										} catch (Exception ex) {

					}
				}
					// Re-read after the insert so a department ID that was missing from the table
					// now shows its name.
					txtDepartment.setText(databaseOprations.getSelected("DepartmentMaster", "Department", "DepartmentID", pref.getStoredValue("DepartmentID")));

				} else if (message.arg1 == RawData.SUCCESS && message.arg2 == GetDataset.LOAD_FOP) {
					// FOP Loading......
					String query = RawData.getQueryFOP();
					
					// Same null or empty guard as the other datasets.
					if (query != null && !query.equalsIgnoreCase("")) {
						try {
									
							databaseOprations.executeQuery(query);
												} catch (Exception ex) {
				
							}
						}
					// Refreshes the FOP name from the table as it stands after the query.
					txtFop.setText(databaseOprations.getSelected("FunctionOfPartner", "FOP", "FOPID", pref.getStoredValue("FOPID")));
				
				}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide animation as the up arrow, so both ways out look the same.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All menu items are removed, so this screen shows no options menu entries.
		menu.clear();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Finishes with the same slide as onBackPressed.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			return true;
		}
		item.getItemId();
		// Every other item is reported as handled by returning true.
		return true;
	}
}
