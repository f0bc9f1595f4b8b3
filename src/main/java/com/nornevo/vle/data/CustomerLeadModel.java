/*
 * Holds one lead for display and turns the server's lead JSON into SQL for a local table. String
 * fields start as "", and the full constructor maps null arguments to "", while setters store
 * whatever they get. parseCustomerLeadModel writes values in COLUMNS order, reading each from the
 * same position in FIELDS, and leaves a matching delete in RawData.LEADDELETE; running that delete
 * before the returned insert replaces earlier copies of the same leads. Being Serializable, it can
 * be carried in an intent extra or a bundle.
 */
package com.nornevo.vle.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A lead as the lead lists and the lead details show it: a customer's lead or a VLE's referral lead. */
public class CustomerLeadModel implements Serializable {
    /**
     * Positions pair up: COLUMNS[i] is the local column filled from the server field FIELDS[i], so
     * both arrays must keep the same length and order. Of the 23 entries, only Company,
     * EmailAddress and Department read differently named fields (CompanyName, Email and
     * DepartmentID). Positions 0 and 1 are written as numbers and every later one as a quoted
     * string.
     */
    private static final String[] COLUMNS = {"LeadID", "ModelID", "PurchaseTimelineID", "ContactName", "Company",
            "Designation", "Address1", "Address2", "Pincode", "MobileNo", "EmailAddress", "Comments", "LeadStatus",
            "DistrictID", "ContactDistrictID", "ContactAddress", "ContactMobileNo", "ContactEmail", "ContactPinCode",
            "Language", "Department", "CreatedBy", "AllocatedTo"};
    /** The server's field for each column, where it differs from the column's name. */
    private static final String[] FIELDS = {"LeadID", "ModelID", "PurchaseTimelineID", "ContactName", "CompanyName",
            "Designation", "Address1", "Address2", "Pincode", "MobileNo", "Email", "Comments", "LeadStatus",
            "DistrictID", "ContactDistrictID", "ContactAddress", "ContactMobileNo", "ContactEmail", "ContactPinCode",
            "Language", "DepartmentID", "CreatedBy", "AllocatedTo"};

    private int leadID;
    private int modelID;
    /**
     * Neither constructor nor the parser sets this, so it stays "" until setModelNO.
     */
    private String modelNO = "";
    private String purchaseTimelineID = "";
    private String contactName = "";
    private String company = "";
    private String designation = "";
    private String address1 = "";
    private String address2 = "";
    private String pincode = "";
    private String mobileNo = "";
    private String emailAddress = "";
    private String comments = "";
    private String leadStatus = "";
    /**
     * Unlike the strings, this has no "" default and is null until a date is given.
     */
    private Date dateToken;
    private String districtID = "";
    private String contactDistrictID = "";
    private String contactAddress = "";
    private String contactMobileNo = "";
    private String contactEmail = "";
    private String contactPinCode = "";
    private String language = "";
    private String department = "";
    private String createdBy = "";
    private String allocatedTo = "";

    /**
     * Leaves every string as "", both ids at 0 and the date null, ready for filling through
     * setters.
     */
    public CustomerLeadModel() {
    }

    public CustomerLeadModel(int leadID, int modelID, String purchaseTimelineID, String contactName, String company,
                             String designation, String address1, String address2, String pincode, String mobileNo,
                             String emailAddress, String comments, String leadStatus, Date dateToken, String districtID,
                             String contactDistrictID, String contactAddress, String contactMobileNo,
                             String contactEmail, String contactPinCode, String language, String department,
                             String createdBy, String allocatedTo) {
        // The two ids and the date are taken as given. Every string goes through nonNull, so no
        // string getter returns null right after this constructor.
        this.leadID = leadID;
        this.modelID = modelID;
        this.purchaseTimelineID = nonNull(purchaseTimelineID);
        this.contactName = nonNull(contactName);
        this.company = nonNull(company);
        this.designation = nonNull(designation);
        this.address1 = nonNull(address1);
        this.address2 = nonNull(address2);
        this.pincode = nonNull(pincode);
        this.mobileNo = nonNull(mobileNo);
        this.emailAddress = nonNull(emailAddress);
        this.comments = nonNull(comments);
        this.leadStatus = nonNull(leadStatus);
        this.dateToken = dateToken;
        this.districtID = nonNull(districtID);
        this.contactDistrictID = nonNull(contactDistrictID);
        this.contactAddress = nonNull(contactAddress);
        this.contactMobileNo = nonNull(contactMobileNo);
        this.contactEmail = nonNull(contactEmail);
        this.contactPinCode = nonNull(contactPinCode);
        this.language = nonNull(language);
        this.department = nonNull(department);
        this.createdBy = nonNull(createdBy);
        this.allocatedTo = nonNull(allocatedTo);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * The insert of the server's lead rows into the given local table. It also sets
     * {@link RawData#LEADDELETE} to the delete of the same leads, to be run first.
     */
    public static String parseCustomerLeadModel(JSONArray rows, String table) throws JSONException {
        // With no rows this returns "" and leaves RawData.LEADDELETE as it was, so a delete left
        // from an earlier call stays in place.
        if (rows.length() == 0) {
            return "";
        }
        // One English-locale parser serves every row of the call.
        SimpleDateFormat sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
        StringBuilder ids = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // LeadID is required, since getInt throws on a missing or non-numeric value. It goes
            // into the delete's id list and is also written as the tuple's first value.
            ids.append(i == 0 ? "" : ",").append(row.getInt("LeadID"));
            // ModelID uses optInt, so a missing one is written as 0.
            values.append(i == 0 ? " (" : ", (").append(row.getInt("LeadID")).append(',').append(row.optInt("ModelID"));
            // From position 2 on, each field is read with optString, which gives "" when the field
            // is absent, and is wrapped in double quotes with any inner quotes doubled.
            for (int f = 2; f < FIELDS.length; f++) {
                values.append(",\"").append(row.optString(FIELDS[f]).replace("\"", "\"\"")).append('"');
            }
            // A DateToken that does not parse is logged and written as 0; a missing DateToken
            // throws JSONException instead.
            long whenModified = 0;
            try {
                whenModified = sdfServer.parse(row.getString("DateToken")).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            values.append(',').append(whenModified).append(')');
        }
        // For example, rows with LeadID 7 and 9 give "Delete from T where LeadID IN (7,9)" and an
        // insert with tuples (7,…) and (9,…). The static is set only after every row has parsed,
        // so a thrown exception leaves it unchanged.
        RawData.LEADDELETE = "Delete from " + table + " where LeadID IN (" + ids + ")";
        // A plain Insert never replaces a row, so without the delete an older copy of a lead
        // either stays beside the new one or blocks the insert, depending on the table's keys.
        return "Insert into " + table + " (" + String.join(",", COLUMNS) + ",WhenModified) values" + values;
    }

    public int getLeadID() {
        return leadID;
    }

    public void setLeadID(int leadID) {
        this.leadID = leadID;
    }

    /**
     * modelID has no setter; only the full constructor sets it.
     */
    public int getModelID() {
        return modelID;
    }

    public String getModelNO() {
        return modelNO;
    }

    public void setModelNO(String modelNO) {
        this.modelNO = modelNO;
    }

    public String getPurchaseTimelineID() {
        return purchaseTimelineID;
    }

    /**
     * Setters store the value as given, null included, unlike the full constructor's nonNull
     * mapping.
     */
    public void setPurchaseTimelineID(String purchaseTimelineID) {
        this.purchaseTimelineID = purchaseTimelineID;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getLeadStatus() {
        return leadStatus;
    }

    public void setLeadStatus(String leadStatus) {
        this.leadStatus = leadStatus;
    }

    public Date getDateToken() {
        return dateToken;
    }

    /** Takes the server's date text ({@link RawData#dateFormatServerDateTimeNew}); unreadable text leaves no date. */
    public void setDateToken(String dateToken) {
        try {
            // A new parser is made on each call, and Locale.ENGLISH keeps parsing independent of
            // the device's language. A successful parse replaces the previous date.
            this.dateToken = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH).parse(dateToken);
        } catch (ParseException e) {
            // Bad text clears any earlier date instead of keeping it, so getDateToken then returns
            // null.
            this.dateToken = null;
        }
    }

    public String getDistrictID() {
        return districtID;
    }

    public void setDistrictID(String districtID) {
        this.districtID = districtID;
    }

    public String getContactDistrictID() {
        return contactDistrictID;
    }

    public void setContactDistrictID(String contactDistrictID) {
        this.contactDistrictID = contactDistrictID;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactMobileNo() {
        return contactMobileNo;
    }

    public void setContactMobileNo(String contactMobileNo) {
        this.contactMobileNo = contactMobileNo;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactPinCode(String contactPinCode) {
        this.contactPinCode = contactPinCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setAllocatedTo(String allocatedTo) {
        this.allocatedTo = allocatedTo;
    }
}
