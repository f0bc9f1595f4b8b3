/*
 * Holds app-wide state in public static fields: result codes, selected tab, position and option,
 * the customer, contact, news and lead records currently set, filter query strings, district
 * insert statements, and date patterns. Every value lasts for the whole process and is shared by
 * all callers. Each getter or setter reads or writes the same field other classes can reach
 * directly, so a value set either way is seen both ways.
 */
package com.nornevo.vle.data;

import java.util.ArrayList;
import java.util.List;

public class RawData 
{
    /**
     * Declared final, so unlike the status codes below it cannot be reassigned at runtime.
     */
    public static final int FOLLOW_UP_REQUEST_CODE = 121;
    private static List<Integer> imageResourceIdList = new ArrayList<Integer>();
    /**
     * Result codes: -1 for FAILED, 0 for FAILED_EXISTING and 1 for SUCCESS. They are not final, so
     * any class can reassign them and change what every reader sees.
     */
    public static int FAILED = -1;
    public static int FAILED_EXISTING = 0;
    public static int SUCCESS = 1;   
    /**
     * The selection values start at 0 for tab and position and at 1 for option. Any screen can
     * change them through the setters or by direct assignment.
     */
    public static int SELECTEDTAB = 0;
    /**
     * Null until a setter or a direct assignment fills it, like every other object field here.
     */
    public static List<CustomerDataModel> customerDataModels;
    public static CustomerDataModel customerDataModel;
    public static ContactDataModel contactDataModel;
    /**
     * The filter query strings start as empty strings rather than null, so callers can concatenate
     * them or test their length without a null check.
     */
    public static String queryCategoryString = "";
    public static String queryDivisionString = "";
    public static String queryProductString = "";
    public static String queryModelString = "";
    public static String queryPurchaseTimStr = "";
    public static String queryCountryStr = "";
    public static String queryStateStr = "";
    public static String queryKeepAllocatedStr = "";
    public static String queryDepartments = "";
    public static String queryFOP ="";
    public static String querySalesOffice = "";
    public static String queryLeadCategory = "";
    public static String queryLeadSource = "";
    public static String queryCampaign = "";
    public static String queryLeadType = "";
    public static int SELECTEDPOSITION = 0;
    /**
     * StateModel.parseDistModel fills this with DistrictMaster insert statements, split into
     * batches. It stays null until that method runs on a non-empty array, and each such run
     * replaces the whole list.
     */
    public static ArrayList<String> queryDistStr;
    public static NewsDataModel newsDataModel;
    public static CustomerLeadModel leadModel;
    /**
     * Display patterns: day, short month name and year, optionally followed by 12-hour time and an
     * AM/PM marker.
     */
    public static final String dateFormatUser = "dd MMM yyyy";
    public static final String dateFormatUserWithTime = "dd MMM yyyy hh:mm a";
    /**
     * Both server patterns are the same: month/day/year followed by 12-hour time with seconds and
     * an AM/PM marker.
     */
    public static final String dateFormatServer = "MM/dd/yyyy hh:mm:ss a";
    public static final String dateFormatServerDateTime = "MM/dd/yyyy hh:mm:ss a";
    /**
     * The parsers in StateModel, StateRegionModel and NewsDataModel use this pattern:
     * year/month/day, 12-hour hour, minutes, seconds, milliseconds and AM/PM marker. The marker is
     * needed because hh alone cannot tell morning from afternoon.
     */
    public static final String dateFormatServerDateTimeNew ="yyyy/MM/dd hh:mm:ss.SSS a";
    /**
     * Uses the same pattern as dateFormatUser.
     */
    public static final String dateFormatServerSendDate = "dd MMM yyyy";
    public static String LEADDELETE = "";
    public static int SELECTEDOPTION = 1;
    /**
     * Null, not an empty list, until it is set, so readers must check for null before use.
     */
    public static List<String> newsList = null;

    public static String getCategoryQueryString() {
        return queryCategoryString;
    }
    public static void setQueryCategoryString(String queryString) {
        RawData.queryCategoryString = queryString;
    }

    public static String getQueryDivisionString() {
        return queryDivisionString;
    }

    public static void setQueryDivisionString(String queryDivisionString) {
        RawData.queryDivisionString = queryDivisionString;
    }

    public static String getQueryProductString() {
        return queryProductString;
    }

    public static void setQueryProductString(String queryProductString) {
        RawData.queryProductString = queryProductString;
    }

    public static String getQueryModelString() {
        return queryModelString;
    }

    public static void setQueryModelString(String queryModelString) {
        RawData.queryModelString = queryModelString;
    }

    public static String getQueryPurchaseTimStr() {
        return queryPurchaseTimStr;
    }

    public static void setQueryPurchaseTimStr(String queryPurchaseTimStr) {
        RawData.queryPurchaseTimStr = queryPurchaseTimStr;
    }

    public static String getQueryStateStr() {
        return queryStateStr;
    }

    public static void setQueryStateStr(String queryStateStr) {
        RawData.queryStateStr = queryStateStr;
    }

    public static List<CustomerDataModel> getCustomerDataModels() {
        return customerDataModels;
    }

    public static void setCustomerDataModels(List<CustomerDataModel> customerDataModels) {
        RawData.customerDataModels = customerDataModels;
    }

    public static CustomerDataModel getCustomerDataModel() {
        return customerDataModel;
    }

    public static void setCustomerDataModel(CustomerDataModel customerDataModel) {
        RawData.customerDataModel = customerDataModel;
    }

    public static ContactDataModel getContactDataModel() {
        return contactDataModel;
    }

    public static void setContactDataModel(ContactDataModel contactDataModel) {
        RawData.contactDataModel = contactDataModel;
    }

    public static String getQueryCountryStr() {
        return queryCountryStr;
    }

    public static void setQueryCountryStr(String queryCountryStr) {
        RawData.queryCountryStr = queryCountryStr;
    }



    public static ArrayList<String> getQueryDistStr() {
        return queryDistStr;
    }

    /**
     * Stores the list reference itself, so a later change to that list also shows through
     * getQueryDistStr.
     */
    public static void setQueryDistStr(ArrayList<String> queryDistStr) {
        RawData.queryDistStr = queryDistStr;
    }



    public static String getQueryKeepAllocatedStr() {
        return queryKeepAllocatedStr;
    }

    public static void setQueryKeepAllocatedStr(String queryKeepAllocatedStr) {
        RawData.queryKeepAllocatedStr = queryKeepAllocatedStr;
    }

    public static int getSELECTEDPOSITION() {
        return SELECTEDPOSITION;
    }

    public static void setSELECTEDPOSITION(int SELECTEDPOSITION) {
        RawData.SELECTEDPOSITION = SELECTEDPOSITION;
    }

    public static String getQueryDepartments() {
        return queryDepartments;
    }

    public static void setQueryDepartments(String queryDepartments) {
        RawData.queryDepartments = queryDepartments;
    }

    public static String getQueryFOP() {
        return queryFOP;
    }

    public static void setQueryFOP(String queryFOP) {
        RawData.queryFOP = queryFOP;
    }

    public static String getQuerySalesOffice() {
        return querySalesOffice;
    }

    public static void setQuerySalesOffice(String querySalesOffice) {
        RawData.querySalesOffice = querySalesOffice;
    }

    public static String getQueryLeadCategory() {
        return queryLeadCategory;
    }

    public static void setQueryLeadCategory(String queryLeadCategory) {
        RawData.queryLeadCategory = queryLeadCategory;
    }

    public static String getQueryCampaign() {
        return queryCampaign;
    }

    public static void setQueryCampaign(String queryCampaign) {
        RawData.queryCampaign = queryCampaign;
    }

    public static String getQueryLeadSource() {
        return queryLeadSource;
    }

    public static void setQueryLeadSource(String queryLeadSource) {
        RawData.queryLeadSource = queryLeadSource;
    }

    public static NewsDataModel getNewsDataModel() {
        return newsDataModel;
    }

    public static void setNewsDataModel(NewsDataModel newsDataModel) {
        RawData.newsDataModel = newsDataModel;
    }
    
    public static List<String> getNewsList() {
        return newsList;
    }
    
    public static void setNewsList(List<String> newsList) {
        RawData.newsList = newsList;
    }

    public static String getQueryLeadType() {
        return queryLeadType;
    }

    public static void setQueryLeadType(String queryLeadType) {
        RawData.queryLeadType = queryLeadType;
    }

    public static CustomerLeadModel getLeadModel() {
        return leadModel;
    }

    public static void setLeadModel(CustomerLeadModel leadModel) {
        RawData.leadModel = leadModel;
    }
}
