/*
 * Collects a spare-part request and sends it to the server: the user picks a product and then a
 * model from locally stored equipment lists, fills in part number, description and comments, and
 * may attach up to two photos. On creation the screen shows stored customer and contact details,
 * fills the product spinner from the database and asks GetDataset for equipment updates, which the
 * handler stores before rebuilding the products. The Done menu item validates the form and runs
 * SendLeadData; when that succeeds, each photo is uploaded by its own SendPhoto task under the
 * returned request ID, and shared counters decide when to show the final message. The static
 * clicked flag stops a second submission while one is running.
 */
package com.nornevo.vle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.connection.GetDataset;
import com.nornevo.vle.data.DataUtil;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.EquipmentsModel;
import com.nornevo.vle.data.LMSPreferenceData;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.data.StateModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fields here are shared between UI callbacks and the two inner AsyncTask classes; SendLeadData
 * reads the spinner and text fields from its background method.
 */
public class CreatePartRequestActivity extends AppCompatActivity {

	int CustomerID = 0;
	private Context context;

	private Spinner spnProduct, spnModel;
	private EditText txtPartno, txtPartDesc, txtComments;

	/**
	 * productModels and equModels back the product and model spinners; each is rebuilt from the
	 * database with a placeholder of id -1 titled "Select" at index 0.
	 */
	List<EquipmentsModel> productModels, categoryModels, equModels,
			divisionModels;
	DatabaseOprations databaseOprations;
	String fintext;
	List<StateModel> stateModels;
	TextView txtCustomer, txtContact;

	/**
	 * progress covers the request submission in SendLeadData, imgprogress the whole batch of photo
	 * uploads.
	 */
	ProgressDialog progress, imgprogress;
	ProgressBar progressBar;

	/**
	 * Set by createImageFile to the path of the last file it created; UploadImages does nothing
	 * while this is still null.
	 */
	String mCurrentPhotoPath;

	private LinearLayout horizontalLinearLayout;
	private ImageView btnTakePicture;

	/**
	 * Request code given to startActivityForResult in capturePhoto and matched again in
	 * onActivityResult.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 3;
	Bitmap capturedBitmap;
	/**
	 * Static, so it is shared by every instance of this screen; set false when a submission starts
	 * and back to true in SendLeadData.onPostExecute whatever the result, so Done taps in between
	 * are ignored.
	 */
	private static boolean clicked = true;

	// Stores the equipment data loaded from the server and refreshes the product list
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// Acts only on a success message for LOAD_EQUIPMENTS: the division, product and model
		// query strings run in that order, each skipped when null or empty, and each failure is
		// swallowed so the next one still runs.
		public void handleMessage(Message msg) {

			if (msg.arg1 == RawData.SUCCESS) {

				switch (msg.arg2) {
				case GetDataset.LOAD_EQUIPMENTS:
					String strEquipTypesJson							= RawData.getQueryDivisionString();
					String strEquipCategjson			= RawData.getQueryProductString();
					String strEquipJson						= RawData.getQueryModelString();

					if (strEquipTypesJson != null && !strEquipTypesJson.equalsIgnoreCase("")) {
						try {
							databaseOprations.executeQuery(strEquipTypesJson);
						} catch (Exception ex) {
						}
					} 
					
					if (strEquipCategjson != null && !strEquipCategjson.equalsIgnoreCase("")) {
						try {
							databaseOprations.executeQuery(strEquipCategjson);
						} catch (Exception ex) {
						}
					}
					 
					if (strEquipJson != null && !strEquipJson.equalsIgnoreCase("")) {
						try {
							databaseOprations.executeQuery(strEquipJson);
						} catch (Exception ex) {
						}
					} 

					// The products are listed once all the equipment rows are stored
					strEquipTypesJson = RawData.getCategoryQueryString();

					if (strEquipTypesJson != null && !strEquipTypesJson.equalsIgnoreCase("")) {
						try {
							databaseOprations.executeQuery(strEquipTypesJson);
							productModels = databaseOprations.getEquipments(
									"Product", "ProductID", "Product", "", 0);

							// The placeholder keeps index 0 from naming a real product; the same
							// pattern on the model list lets the Done handler reject a request by
							// matching the text "Select".
							EquipmentsModel model = new EquipmentsModel();

							model.setId(-1);
							model.settitle("Select");
							productModels.add(0, model);

							ArrayAdapter<EquipmentsModel> productAdapter = new ArrayAdapter<>(
									context,
									android.R.layout.simple_spinner_item,
									productModels);
							productAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

							spnProduct.setAdapter(productAdapter);

						} catch (Exception ex) {
						}
					}
					break;

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CreatePartRequestActivity.this;

		// Shows the up arrow only above Honeycomb; its android.R.id.home click is handled in
		// onOptionsItemSelected by finishing with the slide animation.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar =												getSupportActionBar();
																						actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Part Request");
		setContentView(R.layout.create_part_request_activity);

		databaseOprations =										new DatabaseOprations(context);

		spnProduct =													(Spinner) findViewById(R.id.spinner_req_product);
		spnModel =														(Spinner) findViewById(R.id.spinner_req_model);
		txtComments =													(EditText) findViewById(R.id.req_machine_etxt_comments);
		txtPartno =														(EditText) findViewById(R.id.req_machine_etxt_part_no);
		txtPartDesc =													(EditText) findViewById(R.id.req_machine_etxt_part_desc);
		txtContact =													(TextView) findViewById(R.id.txt_contact_details);
		txtCustomer =													(TextView) findViewById(R.id.txt_customer_details);

		// The customer block is four lines: company name, email, first address line and the
		// district name looked up in DistrictMaster by the stored DistrictID.
		LMSPreferenceData lmsPreference = 		new LMSPreferenceData(context);
		String strDistName =									databaseOprations.getSelected("DistrictMaster","District", "DistrictID",
																										lmsPreference.getStoredValue("DistrictID"));
		String customerDetails =							lmsPreference.getStoredValue("CompanyName") + "\n" +
																					lmsPreference.getStoredValue("Email") 	+ "\n" +
																					lmsPreference.getStoredValue("Address1") 	+ "\n" +
																					strDistName;
		txtCustomer.setText(																		customerDetails);

		String contactDetails = 					lmsPreference.getStoredValue("ContactName") 			+    "\n" +
																									lmsPreference.getStoredValue("ContactPhoneNo") 	+  "\n" +
																									lmsPreference.getStoredValue("ContactMobileNo") 	+ "\n" +
																									lmsPreference.getStoredValue("ContactEmail");
		txtContact.setText(																			contactDetails);

		// The spinner is filled from the local database at once, so it is usable before the server
		// reply; the handler replaces this adapter later.
		productModels										  		=	databaseOprations.getEquipments("Product", "ProductID", "Product","", 0);
		EquipmentsModel model   		 							= new EquipmentsModel();
		model.setId(-1);
		model.settitle("Select");
		productModels.add(0, model);

		ArrayAdapter<EquipmentsModel> productAdapter 			= new ArrayAdapter<>(
																																	context,
																																	android.R.layout.simple_spinner_item,
																																	productModels);
		productAdapter.setDropDownViewResource(													android.R.layout.simple_spinner_dropdown_item);
		spnProduct.setAdapter(																				productAdapter);
		// Each product choice rebuilds the model list filtered by that product's id; choosing the
		// placeholder passes -1 as the ProductID filter.
		spnProduct.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,	View								selectedItemView,
			int position,																			long id) {

				equModels					 										=	databaseOprations.getEquipments("Model", "ModelID", "Model", "ProductID", productModels.get(position).getId());
				EquipmentsModel model			 						= 								 new EquipmentsModel();
				model.setId(																						-1);
				model.settitle(																					"Select");
				// The model placeholder stays selected until the user picks a real model, and the
				// Done check refuses to send while it is.
				equModels.add(0, model);

				ArrayAdapter<EquipmentsModel> modelAdapter 		= 	new ArrayAdapter<>(	context,
																																	android.R.layout.simple_spinner_item,
																																	equModels);
				modelAdapter.setDropDownViewResource(													android.R.layout.simple_spinner_dropdown_item);
				spnModel.setAdapter(																			modelAdapter);
			}
			@Override
			public void onNothingSelected(															AdapterView<?> arg0) {}
		});

		// The latest locally stored equipment date is sent as DateToken, or an empty value when
		// the database returns none; the reply reaches the handler above through the Messenger.
		String strDateToken                       				=		databaseOprations.GetEquipmentLatesDate();
		List<NameValuePair> params                     =  		new ArrayList<>();
		if (strDateToken != null && !strDateToken.equalsIgnoreCase(""))
			params.add(new BasicNameValuePair("DateToken", 		strDateToken));
		else
			params.add(new BasicNameValuePair("DateToken", 		""));
		GetDataset dataset                       				= 		new GetDataset(context);
		dataset.loadData(GetDataset.LOAD_EQUIPMENTS, params, 					new Messenger(handler));

		horizontalLinearLayout                     		= (LinearLayout) 									findViewById(R.id.horizontalLinearLayout);
		btnTakePicture                             		= (ImageView)  										findViewById(R.id.addPhotos);
		btnTakePicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allows at most two photos: each successful pick adds one Uri, so with two listed
				// the button only shows a toast.
				if(photoUriList.size()<2){
					capturePhoto();
				} else {
					Toast.makeText(context, "Cannot share more than 2 media items.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so that the closing screen uses the same slide
		// animation as the up button.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}


	@Override
	public boolean onCreateOptionsMenu(									Menu															menu) {
		// The single item gets id 1, which is the id onOptionsItemSelected tests for to submit.
		menu.clear();
		MenuItem item=																								menu.add(0, 1, 0, "Done");
		item.setIcon(																									R.drawable.ic_action_accept);
		item.setShowAsAction(																					MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(																menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			this.overridePendingTransition(															R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		} else if (item.getItemId() == 1) {

			// Only the model is required by this check; part data is checked separately below, and
			// only while no submission is running.
			String validate = "";
			if (spnModel.getSelectedItem().toString().equalsIgnoreCase("Select"))
				validate += "Model\n";

			if (!validate.equalsIgnoreCase("")) {
				Toast.makeText(	context,	"Please select \n"+validate,			Toast.LENGTH_SHORT).show();
			} else if(clicked){

				// Either field is enough once trimmed: a part number of "   " with the description
				// "Pump seal" passes, while both blank marks both fields with an error.
				if(!(txtPartno.getText().toString().trim()).equalsIgnoreCase("") || !(txtPartDesc.getText().toString().trim()).equalsIgnoreCase("")) {
					// Cleared before the task starts so another Done tap during the upload falls
					// through without sending twice.
					clicked =																														false;
					new SendLeadData().execute();
				}else {
					txtPartno.setError(																								"Please enter part related information, Part No. or Part Description.");
					txtPartDesc.setError(																							"Please enter part related information, Part No. or Part Description.");
				}
			}
		}
		return super.onOptionsItemSelected(																				item);
	}

	private void capturePhoto() {
		// One explicit capture intent is made per camera activity found, each told to write to the
		// new file; the gallery GET_CONTENT intent is the chooser's base, with the camera intents
		// offered beside it.
		List<Intent> cameraIntents =                  	new ArrayList<>();
		Intent captureIntent =                        	new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		PackageManager packageManager =               	context.getPackageManager();
		List<ResolveInfo> listCam =                   	packageManager.queryIntentActivities(captureIntent, 0);

		File photoFile;
		try {
			// If the file cannot be created, the user sees a toast and no chooser is opened, so
			// lastCaptureRequestUri keeps its old value.
			photoFile =																		createImageFile();
		} catch (IOException ex) {
			ex.printStackTrace();
			Toast.makeText( context, "Cannot capture image, no memory " +
																															"storage detected.",Toast.LENGTH_LONG).show();
			return;
		}
		// Every intent gets this same output Uri, and onActivityResult reads it for camera and
		// gallery results alike.
		lastCaptureRequestUri =                     	Uri.fromFile(photoFile);
		for (ResolveInfo res : listCam) {
			String packageName =                        res.activityInfo.packageName;
			Intent intent =                             new Intent(captureIntent);
			intent.setComponent(new             ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(			packageName);
			intent.putExtra(				MediaStore.EXTRA_OUTPUT, 		lastCaptureRequestUri);
			cameraIntents.add(intent);
		}

		Intent galleryIntent = 		new Intent(					Intent.ACTION_PICK,		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");
		galleryIntent.setAction(	Intent.ACTION_GET_CONTENT);
		galleryIntent.putExtra(		MediaStore.EXTRA_OUTPUT, 		lastCaptureRequestUri);

		Intent chooser = 				Intent.createChooser(		galleryIntent, 				"Select Source");
		chooser.putExtra(				Intent.EXTRA_INITIAL_INTENTS, 										cameraIntents.toArray(new Parcelable[]{}));
		chooser.putExtra(				"crop", 										"true");
		chooser.putExtra(				MediaStore.EXTRA_OUTPUT, 		lastCaptureRequestUri);
		startActivityForResult(chooser,	REQUEST_IMAGE_CAPTURE);
	}

	private File createImageFile() throws IOException {
		// The name starts with a prefix of the form JPEG_yyyyMMdd_HHmmss_; createTempFile adds its
		// own characters and the .jpg suffix, so two photos in the same second still get distinct
		// files.
		String timeStamp = 					new SimpleDateFormat("yyyyMMdd_HHmmss")
																																													.format(new Date());
		String imageFileName =			"JPEG_" + timeStamp +		"_";
		String galleryPath =				Environment.getExternalStoragePublicDirectory(
		Environment.DIRECTORY_PICTURES)							+ File.separator+"LMS";
		File storageDir =						new File(galleryPath);
		// The mkdirs result is not checked; if the folder is missing, createTempFile throws the
		// IOException that capturePhoto reports.
		storageDir.mkdirs();
		File image =								File.createTempFile(imageFileName, 		".jpg", 			storageDir);
		mCurrentPhotoPath =  		image.getAbsolutePath();

		return image;
	}

	Uri lastCaptureRequestUri = 											null;
	List<Uri> photoUriList = 													new ArrayList<>();

	@Override
	protected void onActivityResult(int requestCode,					int resultCode,								Intent data) {
		super.onActivityResult(				requestCode, 						resultCode, 									data);

		// A null data Intent is treated as a camera result written to lastCaptureRequestUri;
		// otherwise the picked gallery item is resolved to a path. Both branches pass that path
		// and lastCaptureRequestUri's file path to scaleDownImage and list lastCaptureRequestUri,
		// so previews and uploads read the file made by createImageFile.
		if (requestCode == REQUEST_IMAGE_CAPTURE
		&& resultCode == 							RESULT_OK) {
			if (data == null) {
				try {
					String realPath = DataUtil.getRealPathFromURI(context, lastCaptureRequestUri);
					DataUtil.scaleDownImage(realPath,lastCaptureRequestUri.getPath());
					photoUriList.add(lastCaptureRequestUri);
					refreshHorizontalView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Log.i(					"LMS",												"Image picked from camera");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					Log.i(					"LMS", 												"Image picked from gallery");
					Uri selectedImageUri = 	data.getData();
					try {
						String realPath = DataUtil.getRealPathFromURI(context, selectedImageUri);
						DataUtil.scaleDownImage(realPath,lastCaptureRequestUri.getPath());
						photoUriList.add(lastCaptureRequestUri);
						refreshHorizontalView();
					} catch (FileNotFoundException ex) {
						Toast.makeText(	context,						"Selected file not found.", 	Toast.LENGTH_SHORT).show();
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Rebuilds the whole thumbnail strip from photoUriList, one inflated view per Uri, so it must
	 * run after every change to the list.
	 */
	private void refreshHorizontalView() {
		LayoutInflater li = 																(LayoutInflater)	context.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
		try {
			horizontalLinearLayout.													removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (photoUriList == null) {
			photoUriList = 																new ArrayList<>();
		}

		for (int         i = 0; i < photoUriList.size(); i++) {
			ViewGroup  parent =                             (ViewGroup) 		li.inflate(R.layout.image_list_view,  			null);
			ImageView    img =                             (ImageView) 		parent.findViewById(R.id.imageView);
			ImageButton btn =                              (ImageButton) 	parent.findViewById(R.id.deleteImageButton);
			try {
				img.setImageBitmap( 																								BitmapFactory.decodeFile(
																																													photoUriList.get(i).getPath()));
				// The Uri is stored as the tag of both the view and its delete button; the delete
				// dialog later removes the list entry through this tag.
				parent.setTag(																		photoUriList.get(i));
				btn.setTag(																			photoUriList.get(i));
			} catch (Exception ex) {
				ex.printStackTrace();
				// An entry whose thumbnail cannot be built is dropped from the list, so it is
				// neither shown nor uploaded.
				photoUriList.remove(i);
				continue;
			}
			horizontalLinearLayout.addView(														parent);
			parent.setLongClickable(																						true);
			final int position =                          i;
			// A long press asks for confirmation; Yes removes the Uri held in the view's tag from
			// the list and the view from the strip, without rebuilding the other thumbnails.
			parent.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean 																							onLongClick(final View  v) {
					AlertDialog.Builder alertDialog=new AlertDialog.Builder(context);
					alertDialog
							.setMessage(																				"Are you want to delete the Image.").setCancelable(false)
							.setNegativeButton(																	"No",  null)
							.setPositiveButton(																	"Yes",
									new 														DialogInterface.OnClickListener() {
										@Override
										public void 											onClick(DialogInterface dialog,	int which) {
											if (photoUriList.size()>0) {
												if (position <=											photoUriList.size()) {
													photoUriList.															remove(v.getTag());
													horizontalLinearLayout.													removeView(v);
												}
											}
										}
									});
					alertDialog.show();
					return false;
				}
			});
		}
	}
	/**
	 * Resets the shared counter and failure flag before starting one SendPhoto per listed Uri,
	 * each given the file path and the request ID returned by the server.
	 */
	public void UploadImages(String REQID) throws FileNotFoundException {
		if (mCurrentPhotoPath != null) {
			// One dialog for all the photos; the last upload to finish closes it
			imgprogress = 										new ProgressDialog(context);
			imgprogress.setTitle(									"Sending Photo");
			imgprogress.setCancelable(																false);
			imgprogress.setMessage(									getResources().getString(
																																R.string.progress_dialog_message));
			imgprogress.show();
			publishedCount = 0;
			photoFailed = false;
			for(int i=0;i<photoUriList.size();i++){
				SendPhoto sendPhoto =							new SendPhoto();
				sendPhoto.execute(										photoUriList.get(i).getPath(), REQID);
			}
		}
	}

	/**
	 * The dialog cannot be cancelled; OK opens the dashboard with FLAG_ACTIVITY_CLEAR_TOP, so if
	 * the dashboard is already in the task, the activities above it, this screen included, are
	 * closed.
	 */
	void RequestMessage(String REQID){
		AlertDialog.Builder alertDialog = 										new AlertDialog.Builder(context);
		alertDialog.setMessage(														"Spare Part Request ID : "+REQID+ ", Sent Successfully.")
				.setCancelable(																		false)
				.setPositiveButton(																"OK",
						new																				DialogInterface.OnClickListener() {
							@Override
							public void 															onClick(
							DialogInterface dialog,									int which) {

								Intent dashboardIntent = 											new Intent(context, LeadDashboardActivity.class);
								dashboardIntent.addFlags(													Intent.FLAG_ACTIVITY_CLEAR_TOP);
								CreatePartRequestActivity.this.startActivity(			dashboardIntent);
								CreatePartRequestActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

							}
						});
		alertDialog.show();
	}

	/**
	 * publishedCount counts finished SendPhoto tasks whether or not they succeeded, and
	 * photoFailed is set once any of them reports a status other than SUCCESS; together they
	 * decide when the batch is over and which message follows.
	 */
	int publishedCount = 0;
	boolean photoFailed;

	/**
	 * Uploads one photo for an existing request; params[0] is the image file path and params[1]
	 * the spare part request ID.
	 */
	private class SendPhoto extends AsyncTask<String, Void, Integer> {
		String response;
		String REQID="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Any exception while decoding, sending or parsing leaves Status at its initial 0, and
			// REQID stays empty because it is set only after the reply is parsed.
			int Status = 0;

			try {
				ConnectServer connect = 				new ConnectServer(context);
				List<NameValuePair> nameValuePair =	new ArrayList<>();
				String url = 												getString(R.string.server_base_url) + getString(R.string.url_UploadSparePartPhoto);
				nameValuePair.add(new 					BasicNameValuePair("SparePartReqID", 						params[1]));
				// The file is decoded to a full Bitmap here and handed to sendDataMultipart
				// together with the SparePartReqID field.
				Bitmap bitmap =													BitmapFactory.decodeFile(					params[0]);
				HttpResponse 				httpResponse =		connect.sendDataMultipart(url,  										nameValuePair, 	bitmap);
				InputStream inputStream = 							httpResponse.getEntity().getContent();
				response =																			connect.httpResponseToString(inputStream);
				JSONObject jObject = 										new JSONObject(response);
				Status = 														jObject.getInt("Status");
				REQID=									  		 		params[1];
			} catch (Exception e) {
				e.printStackTrace();
			}

			return Status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(														result);
			publishedCount++;
			photoFailed |= result != RawData.SUCCESS;
			Log.i("count",							publishedCount+"");
			if(publishedCount ==				photoUriList.size()) {
				imgprogress.dismiss();
				if(photoFailed)
					Toast.makeText(			context,"Sending failed. Please retry.",Toast.LENGTH_LONG).show();
				else
					RequestMessage(								REQID);
			}
		}
	}


	/**
	 * Posts the request form and reads back the new request ID; its result decides whether photos
	 * are uploaded, the confirmation is shown at once, or a failure toast appears.
	 */
	private class SendLeadData extends AsyncTask<Void, Void, Integer> {
		String response;
		String REQID="";
		LMSPreferenceData 																lmsPreference;
		String CustomerID, 																ContactID;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled and stays up until onPostExecute, which keeps the
			// form from being edited while doInBackground reads it.
			progress = 																				new ProgressDialog(
																														context);

			progress.setTitle(																		getResources().getString(
																														R.string.progress_dialog_title));
			progress.setCancelable(																false);
			progress.setMessage(																	getResources().getString(
																														R.string.progress_dialog_message));
			progress.show();

			lmsPreference = 																		new LMSPreferenceData(
																														context);

			// The stored customer and contact IDs are read on the UI thread before the background
			// work starts; they shadow the activity's int CustomerID field.
			CustomerID = 																			lmsPreference.getStoredValue("CustomerID");
			ContactID = 																			lmsPreference.getStoredValue("ContactID");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int Status = 																			0;

			try {
				ConnectServer connect = 													new ConnectServer(
																														context);

				List<NameValuePair> nameValuePair = 									new ArrayList();
				String url = 																					getString(R.string.server_base_url) + getString(R.string.url_CreateSparePartReq);
				nameValuePair.add(new 															BasicNameValuePair("CustomerID",
																														CustomerID));

				nameValuePair.add(new 															BasicNameValuePair("ContactID",
																														ContactID));

				// The model ID is the id of the selected spinner item; the Done check has already
				// refused the placeholder, so it names a real model.
				nameValuePair.add(new 															BasicNameValuePair("ModelID",
																														"" + ((EquipmentsModel)spnModel.getSelectedItem()).getId()));

				nameValuePair.add(new 															BasicNameValuePair("Comments",
																														txtComments.getText().toString().trim()));

				nameValuePair.add(new 															BasicNameValuePair("PartNo",
																														txtPartno.getText().toString().trim()));

				nameValuePair.add(new 															BasicNameValuePair("PartDesc",
																														txtPartDesc.getText().toString().trim()));

				// UserID is always sent as an empty value.
				nameValuePair.add(new 															BasicNameValuePair("UserID",
																														""));

				HttpResponse httpResponse = 							connect.getResponse(
																														url, nameValuePair);

				InputStream inputStream = 												httpResponse.getEntity()
																														.getContent();

				response = 																				connect.httpResponseToString(
																														inputStream);

				JSONObject jObject = 													new JSONObject(
																														response);

				Status = 																			jObject.getInt("Status");

				// The request ID comes from the reply, and photo uploads and the confirmation
				// message are both keyed to it.
				REQID=									  		 							jObject.getString("SparePartReqID");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return Status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(											result);
			progress.dismiss();
			// With photos attached, UploadImages shows its own dialog and the final message;
			// without photos the confirmation appears at once.
			if(result==RawData.SUCCESS) {
				try {
					if(photoUriList.size()>0)
						UploadImages(							REQID);
					else
						RequestMessage(						REQID);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			else {
				Toast.makeText(			context,"Sending failed. Please retry.",Toast.LENGTH_LONG).show();
			}
			// Reset after both success and failure so that Done can be used again for a retry.
			clicked =														true;
		}
	}

}
