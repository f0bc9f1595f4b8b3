/*
 * Keeps a local SQLite store of reference data (a Category→Division→Product→Model chain, location
 * and region masters, lead lookups, news) and customer leads, and reads it back as model lists or
 * single strings. The constructor opens one writable handle through the nested helper, whose
 * onCreate builds every table the first time the database file is created, and all query methods
 * then run on that handle. WhenModified values are read as long epoch milliseconds and turned into
 * text by getDate using the server date pattern. getCustomerLeads and getNews parse that text back
 * into a Date with the shared static sdfServer.
 */
package com.nornevo.vle.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One instance holds one writable handle for its whole life, and every query method goes through
 * it.
 */
public class DatabaseOprations {
	/**
	 * The open helper that supplies the handle and owns table creation.
	 */
	DatabaseHelper dh = null;
	/**
	 * Set once in the constructor; no method reopens it.
	 */
	SQLiteDatabase db;
	/**
	 * Static, so all instances share one formatter. Each constructor replaces it with an
	 * equivalent one using the same pattern, and it turns getDate strings back into Date objects.
	 */
	static SimpleDateFormat sdfServer;

    /**
     * getWritableDatabase runs the helper's onCreate when the database file does not exist yet, so
     * the tables exist before any query method runs.
     */
    public DatabaseOprations(Context context) {
		this.dh = new DatabaseHelper(context, DatabaseSupports.DATABASE_NAME, null, DatabaseSupports.DATABASE_VERSION);
		db = this.dh.getWritableDatabase();
		sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
	}

	public void close() {
	}

	/**
	 * Name and version come from DatabaseSupports; the platform calls onCreate only when the
	 * database is first created.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
        
        /**
         * Each statement uses IF NOT EXISTS, so re-running it over existing tables leaves them and
         * their rows alone. Most lookup tables share one shape: an integer primary key, a text
         * label, a nullable IsActive flag (the readers below keep only rows where it is 1) and a
         * non-null WhenModified.
         */
        public void onCreate(SQLiteDatabase database) {
        	database.execSQL("create table IF NOT EXISTS "
					+ "Category" + " (" + "CategoryID"
					+ " INTEGER PRIMARY KEY," + "Category" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null"
					+ ");");

			// Division.CategoryID, Product.DivisionID and Model.ProductID link the four equipment
			// levels. GetModelDesc walks these links with inner joins, and getEquipments filters
			// one level by its parent's ID.
			database.execSQL("create table IF NOT EXISTS "
					+ "Division" + " (" + "DivisionID"
					+ " INTEGER PRIMARY KEY," + "CategoryID"
					+ " INTEGER not null," + "Division" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null" + ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "Product" + " (" + "ProductID"
					+ " INTEGER PRIMARY KEY," + "DivisionID"
					+ " INTEGER not null," + "Product" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null" + ");");

			// Model also carries LeadTypeID, so getEquipmentsModels can filter by both product and
			// lead type.
			database.execSQL("create table IF NOT EXISTS "
					+ "Model" + " (" + "ModelID"
					+ " INTEGER PRIMARY KEY," + "ProductID"
					+ " INTEGER not null,"
					+ "LeadTypeID"
					+ " INTEGER not null,"
					+ "Model" + " text not null," + "IsActive"
					+ " INTEGER null," + "WhenModified"
					+ " DATETIME not null" + ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "LeadCategory" + " (" + "LeadCategoryID"
					+ " INTEGER PRIMARY KEY," + "LeadCategory"
					+ " text not null," + "IsActive"
					+ " INTEGER null," + "WhenModified"
					+ " DATETIME not null" + ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "PurchaseTimeline" + " (" + "PurchaseTimelineID"
					+ " INTEGER PRIMARY KEY," + "Title"
					+ " text not null," + "IsActive"
					+ " INTEGER null," + "WhenModified"
					+ " DATETIME not null" + ");");

			// getCustomerLeads reads every column here by name except StateName, so renaming one
			// breaks that method.
			database.execSQL("create table IF NOT EXISTS "
					+ "CustomerRefLead" + " (" + "LeadID"
					+ " INTEGER PRIMARY KEY,"
					+ "ModelID" + " INTEGER not null,"
					+ "PurchaseTimelineID" + " INTEGER null,"
					+ "ContactName" + " text null,"
					+ "Company" + " text null,"
					+ "Designation" + " text null,"
					+ "Address1" + " text null,"
					+ "Address2" + " text null,"
					+ "Pincode" + " text null,"
					+ "StateName" + " text null,"
					+ "MobileNo" + " text null,"
					+ "EmailAddress" + " text null,"
					+ "Comments" + " text null,"
					+ "LeadStatus" + " text null,"
					+ "DistrictID" + " INTEGER null,"
					+ "ContactDistrictID" + " INTEGER null,"
					+ "ContactAddress" + " text null,"
					+ "Department" + " text null,"
					+ "ContactEmail" + " text null,"
					+ "Language" + " text null,"
					+ "ContactMobileNo" + " text null,"
					+ "ContactPinCode" + " text null,"
					+ "CreatedBy" + " text null,"
					+ "AllocatedTo" + " text null,"
					+ "WhenModified" + " DATETIME not null" + ");");

			database.execSQL(DatabaseSupports.CREATE_TABLE_TIPL_CUSTOMER_LEAD);

			database.execSQL("create table IF NOT EXISTS "
					+ "CountryMaster" + " (" + "CountryID"
					+ " INTEGER PRIMARY KEY," + "Country"
					+ " text not null," + "WhenModified"
					+ " DATETIME not null" + ");");

			// StateMaster.CountryID and DistrictMaster.StateID tie the location levels together;
			// getStates can filter a level by such a parent column.
			database.execSQL("create table IF NOT EXISTS "
					+ "StateMaster" + " (" + "StateID"
					+ " INTEGER PRIMARY KEY," + "CountryID" + " INTEGER," + "State"
					+ " text not null," + "WhenModified"
					+ " DATETIME not null" + ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "DistrictMaster" + " (" + "DistrictID"
					+ " INTEGER PRIMARY KEY," + "StateID" + " INTEGER," + "District"
					+ " text not null," + "WhenModified"
					+ " DATETIME not null" + ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "KeepAllocated" + " (" + "KeepAllocatedID"
					+ " INTEGER PRIMARY KEY,"
					+ "Title" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null"
					+ ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "DepartmentMaster" + " (" + "DepartmentID"
					+ " INTEGER PRIMARY KEY,"
					+ "Department" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null"
					+ ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "FunctionOfPartner" + " (" + "FOPID"
					+ " INTEGER PRIMARY KEY,"
					+ "FOP" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null"
					+ ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "Campaign" + " (" + "CampaignID"
					+ " INTEGER PRIMARY KEY,"
					+ "Campaign" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null"
					+ ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "LeadSourceMaster" + " (" + "LeadSourceID"
					+ " INTEGER PRIMARY KEY,"
					+ "LeadSource" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null"
					+ ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "RegionMaster" + " (" + "RegionID"
					+ " INTEGER PRIMARY KEY,"
					+ "Region" + " text not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null"
					+ ");");

			// Maps a region to state and district pairs, so one StateID may repeat across several
			// rows; GetRegionStates collapses the repeats.
			database.execSQL("create table IF NOT EXISTS "
					+ "RegionState" + " (" + "RegionStateID"
					+ " INTEGER PRIMARY KEY,"
					+ "RegionID" + " INTEGER not null,"
					+ "StateID" + " INTEGER not null,"
					+ "DistrictID" + " INTEGER not null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null" + ");");

			// getNews reads every column here except NewsDate.
			database.execSQL("create table IF NOT EXISTS "
					+ "TIPLNEWS" + " (" + "NewsID"
					+ " INTEGER PRIMARY KEY,"
					+ "title" + " text null,"
					+ "Description" + " text null,"
					+ "yLink" + " text null,"
					+ "ImgName" + " text null,"
					+ "VidName" + " text null,"
					+ "NewsDate" + " DATETIME null,"
					+ "IsActive" + " INTEGER null,"
					+ "WhenModified" + " DATETIME not null" + ");");

			database.execSQL("create table IF NOT EXISTS "
					+ "LeadTypeMaster" + " (" + "LeadTypeID"
					+ " INTEGER PRIMARY KEY," + "LeadType"
					+ " text not null," + "IsActive"
					+ " INTEGER null," + "WhenModified"
					+ " DATETIME not null" + ");");
		}
        
        public void onUpgrade(SQLiteDatabase database,
                int oldVersion, int newVersion) {
		}
	}

	// Returns the value of column, or "NA" when no value is given or no row matches.
	public String getSelected(String tablename, String column, String where, String whereValue) {
		// An empty whereValue returns "NA" without querying; the comparison matches only "", so a
		// space still runs the query.
		if (!whereValue.equalsIgnoreCase("")) {
			Cursor c = db.rawQuery("Select " + column + " from " + tablename + " where " + where + " = ?", new String[] { whereValue });
			try {
				// Only the first matching row counts, and if its column is NULL, getString gives
				// null rather than "NA".
				if (c.moveToNext()) {
					return c.getString(c.getColumnIndex(column));
				}
			} finally {
				c.close();
			}
		}
		return "NA";
	}

	// True if the query returns at least one row; false on any error.
	public Boolean executeQuery(String query) {
		// Try-with-resources closes the cursor on both paths, and getCount makes the query run so
		// errors surface inside the try.
		try (Cursor c = db.rawQuery(query, null)) {
			return c.getCount() > 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Newest WhenModified across the four equipment tables, as server-format text, or "" when all
	 * four are empty. UNION also drops equal timestamps, which cannot change the maximum.
	 */
	public String GetEquipmentLatesDate() {
		Cursor c;
		c = db.rawQuery("Select " + "WhenModified" + " from "
				+ "Category"
				+ " UNION Select " + "WhenModified" + " from "
				+ "Division"
				+ " UNION Select " + "WhenModified" + " from "
				+ "Product"
				+ " UNION Select " + "WhenModified" + " from "
				+ "Model"
				+ " ORDER BY " + "WhenModified" + " DESC Limit 1",
				null);
		if (c.moveToNext()) {
			long date = c.getLong(c
					.getColumnIndex("WhenModified"));
			return getDate(date);
		}
		return "";
	}
	
	/**
	 * Same approach for the three location masters: the newest WhenModified, or "" when they hold
	 * no rows.
	 */
	public String GetStateLatesDate() {
		Cursor c;
		c = db.rawQuery("Select " + "WhenModified" + " from "
				+ "CountryMaster"
				+ " UNION Select " + "WhenModified" + " from "
				+ "StateMaster"
				+ " UNION Select " + "WhenModified" + " from "
				+ "DistrictMaster"
				+ " ORDER BY " + "WhenModified" + " DESC Limit 1",
				null);
		if (c.moveToNext()) {
			long date = c.getLong(c
					.getColumnIndex("WhenModified"));
			return getDate(date);
		}
		return "";
	}
	
	/**
	 * Same for RegionState and RegionMaster together.
	 */
	public String GetStateRegionLatesDate() {
		Cursor c;
		c = db.rawQuery("Select " + "WhenModified" + " from "
				+ "RegionState"
				+ " UNION Select " + "WhenModified" + " from "
				+ "RegionMaster"
				+ " ORDER BY " + "WhenModified" + " DESC Limit 1",
				null);
		if (c.moveToNext()) {
			long date = c.getLong(c
					.getColumnIndex("WhenModified"));
			return getDate(date);
		}
		return "";
	}
	
	/**
	 * Builds a comma list of the distinct StateIDs for one region; rows (1,5), (1,5), (1,7) for
	 * RegionID 1 give the two IDs 5 and 7 joined by a comma. The list fits the IN (...) filters of
	 * the String overload of getEquipments and of getStateFilterModel.
	 */
	public String GetRegionStates(int RegionID) {
		Cursor c;
		// The alias is "StateID" plus "s", which is why the read below looks up "StateIDs".
		c = db.rawQuery("Select GROUP_CONCAT(" + "StateID" + ",',') as " + "StateID" + "s from (select " + "StateID" + " from " + "RegionState"
				+ "  WHERE " + "RegionID" + " = " + RegionID
					+ " GROUP BY " + "StateID" + ")",
				null);
		// An aggregate over zero rows still returns one row holding NULL, so the isNull check is
		// what makes a region with no states return "".
		if (c.moveToNext() && !c.isNull(0)) {
			return c.getString(c
					.getColumnIndex("StateID" + "s"));
		}
		return "";
	}
	
	public String GetLatesDate(String Table) {
		Cursor c;
		// MAX always yields exactly one row, even for an empty table, where the value is NULL;
		// moveToNext is therefore true either way.
		c = db.rawQuery("Select MAX(" + "WhenModified" + ") as " + "WhenModified" + " from "
				+ Table,
				null);
		if (c.moveToNext()) {
			long date = c.getLong(c
					.getColumnIndex("WhenModified"));
			return getDate(date);
		}
		return "";
	}
	
	/**
	 * Static and builds its own formatter, so it works without an instance. Calendar.getInstance
	 * uses the device's default time zone, so the same millis can print differently on devices set
	 * to different zones.
	 */
	public static String getDate(long milliSeconds) {
		SimpleDateFormat formatter = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
 
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	
	/**
	 * With an empty where, the whole table comes back, inactive rows included. Otherwise only
	 * active rows whose where column equals whereid are returned; for example, where "CategoryID"
	 * and whereid 3 list the active divisions of category 3.
	 */
	public ArrayList<EquipmentsModel> getEquipments(String tablename,
			String idcolumn, String valcolumn, String where, int whereid) {
		Cursor c;
		if (where.equalsIgnoreCase("")) {
			c = db.query(tablename, null, null, null, null, null, null);
		} else {
			c = db.query(tablename, null, where + "=? AND " + "IsActive" +"=?",
					new String[] { whereid + "", "1" }, null, null, null);
		}
		ArrayList<EquipmentsModel> Equipments = new ArrayList<EquipmentsModel>();
		while (c.moveToNext()) {
			int ID = c.getInt(c.getColumnIndex(idcolumn));
			String NME = c.getString(c.getColumnIndex(valcolumn));

			EquipmentsModel Equipment = new EquipmentsModel(ID, NME);
			Equipments.add(Equipment);
		}
		c.close();
		return Equipments;
	}

	/**
	 * Lists active models for one product and lead type; tablename must have ProductID, LeadTypeID
	 * and IsActive columns.
	 */
	public ArrayList<EquipmentsModel> getEquipmentsModels(String tablename,
			String idcolumn, String valcolumn, int checkID, int leadTypeID) {
		Cursor c;
        c = db.query(tablename, null, "ProductID" + "=? AND " + "LeadTypeID" + "=? AND " + "IsActive" + "=?",
                new String[]{checkID + "", leadTypeID + "", "1"}, null,
                null, null);

        ArrayList<EquipmentsModel> Equipments = new ArrayList<EquipmentsModel>();
		while (c.moveToNext()) {
			int ID = c.getInt(c.getColumnIndex(idcolumn));
			String NME = c.getString(c.getColumnIndex(valcolumn));
			EquipmentsModel Equipment = new EquipmentsModel(ID, NME);
			Equipments.add(Equipment);
		}
		c.close();
		return Equipments;
	}

	/**
	 * Every active row becomes an ID and label pair; there is no parent filter here.
	 */
	public ArrayList<KeyValueDataModel> getKeyValueDataModel(
			String tablename, String idcolumn, String valcolumn) {
		Cursor c;
		c = db.query(tablename, null, "IsActive=?", new String[] { "1" },
				null, null, null);

		ArrayList<KeyValueDataModel> keyValues = new ArrayList<KeyValueDataModel>();
		while (c.moveToNext()) {
			int ID = c.getInt(c.getColumnIndex(idcolumn));
			String NME = c.getString(c.getColumnIndex(valcolumn));
			KeyValueDataModel keyValue = new KeyValueDataModel(ID, NME);
			keyValues.add(keyValue);
		}
		c.close();
		return keyValues;
	}
	
	/**
	 * This overload takes whereid as a comma list placed inside IN (...). For example, "5,7" from
	 * GetRegionStates with where "StateID" keeps active rows whose StateID is 5 or 7.
	 */
	public ArrayList<EquipmentsModel> getEquipments(String tablename,
			String idcolumn, String valcolumn, String where, String whereid) {
		Cursor c;
		if (where.equalsIgnoreCase("")) {
			c = db.query(tablename, null, null, null, null, null, null);
		} else {
			c = db.query(tablename, null, where + " IN ("+ whereid +") AND " + "IsActive" +"=?",
					new String[] { "1" }, null, null, null);
		}

		ArrayList<EquipmentsModel> Equipments = new ArrayList<EquipmentsModel>();
		while (c.moveToNext()) {
			int ID = c.getInt(c.getColumnIndex(idcolumn));
			String NME = c.getString(c.getColumnIndex(valcolumn));

			EquipmentsModel Equipment = new EquipmentsModel(ID, NME);
			Equipments.add(Equipment);
		}
		c.close();
		return Equipments;
	}

	/**
	 * An empty searchText lists all rows, newest WhenModified first. Otherwise it keeps leads
	 * whose product or model name contains the text, via SQLite LIKE with % on both sides. That
	 * branch has no ORDER BY, so result order is whatever SQLite returns.
	 */
	public ArrayList<CustomerLeadModel> getCustomerLeads(String searchText, String tablename) {
		Cursor c;
		if (searchText.equalsIgnoreCase("")) {
			c = db.query(tablename, null, null, null, null, null, "WhenModified" + " DESC");
		} else {
			c = db.rawQuery("Select CL.* from "+tablename+ " AS CL " +
					"INNER JOIN "+"Model"+" AS M " +
					" ON M."+"ModelID"+" = CL."+"ModelID"+" " +
					"INNER JOIN "+"Product"+" AS P " +
					" ON P."+"ProductID"+" = M."+"ProductID"+" " +
					"Where P."+"Product" +" like ? or " +
					"M."+"Model"+" like ?",
					new String[] { "%" + searchText + "%", "%" + searchText + "%" });
		}

		ArrayList<CustomerLeadModel> customerLeadModels = new ArrayList<CustomerLeadModel>();
		while (c.moveToNext()) {

			int leadID = c.getInt(c.getColumnIndex("LeadID"));
			int modelID = c.getInt(c.getColumnIndex("ModelID"));
			// ID columns that may be NULL are read as strings, so an absent value stays null
			// instead of becoming 0.
			String purchaseTimelineID = c.getString(c.getColumnIndex("PurchaseTimelineID"));
			String contactName = c.getString(c.getColumnIndex("ContactName"));
			String company = c.getString(c.getColumnIndex("Company"));
			String designation = c.getString(c.getColumnIndex("Designation"));
			String address1 = c.getString(c.getColumnIndex("Address1"));
			String address2 = c.getString(c.getColumnIndex("Address2"));
			String pincode = c.getString(c.getColumnIndex("Pincode"));
			String mobileNo = c.getString(c.getColumnIndex("MobileNo"));
			String emailAddress = c.getString(c.getColumnIndex("EmailAddress"));
			String comments = c.getString(c.getColumnIndex("Comments"));

			String leadStatus = c.getString(c.getColumnIndex("LeadStatus"));

            // The stored millis go through getDate and back through sdfServer to become a Date.
            // Any text containing "1970", such as that produced from a zero value, leaves date
            // null. A parse failure is printed, and date stays null.
            long whenModifiedDate = c.getLong(c.getColumnIndex("WhenModified"));
            Date date = null;
            String WhenModified = getDate(whenModifiedDate);
            if (WhenModified != null) {
                try {
                    if (!TextUtils.isEmpty(WhenModified) && !WhenModified.contains("1970"))
                        date = sdfServer.parse(WhenModified);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

			String districtID = c.getString(c.getColumnIndex("DistrictID"));
			String contactDistrictID = c.getString(c.getColumnIndex("ContactDistrictID"));
			String contactAddress = c.getString(c.getColumnIndex("ContactAddress"));
			String contactMobileNo = c.getString(c.getColumnIndex("ContactMobileNo"));
			String contactEmail = c.getString(c.getColumnIndex("ContactEmail"));
			String contactPinCode = c.getString(c.getColumnIndex("ContactPinCode"));
			String language = c.getString(c.getColumnIndex("Language"));
			String department = c.getString(c.getColumnIndex("Department"));
			String createdBy = c.getString(c.getColumnIndex("CreatedBy"));
			String allocatedTo = c.getString(c.getColumnIndex("AllocatedTo"));
			customerLeadModels.add(new CustomerLeadModel(leadID, modelID, purchaseTimelineID, contactName, company, designation,
					address1, address2, pincode, mobileNo, emailAddress, comments, leadStatus, date, districtID, contactDistrictID,
					contactAddress, contactMobileNo, contactEmail, contactPinCode, language, department, createdBy, allocatedTo));
		}
		c.close();
		return customerLeadModels;
	}

	/**
	 * Returns "Product | Model" for one model, built from the first joined row. The inner joins
	 * require the whole chain up to Category to exist; a missing link at any level gives "NA".
	 */
	public String GetModelDesc(int modelID) {
		Cursor c;
		c = db.rawQuery("Select model."+"Model"+", " +
				"product."+"Product"+", " +
				"division."+"Division"+", " +
				"category."+"Category"+" from "
						+"Model"+ " model inner join "+ "Product"+" product on product."+"ProductID"+" = model."+"ProductID"
						+" inner join "+ "Division"+" division on division."+"DivisionID"+" = product."+"DivisionID"
				+" inner join "+ "Category"+" category on category."+"CategoryID"+" = division."+"CategoryID"
				+" Where model."+"ModelID"+"= "+modelID,
				null);
		if (c.moveToNext()) {
			String productName = c.getString(c.getColumnIndex("Product"));
			String modelName = c.getString(c.getColumnIndex("Model"));
			return productName+" | "+modelName;
		}
		return "NA";
	}
	
	/**
	 * Unlike getEquipments, this branches on whereid, not where, and does not filter on IsActive.
	 * The equality value is bound as a parameter.
	 */
	public ArrayList<StateModel> getStates(String tablename,
										   String idcolumn, String valcolumn, String where, String whereid) {
		Cursor c;
		if (whereid.equalsIgnoreCase("")) {
			c = db.query(tablename, null, null, null, null, null, null);
		} else {
			c = db.query(tablename, null, where + "=?",
					new String[] { whereid }, null, null, null);
		}

		ArrayList<StateModel> States = new ArrayList<StateModel>();
		while (c.moveToNext()) {
			int ID = c.getInt(c.getColumnIndex(idcolumn));
			String NME = c.getString(c.getColumnIndex(valcolumn));

			StateModel State = new StateModel(ID, NME);
			States.add(State);
		}
		c.close();
		return States;
	}
 
	/**
	 * whereid is a comma list for IN (...), and every returned item is built with true as its
	 * third argument. An empty whereid returns the whole table.
	 */
	public ArrayList<StateFilterModel> getStateFilterModel(String tablename,
			String idcolumn, String valcolumn, String where, String whereid) {
		Cursor c;
		if (whereid.equalsIgnoreCase("")) {
			c = db.query(tablename, null, null, null, null, null, null);
		} else {
			c = db.query(tablename, null, where + " IN ("+whereid+") " , null, null, null, null);
		}

		ArrayList<StateFilterModel> stateFilterModels = new ArrayList<StateFilterModel>();
		while (c.moveToNext()) {
			int ID = c.getInt(c.getColumnIndex(idcolumn));
			String NME = c.getString(c.getColumnIndex(valcolumn));
			StateFilterModel stateFilterModel = new StateFilterModel(ID, NME, true);
			stateFilterModels.add(stateFilterModel);
		}
		c.close();
		return stateFilterModels;
	}

	/**
	 * Only active news is returned, newest first, optionally narrowed to titles containing
	 * searchText. WhenModified becomes a Date the same way as in getCustomerLeads, with "1970"
	 * text leaving it null.
	 */
	public ArrayList<NewsDataModel> getNews(String searchText) {
		Cursor c;
		if (searchText.equalsIgnoreCase("")) {
			c = db.query("TIPLNEWS", null, "IsActive" + "=1", null, null, null, "WhenModified" + " DESC");
		} else {
			c = db.query("TIPLNEWS", null, "IsActive"+ "=1 AND " + "title" + " LIKE ? ",
					new String[] { "%"+searchText+"%" }, null, null, "WhenModified" + " DESC");
		}

		ArrayList<NewsDataModel> newsDataModels = new ArrayList<NewsDataModel>();
		while (c.moveToNext()) {

			int newsID = c.getInt(c.getColumnIndex("NewsID"));
			String title = c.getString(c.getColumnIndex("title"));
			String desc = c.getString(c.getColumnIndex("Description"));
			String link = c.getString(c.getColumnIndex("yLink"));
			String imgName = c.getString(c.getColumnIndex("ImgName"));
			String newsVideo = c.getString(c.getColumnIndex("VidName"));

			long whenModifiedDate = c.getLong(c.getColumnIndex("WhenModified"));
			Date date = null;
			String WhenModified = getDate(whenModifiedDate);
			if (WhenModified != null) {
				try {
					if (!TextUtils.isEmpty(WhenModified) && !WhenModified.contains("1970"))
						date = sdfServer.parse(WhenModified);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			NewsDataModel newsDataModel = new NewsDataModel(newsID, title, desc, link, imgName, newsVideo, null, date);
			newsDataModels.add(newsDataModel);
		}
		c.close();
		return newsDataModels;
	}
}
