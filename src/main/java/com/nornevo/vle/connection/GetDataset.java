/*
 * Fetches one kind of master list from the server on a new thread, turns it into SQL text kept in
 * RawData's static fields, and then notifies the caller through its Messenger. The kind selects
 * both the URL, in path, and how the JSON becomes SQL, in store. Equipment and state data go to
 * the EquipmentsModel and StateModel parsers, and every other kind shares insert. store finishes
 * before the reply is sent, so the handler that receives the Message can read the SQL straight
 * from RawData.
 */
package com.nornevo.vle.connection;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.nornevo.vle.R;
import com.nornevo.vle.data.EquipmentsModel;
import com.nornevo.vle.data.RawData;
import com.nornevo.vle.data.StateModel;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Loads a kind of master data from the server in the background, leaves the SQL that stores it in
 * {@link RawData} and replies with a Message: arg1 the status ({@link RawData#SUCCESS} or
 * {@link RawData#FAILED}), arg2 the kind. The caller's handler runs the SQL.
 */
public class GetDataset {
    /**
     * Request kinds. The value comes back in the reply's arg2, so one handler can tell which load
     * finished. Any other value is treated like LOAD_LEAD_CATEGORY by both path and store.
     */
    public static final int LOAD_EQUIPMENTS = 1;
    public static final int LOAD_PURCHASE_TIMELINE = 2;
    public static final int LOAD_CAMPAIGN = 3;
    public static final int LOAD_LEAD_SOURCE = 4;
    public static final int LOAD_LEAD_TYPE = 5;
    public static final int LOAD_STATES = 6;
    public static final int LOAD_DEPARTMENT = 7;
    public static final int LOAD_FOP = 8;
    public static final int LOAD_KEEP_ALOCATED = 9;
    public static final int LOAD_LEAD_CATEGORY = 10;

    private final Context context;

    public GetDataset(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. The work and the reply happen on the new thread, and a reply is sent even
     * when the load fails.
     */
    public void loadData(final int type, final List<NameValuePair> params, final Messenger replyTo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Message.obtain takes a pooled message. arg2 is set before the try, so a failed
                // load still reports its kind.
                Message message = Message.obtain();
                message.arg2 = type;
                try {
                    ConnectServer connectServer = new ConnectServer(context);
                    JSONObject json = new JSONObject(connectServer.httpResponseToString(
                            connectServer.getResponse(context.getString(R.string.server_base_url) + path(type), params)
                                    .getEntity().getContent()));
                    // Any Status other than SUCCESS is reported as FAILED, whatever its number.
                    message.arg1 = json.getInt("Status") == RawData.SUCCESS ? RawData.SUCCESS : RawData.FAILED;
                    if (message.arg1 == RawData.SUCCESS) {
                        // store can throw, for example on a missing list key. The catch then turns
                        // the reply into FAILED even though Status was success, and RawData may
                        // already hold part of this load's SQL, such as the category SQL when the
                        // division list is missing.
                        store(type, json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = RawData.FAILED;
                }
                try {
                    // Messenger.send throws RemoteException when the target handler no longer
                    // exists. That is only logged, and this load's result is then lost.
                    replyTo.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Maps a kind to the path appended to server_base_url. The default branch makes
     * LOAD_LEAD_CATEGORY and any unknown kind fetch lead categories.
     */
    private String path(int type) {
        switch (type) {
            case LOAD_EQUIPMENTS: return context.getString(R.string.url_GetEquipmentData);
            case LOAD_PURCHASE_TIMELINE: return context.getString(R.string.url_GetPurchaseTimeline);
            case LOAD_CAMPAIGN: return context.getString(R.string.url_GetCampaigns);
            case LOAD_LEAD_SOURCE: return context.getString(R.string.url_GetLeadSources);
            case LOAD_LEAD_TYPE: return context.getString(R.string.url_GetLeadTypeMaster);
            case LOAD_STATES: return context.getString(R.string.url_GetStateMaster);
            case LOAD_DEPARTMENT: return context.getString(R.string.url_GetDepartments);
            case LOAD_FOP: return context.getString(R.string.url_GetFunctionOfPartner);
            case LOAD_KEEP_ALOCATED: return context.getString(R.string.url_GetKeepAllocated);
            default: return context.getString(R.string.url_GetLeadCategory);
        }
    }

    private void store(int type, JSONObject json) throws Exception {
        switch (type) {
            case LOAD_EQUIPMENTS:
                RawData.setQueryCategoryString(EquipmentsModel.parseCategoryModel(json.getJSONArray("CategoryList"), context));
                RawData.setQueryDivisionString(EquipmentsModel.parseDivisionModel(json.getJSONArray("DivisionList"), context));
                RawData.setQueryProductString(EquipmentsModel.parseProductModel(json.getJSONArray("ProductList"), context));
                RawData.setQueryModelString(EquipmentsModel.parseModelNoModel(json.getJSONArray("ModelList"), context));
                break;
            case LOAD_STATES:
                RawData.setQueryCountryStr(StateModel.parseCountryModel(json.getJSONArray("CountryList")));
                RawData.setQueryStateStr(StateModel.parseStateModel(json.getJSONArray("StateList")));
                StateModel.parseDistModel(json.getJSONArray("DistrictList"));
                break;
            case LOAD_PURCHASE_TIMELINE:
                // These kinds differ only in table, id column and title column, and each is read
                // from the answer's "List" array.
                RawData.setQueryPurchaseTimStr(insert(json, "PurchaseTimeline", "PurchaseTimelineID", "Title"));
                break;
            case LOAD_CAMPAIGN:
                RawData.setQueryCampaign(insert(json, "Campaign", "CampaignID", "Campaign"));
                break;
            case LOAD_LEAD_SOURCE:
                RawData.setQueryLeadSource(insert(json, "LeadSourceMaster", "LeadSourceID", "LeadSource"));
                break;
            case LOAD_LEAD_TYPE:
                RawData.setQueryLeadType(insert(json, "LeadTypeMaster", "LeadTypeID", "LeadType"));
                break;
            case LOAD_DEPARTMENT:
                RawData.setQueryDepartments(insert(json, "DepartmentMaster", "DepartmentID", "Department"));
                break;
            case LOAD_FOP:
                RawData.setQueryFOP(insert(json, "FunctionOfPartner", "FOPID", "FOP"));
                break;
            case LOAD_KEEP_ALOCATED:
                RawData.setQueryKeepAllocatedStr(insert(json, "KeepAllocated", "KeepAllocatedID", "Title"));
                break;
            default:
                RawData.setQueryLeadCategory(insert(json, "LeadCategory", "LeadCategoryID", "LeadCategory"));
        }
    }

    /** The insert (or replace) of the answer's "List" rows into a table of id, title, IsActive and WhenModified. */
    private static String insert(JSONObject json, String table, String idColumn, String titleColumn) throws Exception {
        // Each row needs the id and title columns plus IsActive and WhenModified. A missing key
        // throws JSONException out of this method, and loadData reports that as FAILED.
        JSONArray rows = json.getJSONArray("List");
        // Locale.ENGLISH keeps parsing independent of the device's language.
        SimpleDateFormat sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // An unreadable WhenModified is logged and stored as 0, so the row is still written.
            long whenModified = 0;
            try {
                whenModified = sdfServer.parse(row.getString("WhenModified")).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Builds one tuple per row, comma-separated after the first, and doubles any quote
            // inside the title so it stays inside the SQL string. For example, rows {id 3, title
            // Hot, IsActive 1} and {id 4, title 5" pipe, IsActive 0}, both with unreadable dates,
            // give (3,"Hot",1,0), (4,"5"" pipe",0,0).
            values.append(i == 0 ? " (" : ", (").append(row.getInt(idColumn)).append(",\"")
                    .append(row.getString(titleColumn).replace("\"", "\"\"")).append("\",")
                    .append(row.getInt("IsActive")).append(',').append(whenModified).append(')');
        }
        // An empty list yields "" rather than an insert with no values. Otherwise, rows whose key
        // already exists are replaced rather than rejected.
        return rows.length() == 0 ? "" : "Insert or replace into " + table + " (" + idColumn + "," + titleColumn
                + ",IsActive,WhenModified) values" + values;
    }
}
