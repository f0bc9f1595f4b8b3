/*
 * Shows one sales lead in a two-page ViewPager with sliding tabs: a details page and a timeline
 * page. The details page fills its fields from the lead model and from local lookup tables. It
 * also starts three background reference-data loads, and their replies come back to the adapter's
 * handler. The handler runs the SQL strings that RawData holds against the local database and then
 * looks up the purchase-timeline, department and district names again. The timeline page starts an
 * AsyncTask that asks the server for either the regular or the reference-lead timeline, and then
 * shows each section that has data. The static context, RawData's current lead and the view fields
 * set while pages are built are state shared by the adapter, the tasks and the handler, so
 * onCreateView must run before any page is built.
 */
package com.nornevo.vle;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornevo.vle.connection.ConnectServer;
import com.nornevo.vle.connection.GetDataset;
import com.nornevo.vle.data.CustomerLeadModel;
import com.nornevo.vle.data.DatabaseOprations;
import com.nornevo.vle.data.KeyValueDataModel;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.view.SlidingTabLayout;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingTabsLeadDetails extends Fragment {
    static final String LOG_TAG = "SlidingTabsBasicFragment";

    /**
     * Shared by every instance of this fragment. It is read by GetDataset, ConnectServer and the
     * spinner adapter built in the handler. Both newInstance and onCreateView overwrite it.
     */
    static Context context;
    /**
     * Created in onCreateView, and null until then. Both the page-building code and the handler
     * use it to read and write the local lookup tables.
     */
    DatabaseOprations databaseOprations;

    /**
     * Creates the fragment for the lead and tab in RawData, and keeps the given context for later use.
     */
    public static SlidingTabsLeadDetails newInstance(Context context) {
        // The context is kept in a static field, which onCreateView sets again from the fragment's
        // host. The lead and the tab go in the arguments, which a restored fragment keeps.
        SlidingTabsLeadDetails.context = context;
        SlidingTabsLeadDetails details = new SlidingTabsLeadDetails();
        details.setArguments(new Bundle());
        // putSerializable only compiles because CustomerLeadModel is Serializable. onCreateView
        // reads the lead back from here rather than from RawData.
        details.getArguments().putSerializable("LeadModel", RawData.getLeadModel());
        // The tab value is copied now because instantiateItem resets RawData.SELECTEDTAB to 0 once
        // the timeline page starts its task.
        details.getArguments().putInt("SELECTEDTAB", RawData.SELECTEDTAB);
        return details;
    }

    /**
     * Inflates the {@link View} which will be displayed by this {@link Fragment}, from the app's
     * resources.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The static context and lead are set again here, as a fragment that the system restores
        // does not pass through newInstance.
        context = getActivity();
        // Writing the argument lead back into RawData makes instantiateItem and both timeline
        // tasks, which read RawData.getLeadModel(), work on this fragment's lead even if another
        // lead was put into RawData in between.
        RawData.setLeadModel((CustomerLeadModel) getArguments().getSerializable("LeadModel"));
        // This must come before onViewCreated, because the pages call databaseOprations as soon as
        // the pager builds them.
        databaseOprations = new DatabaseOprations(context);
        return inflater.inflate(R.layout.fragment_lead_details, container, false);
    }

    /**
     * This is called just after the {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has
     * finished.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // ViewPager keeps one page on each side of the current page by default, so with two pages
        // both are built up front. The timeline request therefore starts when the fragment opens,
        // not when its tab is chosen.
        mViewPager.setAdapter(new SamplePagerAdapter());

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // The tab strip is bound only after the pager has its adapter, so it has the page count
        // and titles available.
        mSlidingTabLayout.setViewPager(mViewPager);

        // The host's options menu includes this fragment's items; the page listener below asks for
        // that menu to be rebuilt on every page change.
        setHasOptionsMenu(true);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // The position is 0 for the details page and 1 for the timeline page, matching the
                // adapter's positions.
                selectedPage = position;

                // Show the appropriate menu items
                getActivity().invalidateOptionsMenu();
            }

            // The interface requires this method; scroll progress is not used here.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // The interface requires this method; scroll state changes need no handling here.
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /**
     * The {@link SlidingTabLayout}, which will host the Tabs.
     */
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * The current selected tab.
     */
    private int selectedPage = 0;
    /**
     * These timeline widgets are assigned only when page 1 is built, and the two timeline tasks
     * read them in onPostExecute on the main thread.
     */
    TextView txtCreatedDate, txtSource, txtLeadStatus;
    TextView txtValidatedDate, txtValidatedby, txtValidatedCommnet;
    TextView txtAllocatedDate, txtAllocatedto, txtAllocatedCommnet;
    TextView txtAssisstDate, txtAssisstCommnet;
    LinearLayout layCreate, layValidate, layAssesst, layAllocate, layStatus;
    TextView txtCreatedBy, txtCreatedCommnet;
    TextView txtPurchaseWithin, txtDepartment, txtDistrict;
    /**
     * This holds the lead captured when page 0 was built. The handler reads it to look up the
     * purchase-timeline, department and district names again after new rows arrive.
     */
    CustomerLeadModel detailsModel;
    EditText txtCommants;
    /**
     * The handler's keep-allocated branch reads this spinner's selected item and may replace its
     * adapter.
     */
    Spinner spnDays;
    RadioButton rbtnMeetYes, rbtnDays, rbtnMore;
    ProgressDialog progress;
    ProgressBar progressBar;
    String leadAssessed;
    List<CustomerLeadModel> leadModels;
    int isLeadAllocated = 0;
    /**
     * Builds each page's view from scratch on every instantiateItem call; destroyItem only
     * detaches the view, so a page that is recreated inflates again and reruns its loads or task.
     */
    class SamplePagerAdapter extends PagerAdapter {

        /**
         * @return the number of pages to display
         */
        @Override
        public int getCount() {
            // The page count is fixed at 2, so position is always 0 or 1 and tab_details needs at
            // least two entries.
            return 2;
        }

        /**
         * @return true if the value returned from {@link #instantiateItem(ViewGroup, int)} is the
         * same object as the {@link View} added to the {@link ViewPager}.
         */

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return o == view;
        }

        /**
         * Return the title of the item at {@code position}. This is important as what this method
         * returns is what is displayed in the {@link SlidingTabLayout}.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the array entry at the page index; for example, position 1 gives the
            // second tab_details entry.
            return getResources().getStringArray(R.array.tab_details)[position];
        }

        /**
         * Instantiate the {@link View} which should be displayed at {@code position}: the lead
         * details on the first page, the lead timeline on the second.
         */

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflate a new layout from our resources
            View view = null;
            // This reads the lead that onCreateView put into RawData.
            CustomerLeadModel leadModel = RawData.getLeadModel();
            if (position == 0) {
                view = getActivity().getLayoutInflater().inflate(R.layout.pager_items_lead_details,
                        container, false);
                // The view was inflated with attachToRoot false, so it must be added here; the
                // ViewPager expects instantiateItem to add the page view to the container itself.
                container.addView(view);
                // A null or empty token takes the else branch and is sent as an empty DateToken;
                // any other value is sent unchanged, since "" + dateToken only converts it to a
                // string.
                String dateToken = databaseOprations.GetStateLatesDate();

                List<NameValuePair> dataToSend = new ArrayList<NameValuePair>();
                if (dateToken != null && !dateToken.equalsIgnoreCase("")) {
                    dataToSend.add(new BasicNameValuePair("DateToken", "" + dateToken));
                } else {
                    dataToSend.add(new BasicNameValuePair("DateToken", ""));
                }
                GetDataset dataset = new GetDataset(context);
                // Results arrive asynchronously on handler through the Messenger, keyed by the
                // load constant. The lookups further down read the local tables as they stand when
                // the page is built; the handler sets the names again once a load has stored its rows.
                detailsModel = leadModel;
                // The handler's LOAD_STATES branch runs the state, country and district queries
                // and then sets txtDistrict again. txtDistrict is assigned further down in this
                // method, which runs on the main thread before any message can be handled.
                dataset.loadData(GetDataset.LOAD_STATES, dataToSend, new Messenger(handler));

                // This uses the same token pattern for the PurchaseTimeline table; the reply
                // reaches the handler's LOAD_PURCHASE_TIMELINE branch.
                dateToken = databaseOprations.GetLatesDate("PurchaseTimeline");
                dataToSend = new ArrayList<NameValuePair>();

                if (dateToken != null && !dateToken.equalsIgnoreCase("")) {
                    dataToSend.add(new BasicNameValuePair("DateToken", "" + dateToken));
                } else {
                    dataToSend.add(new BasicNameValuePair("DateToken", ""));
                }
                // A fresh GetDataset is made for each load, so each request has its own instance.
                dataset = new GetDataset(context);
                dataset.loadData(GetDataset.LOAD_PURCHASE_TIMELINE, dataToSend, new Messenger(handler));

                dateToken = databaseOprations.GetLatesDate("DepartmentMaster");
                dataToSend = new ArrayList<NameValuePair>();

                if (dateToken != null && !dateToken.equalsIgnoreCase("")) {
                    dataToSend.add(new BasicNameValuePair("DateToken", "" + dateToken));
                } else {
                    dataToSend.add(new BasicNameValuePair("DateToken", ""));
                }
                dataset = new GetDataset(context);
                // This is the last of the three loads. The fields below are filled from the lead
                // while the loads run. An empty value is shown as NA, or as Self for the creator,
                // and the three lookup names come from the local tables as they are at this
                // moment.
                dataset.loadData(GetDataset.LOAD_DEPARTMENT, dataToSend, new Messenger(handler));


                ((TextView) view.findViewById(R.id.details_txt_lead_id)).setText(leadModel.getLeadID() + "");
                ((TextView) view.findViewById(R.id.details_txt_company)).setText(leadModel.getCompany());
                ((TextView) view.findViewById(R.id.details_txt_contact_person))
                        .setText(leadModel.getContactName().equalsIgnoreCase("") ? "NA" : leadModel.getContactName());
                ((TextView) view.findViewById(R.id.details_txt_product)).setText(leadModel.getModelNO());
                ((TextView) view.findViewById(R.id.details_txt_created_by))
                        .setText(leadModel.getCreatedBy().equalsIgnoreCase("") ? "Self" : leadModel.getCreatedBy());
                ((TextView) view.findViewById(R.id.details_txt_email))
                        .setText(leadModel.getEmailAddress().equalsIgnoreCase("") ? "NA" : leadModel.getEmailAddress());
                ((TextView) view.findViewById(R.id.details_txt_mobile_no))
                        .setText(leadModel.getMobileNo().equalsIgnoreCase("") ? "NA" : leadModel.getMobileNo());
                ((TextView) view.findViewById(R.id.details_txt_address))
                        .setText(leadModel.getAddress1().equalsIgnoreCase("") ? "NA" : leadModel.getAddress1());
                (txtPurchaseWithin = (TextView) view.findViewById(R.id.details_txt_purchase_within)).setText(
                        databaseOprations.getSelected("PurchaseTimeline", "Title", "PurchaseTimelineID",
                                leadModel.getPurchaseTimelineID()));

                ((TextView) view.findViewById(R.id.details_txt_contact_email))
                        .setText(leadModel.getContactEmail().equalsIgnoreCase("") ? "NA" : leadModel.getContactEmail());
                ((TextView) view.findViewById(R.id.details_txt_contact_mobile_no))
                        .setText(leadModel.getContactMobileNo().equalsIgnoreCase("") ? "NA" : leadModel.getContactMobileNo());
                ((TextView) view.findViewById(R.id.details_txt_contact_address))
                        .setText(leadModel.getContactAddress().equalsIgnoreCase("") ? "NA" : leadModel.getContactAddress());
                (txtDepartment = (TextView) view.findViewById(R.id.details_txt_contact_department))
                        .setText(databaseOprations.getSelected("DepartmentMaster", "Department",
                                "DepartmentID", leadModel.getDepartment()));
                (txtDistrict = (TextView) view.findViewById(R.id.details_txt_contact_district))
                        .setText(databaseOprations.getSelected("DistrictMaster", "District", "DistrictID",
                                leadModel.getContactDistrictID() + ""));

            } else {
                // Page 1 keeps references to its widgets in fields so the timeline task can fill
                // them when its reply arrives.
                view = getActivity().getLayoutInflater().inflate(R.layout.pager_items_lead_timeline,
                        container, false);
                container.addView(view);
                // Both timeline tasks show this spinner while the request runs and hide it
                // afterwards.
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar_leadtimeline);
                layCreate = (LinearLayout) view.findViewById(R.id.timeline_creation);
                layValidate = (LinearLayout) view.findViewById(R.id.timeline_validation);
                layAllocate = (LinearLayout) view.findViewById(R.id.timeline_allocation);
                layAssesst = (LinearLayout) view.findViewById(R.id.timeline_assessment);
                // The timeline tasks make each section visible only when the reply carries data
                // for it.
                layStatus= (LinearLayout) view.findViewById(R.id.timeline_lead_status_lay);

                txtCreatedBy = (TextView) view.findViewById(R.id.timeline_creation_name);
                txtAllocatedto = (TextView) view.findViewById(R.id.timeline_allocation_name);
                txtValidatedby = (TextView) view.findViewById(R.id.timeline_validation_name);

                txtCreatedDate = (TextView) view.findViewById(R.id.timeline_creation_date);
                txtValidatedDate = (TextView) view.findViewById(R.id.timeline_validation_date);
                txtAllocatedDate = (TextView) view.findViewById(R.id.timeline_allocation_date);
                txtAssisstDate = (TextView) view.findViewById(R.id.timeline_assessment_date);

                txtCreatedCommnet = (TextView) view.findViewById(R.id.timeline_creation_comment);
                txtValidatedCommnet = (TextView) view.findViewById(R.id.timeline_validation_comment);
                txtAssisstCommnet = (TextView) view.findViewById(R.id.timeline_assessment_comment);


                txtSource=(TextView) view.findViewById(R.id.timeline_creation_source);
                txtLeadStatus=(TextView) view.findViewById(R.id.timeline_lead_status);

                // A value of 5 in RawData.SELECTEDTAB, as newInstance kept it in the arguments,
                // picks the reference-lead timeline; any other value loads the regular lead timeline.
                if(getArguments().getInt("SELECTEDTAB")==5){
                    // Each call starts a new task instance, because an AsyncTask can be executed
                    // only once.
                    new GetRefLeadTimeline().execute();
                }else new GetLeadTimeline().execute();

                // The flag is cleared after the task has started, so the next lead opened falls
                // back to the regular timeline unless the flag is set again. A re-creation of this
                // page reads the arguments.
                RawData.SELECTEDTAB=0;
            }


            // Return the View
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes exactly the view that instantiateItem added, which is also the page's
            // key object.
            container.removeView((View) object);
        }

        /**
         * Posts the lead id to the lead-timeline address and, when Status equals RawData.SUCCESS,
         * keeps the LeadTimelineDetails array. onPostExecute reads only its first element.
         */
        public class GetLeadTimeline extends AsyncTask<Void, Void, Integer> {

            JSONArray jsonArray;
            String response;
            SimpleDateFormat sdfUsers;
            SimpleDateFormat sdfServer;
            String UserID;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // User-facing dates use the device's default locale, while server dates are parsed
                // with Locale.ENGLISH. Month or day names in the server text then parse the same
                // on any device language.
                sdfUsers = new SimpleDateFormat(RawData.dateFormatUserWithTime);
                sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
                // onPreExecute runs on the main thread, so the progress bar can be shown here
                // before the background request starts.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);


            }

            @Override
            protected Integer doInBackground(Void... arg0) {
                // The status stays 0 if the request, the read or the JSON parse throws;
                // onPostExecute compares it with RawData.SUCCESS.
                int status = 0;

                try {

                    ConnectServer server = new ConnectServer(context);
                    List<NameValuePair> dataPairs = new ArrayList<NameValuePair>();
                    // The full address is the base URL resource followed by the path resource.
                    String URL = getString(R.string.server_base_url) + getString(R.string.url_GetLeadTimeLine);
                    // The lead id is sent as a string field named LeadID, taken from the lead in
                    // RawData.
                    dataPairs.add(new BasicNameValuePair("LeadID", "" + RawData.getLeadModel().getLeadID()));
                    HttpResponse httpResponse = server.getResponse(URL, dataPairs);
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    // The whole response body is read into a string so it can be parsed as JSON.
                    response = server.httpResponseToString(inputStream);

                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when Status is missing or not numeric; the catch
                    // below then leaves status at 0.
                    status = jsonObject.getInt("Status");

                    // The array is read only on success; for any other status jsonArray stays
                    // unset.
                    if (status == RawData.SUCCESS)
                        jsonArray = jsonObject.getJSONArray("LeadTimelineDetails");

                } catch (Exception e) {
                    // Any failure is printed and swallowed, so the task only reports it through
                    // the returned status.
                    e.printStackTrace();
                }

                return status;
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);

                // The progress bar is hidden whatever the outcome, before the status is checked.
                progressBar.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
                if (status == RawData.SUCCESS) {
                    if (!response.equalsIgnoreCase("")) {
                        try {
                            // Each section has its own try because getString throws JSONException
                            // for an absent key. A missing LeadStatus key, for example, still
                            // leaves the creation, allocation and assessment sections to be
                            // filled.
                            layStatus.setVisibility(View.VISIBLE);
                            txtLeadStatus.setText("Lead Status: "+jsonArray.getJSONObject(0).getString("LeadStatus"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The creation section is shown only when WhenCreated is non-empty.
                            if (!jsonArray.getJSONObject(0).getString("WhenCreated").equalsIgnoreCase("")) {
                                layCreate.setVisibility(View.VISIBLE);
                                // An empty CreatedBy is shown as Self, which matches the details
                                // page.
                                txtCreatedBy.setText(jsonArray.getJSONObject(0).getString("CreatedBy")
                                        .equalsIgnoreCase("") ? "Self" : jsonArray.getJSONObject(0).getString("CreatedBy"));
                                try {
                                    // The server text is parsed with sdfServer and formatted with
                                    // sdfUsers. If parsing fails, the section stays visible and
                                    // only the date text is left unchanged.
                                    txtCreatedDate.setText(sdfUsers.format(sdfServer.parse(jsonArray.getJSONObject(0)
                                            .getString("WhenCreated"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // The source id is shown as raw text with a label.
                                txtSource.setText("Source: " +jsonArray.getJSONObject(0).getString("SourceID"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The allocation section depends on the Allocated name being
                            // non-empty; its date comes from the separate WhenAllocated key.
                            if (!jsonArray.getJSONObject(0).getString("Allocated")
                                    .equalsIgnoreCase("")) {
                                layAllocate.setVisibility(View.VISIBLE);
                                try {
                                    txtAllocatedDate.setText(sdfUsers.format(sdfServer.parse(jsonArray.getJSONObject(0)
                                            .getString("WhenAllocated"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The name, email and phone number are shown on three lines,
                                // joined with newlines.
                                txtAllocatedto.setText(jsonArray.getJSONObject(0).getString("Allocated")+"\n"+
                                jsonArray.getJSONObject(0).getString("Email")+"\n"+
                                jsonArray.getJSONObject(0).getString("PhoneNo"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The assessment section is shown when AssessmentComent is non-empty,
                            // and its date comes from AssessmentDate.
                            if (!jsonArray.getJSONObject(0).getString("AssessmentComent")
                                    .equalsIgnoreCase("") ) {
                                layAssesst.setVisibility(View.VISIBLE);

                                try {
                                    txtAssisstDate.setText(sdfUsers.format(sdfServer.parse(jsonArray.getJSONObject(0)
                                            .getString("AssessmentDate"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }


            }
        }


        /**
         * Sends the same LeadID request to the reference-lead timeline address. Unlike
         * GetLeadTimeline, it reads top-level fields of the reply and shows only a status line.
         */
        public class GetRefLeadTimeline extends AsyncTask<Void, Void, Integer> {

            String response;
            JSONObject jsonObject;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);


            }

            @Override
            protected Integer doInBackground(Void... arg0) {
                // The status stays 0 if anything in the request or parse throws.
                int status = 0;

                try {

                    ConnectServer server = new ConnectServer(context);
                    List<NameValuePair> dataPairs = new ArrayList<NameValuePair>();
                    String URL = getString(R.string.server_base_url) + getString(R.string.url_GetReferenceLeadTimeline);
                    dataPairs.add(new BasicNameValuePair("LeadID", "" + RawData.getLeadModel().getLeadID()));
                    HttpResponse httpResponse = server.getResponse(URL, dataPairs);
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    response = server.httpResponseToString(inputStream);


                    // The whole object is kept because onPostExecute reads IsPosted and
                    // LeadStatusID from its top level.
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("Status");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return status;
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);

                progressBar.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);

                // Any status other than RawData.SUCCESS leaves the status section untouched.
                if (status == RawData.SUCCESS) {

                        try {
                            if (!response.equalsIgnoreCase("")) {
                                String statusText = "";
                                // getString and getInt throw JSONException when a key is absent,
                                // and the catch then skips the whole status line.
                                String isPosted = jsonObject.getString("IsPosted");
                                int leadStatusID = jsonObject.getInt("LeadStatusID");
                                // A LeadStatusID of 4 shows Invalid and 8 shows Closed; IsPosted
                                // decides any other id. "True" in any case gives Amount Credited,
                                // other non-empty text gives Amount Not Credited, and empty text
                                // gives In Process. For example, id 3 with IsPosted "false" shows
                                // Amount Not Credited.
                                if(leadStatusID==4){
                                    statusText="Invalid";
                                }else if(leadStatusID==8){
                                    statusText="Closed";
                                }else {
                                    if (!isPosted.equalsIgnoreCase(""))
                                        statusText = isPosted.equalsIgnoreCase("True") ? "Amount Credited" : "Amount Not Credited";
                                    else statusText = "In Process";
                                }
                                layStatus.setVisibility(View.VISIBLE);
                                txtLeadStatus.setText("Lead Status: "+statusText);

                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                }


            }
        }
        /**
         * The no-argument Handler binds to the looper of the thread that creates it. That is the
         * main thread here, because the adapter is built in onViewCreated, so the branches below
         * can touch views directly. arg1 carries the result and arg2 says which load replied.
         */
        private final Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                // Only success messages are acted on; any other arg1 falls through every branch
                // and does nothing.
                if (msg.arg1 == RawData.SUCCESS
                        && msg.arg2 == GetDataset.LOAD_KEEP_ALOCATED) {

                    String queryKeepAllocated = RawData
                            .getQueryKeepAllocatedStr();
                    // A null or empty query string means nothing needs writing, so the empty
                    // branch skips the database.
                    if (queryKeepAllocated == null
                            || queryKeepAllocated.equalsIgnoreCase("")) {
                    } else {
                        try {

                            databaseOprations.executeQuery(queryKeepAllocated);

                            // The list is rebuilt only while the spinner shows the placeholder
                            // with id -1, so a choice the user has already made is not reset.
                            if (((KeyValueDataModel) spnDays.getSelectedItem()).getId() == -1) {

                                List<KeyValueDataModel> keyValueDataModels = databaseOprations.getKeyValueDataModel("KeepAllocated", "KeepAllocatedID", "Title");
                                KeyValueDataModel dataModel = new KeyValueDataModel();
                                dataModel.setId(-1);
                                dataModel.settitle("Select");
                                // The placeholder goes at index 0 with id -1, the same id tested
                                // above, so it is selected by default after the rebuild.
                                keyValueDataModels.add(0, dataModel);

                                ArrayAdapter<KeyValueDataModel> adapter = new ArrayAdapter<KeyValueDataModel>(
                                        context, android.R.layout.simple_spinner_item, keyValueDataModels);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                // Setting a new adapter resets the spinner's selection to index 0,
                                // the Select placeholder.
                                spnDays.setAdapter(adapter);
                            }

                        } catch (Exception e) {

                        }

                    }

                } else if (msg.arg1 == RawData.SUCCESS && msg.arg2 == GetDataset.LOAD_PURCHASE_TIMELINE) {
                    // This branch runs the stored purchase-timeline query, if any, before looking
                    // the name up again.
                    String queryPurchaseTime = RawData.getQueryPurchaseTimStr();
                    if (queryPurchaseTime == null
                            || queryPurchaseTime.equalsIgnoreCase("")) {
                    } else {
                        try {
                            databaseOprations.executeQuery(queryPurchaseTime);

                        } catch (Exception e) {
                        }
                    }
                    // The lookup runs whether or not a query was executed, so the name appears
                    // once matching rows exist in the local table.
                    txtPurchaseWithin.setText(databaseOprations.getSelected("PurchaseTimeline", "Title",
                            "PurchaseTimelineID", detailsModel.getPurchaseTimelineID()));
                } else if (msg.arg1 == RawData.SUCCESS && msg.arg2 == GetDataset.LOAD_STATES) {
                    // The states branch runs three stored queries in order: states, then
                    // countries, then districts.
                    String stateQuery = RawData.getQueryStateStr();
                    if (stateQuery == null
                            || stateQuery.equalsIgnoreCase("")) {
                    } else {
                        try {
                            databaseOprations.executeQuery(stateQuery);

                        } catch (Exception e) {
                        }
                    }
                    String countryQuery = RawData.getQueryCountryStr();
                    if (countryQuery == null
                            || countryQuery.equalsIgnoreCase("")) {
                    } else {
                        try {
                            databaseOprations.executeQuery(countryQuery);

                        } catch (Exception e) {
                        }
                    }
                    // The district rows arrive as a list of statements, one executeQuery each.
                    // Because the try wraps the whole loop, a failure at one entry skips all the
                    // entries after it.
                    ArrayList<String> districtQuery = RawData.getQueryDistStr();
                    if (districtQuery != null && districtQuery.size() > 0) {

                        try {
                            for (int i = 0; i < districtQuery.size(); i++) {
                                databaseOprations.executeQuery(districtQuery.get(i));
                            }
                        } catch (Exception e) {

                        }
                    }
                    // The district name is looked up again by the lead's district id, converted to
                    // a string for the query.
                    txtDistrict.setText(databaseOprations.getSelected("DistrictMaster", "District", "DistrictID",
                            detailsModel.getContactDistrictID() + ""));
                }else if (msg.arg1 == RawData.SUCCESS && msg.arg2 == GetDataset.LOAD_DEPARTMENT) {
                    // The department branch follows the same run-then-look-up pattern as the
                    // purchase-timeline branch.
                    String queryDepartment = RawData.getQueryDepartments();
                    if (queryDepartment == null || queryDepartment.equalsIgnoreCase("")) {
                    } else {
                        try {
                            databaseOprations.executeQuery(queryDepartment);

                        } catch (Exception e) {
                        }
                    }
                    // The department name is looked up again after any new rows have been stored,
                    // using the id kept in detailsModel.
                    txtDepartment.setText(databaseOprations.getSelected("DepartmentMaster", "Department",
                            "DepartmentID", detailsModel.getDepartment()));
                }
            }
        };

    }

}
