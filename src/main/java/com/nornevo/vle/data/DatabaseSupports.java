/*
 * Names the local SQLite database, its tables and its columns as shared constants, and builds a
 * CREATE TABLE IF NOT EXISTS statement for each table from them, so code that concatenates SQL,
 * such as the parse methods of EquipmentsModel, spells every identifier the same way. The lookup
 * tables link only through plain ID columns with no foreign-key clauses: CountryID on states,
 * StateID on districts, CategoryID on divisions, DivisionID on products, and ProductID and
 * LeadTypeID on models, while RegionState ties a region to a state and a district. Every table has
 * a non-null WhenModified column, and most also have a nullable IsActive flag.
 */
package com.nornevo.vle.data;

/**
 * Holds only static final values, all fixed when the class loads; nothing here opens or changes a
 * database.
 */
public class DatabaseSupports {
    /**
     * Every create statement here uses IF NOT EXISTS, so running them again on a database that
     * already has a table leaves that table as it is; a column added to one of these statements
     * does not reach an existing table through that statement alone.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "TIPLVLEDB_V1";
    public static final String USERS_PASSWORD = "YOUR_PASSWORD";

    /**
     * Lead sources have a LeadSourceID key, non-null LeadSource text, a nullable IsActive and a
     * non-null WhenModified, the same four-column shape that several other lookup tables here use.
     */
    public static final String TABLE_TIPL_LEAD_SOURCE= "LeadSourceMaster";// Table Name LeadSourceMaster
    /**
     * Model rows carry a required LeadTypeID, so each model names one lead type by its ID.
     */
    public static final String TABLE_TIPL_LEAD_TYPE_MASTER = "LeadTypeMaster";// Table Name LeadTypeMaster
    /**
     * Countries have only an ID, a name and WhenModified; with no IsActive column, a query that
     * filters this table on IsActive fails with a no-such-column error.
     */
    public static final String TABLE_TIPL_COUNTRTY_MASTER = "CountryMaster";// Table Name CountryMaster
    public static final String TABLE_TIPL_LEAD_CATEGORY= "LeadCategory";// Table Name LeadCategory
    public static final String TABLE_TIPL_FUNCT_OF_PARTNER= "FunctionOfPartner";// Table Name FunctionOfPartner
    /**
     * News rows keep title, description, media names and NewsDate all nullable; only NewsID and
     * WhenModified are required.
     */
    public static final String TABLE_TIPL_NEWS= "TIPLNEWS";// Table Name TIPLNEWS
    /**
     * The name column of this table is also called Category; SQLite keeps table and column names
     * apart, so the clash is valid, and the same holds for Division, Product, Model, Campaign and
     * LeadCategory.
     */
    public static final String TABLE_TIPL_CATEGORY= "Category";
    /**
     * Divisions require a CategoryID, which makes Category the top of the chain Category,
     * Division, Product, Model.
     */
    public static final String TABLE_TIPL_DIVISION= "Division";
    public static final String TABLE_TIPL_PRODUCT= "Product";
    /**
     * Models require both a ProductID and a LeadTypeID, and their Model name column receives the
     * ModelNo field from the server.
     */
    public static final String TABLE_TIPL_MODEL= "Model";
    public static final String TABLE_TIPL_CAMPAIGN= "Campaign";
    /**
     * Regions link to states and districts only through RegionState.
     */
    public static final String TABLE_TIPL_REGION= "RegionMaster";// Table Name RegionMaster
    /**
     * StateMaster declares CountryID without not null, so a state row may lack a country.
     */
    public static final String TABLE_TIPL_STATE_MASTER= "StateMaster";// Table Name StateMaster
    public static final String TABLE_TIPL_DEPARTMENT_MASTER= "DepartmentMaster";// Table Name DepartmentMaster
    /**
     * DistrictMaster likewise leaves StateID nullable.
     */
    public static final String TABLE_TIPL_DISTRICT_MASTER= "DistrictMaster";// Table Name DistrictMaster
    /**
     * Purchase timelines store their label in a column named Title, and CustomerLead refers to
     * them through a nullable PurchaseTimelineID.
     */
    public static final String TABLE_TIPL_PURCHASE_TIMELINE ="PurchaseTimeline";// Customer Purchase Timeline Master
    public static final String TABLE_TIPL_CUSTOMER_REF_LEAD ="CustomerRefLead";// Customer reference Lead Master
    /**
     * A customer lead requires only LeadID, ModelID and WhenModified; every other column,
     * including both district links, may be null, and the table has no IsActive column.
     */
    public static final String TABLE_TIPL_CUSTOMER_LEAD ="CustomerLead";// Customer Lead Master
    /**
     * Shares the Title column name with PurchaseTimeline; the two live in separate tables, so they
     * do not collide.
     */
    public static final String TABLE_TIPL_KEEP_ALLOCATED ="KeepAllocated";// Customer Lead allocated to Master
    /**
     * Each RegionState row requires a RegionID, a StateID and a DistrictID; uniqueness rests only
     * on RegionStateID, so the schema lets the same triple appear under two keys.
     */
    public static final String TABLE_TIPL_REGION_STATE= "RegionState";// Table Name RegionState

    /**
     * IsActive is declared INTEGER null in every table that has it, so a row inserted without a
     * value holds NULL, which matches neither IsActive = 0 nor IsActive = 1.
     */
    public static final String COLUMN_IS_ACTIVE= "IsActive";
    /**
     * WhenModified is DATETIME not null in every table. SQLite gives a DATETIME column numeric
     * affinity, so the quoted millisecond counts that EquipmentsModel inserts, such as "0" after a
     * failed date parse, are stored as integers, and comparisons on rows written that way work in
     * epoch milliseconds rather than date text.
     */
    public static final String COLUMN_WHENMODIFIED= "WhenModified";

    /**
     * Each ID constant names the INTEGER PRIMARY KEY of its own table, which SQLite uses as the
     * rowid itself. IDs from the server are stored as given, and inserting a second row with an ID
     * that already exists fails. Several of these names also appear as plain link columns in other
     * tables.
     */
    public static final String COLUMN_LEAD_SOURCE_ID= "LeadSourceID";
    public static final String COLUMN_LEAD_TYPE_ID= "LeadTypeID";
    public static final String COLUMN_CATEGORY_ID= "CategoryID";
    public static final String COLUMN_REGION_ID= "RegionID";
    public static final String COLUMN_COUNTRTY_ID= "CountryID";
    public static final String COLUMN_STATE_ID= "StateID";
    public static final String COLUMN_CAMPAIGN_ID= "CampaignID";
    public static final String COLUMN_PRODUCT_ID= "ProductID";
    public static final String COLUMN_FOP_ID= "FOPID";
    public static final String COLUMN_MODEL_ID= "ModelID";
    public static final String COLUMN_NEWS_ID= "NewsID";
    public static final String COLUMN_DEPARTMENT_ID= "DepartmentID";
    public static final String COLUMN_LEAD_CATEGORY_ID= "LeadCategoryID";
    public static final String COLUMN_DIVISION_ID= "DivisionID";
    /**
     * DistrictID is the key of DistrictMaster, a required column in RegionState and a nullable
     * column in CustomerLead.
     */
    public static final String COLUMN_DISTRICT_ID= "DistrictID";
    public static final String COLUMN_REGION_STATE_ID= "RegionStateID";
    public static final String COLUMN_PURCHASE_TIMELINE_ID = "PurchaseTimelineID";
    /**
     * The customer lead key is the column LeadID.
     */
    public static final String COLUMN_CUSTOMER_LEAD_ID = "LeadID";
    public static final String COLUMN_KEEP_ALLOCATED_ID = "KeepAllocatedID";


    /**
     * StateMaster stores its name as State, while CustomerLead keeps its own text copy under
     * StateName.
     */
    public static final String COLUMN_STATE_NAME= "State";
    public static final String COLUMN_LEAD_SOURCE= "LeadSource";
    public static final String COLUMN_LEAD_TYPE= "LeadType";
    public static final String COLUMN_REGION= "Region";
    public static final String COLUMN_CATEGORY_NAME= "Category";
    public static final String COLUMN_CAMPAIGN= "Campaign";
    public static final String COLUMN_DEPARTMENT= "Department";
    public static final String COLUMN_COUNTRTY_NAME= "Country";
    public static final String COLUMN_LEAD_CATEGORY_NAME= "LeadCategory";
    public static final String COLUMN_DIVISION_NAME= "Division";
    public static final String COLUMN_PRODUCT_NAME= "Product";
    public static final String COLUMN_FOP= "FOP";
    /**
     * Holds what EquipmentsModel.parseModelNoModel reads from the ModelNo field of each server
     * record.
     */
    public static final String COLUMN_MODEL_NAME= "Model";
    public static final String COLUMN_DISTRICT_NAME= "District";
    /**
     * This constant and the next share the value Title, and each applies to its own table.
     */
    public static final String COLUMN_PURCHASE_TIMELINE_NAME = "Title";
    public static final String COLUMN_KEEP_ALLOCATED_NAME = "Title";

    /**
     * The value is lowercase title; SQLite matches column names without regard to case, so a query
     * may also write it as Title.
     */
    public static final String COLUMN_NEWS_TITLE = "title";
    public static final String COLUMN_NEWS_DESC = "Description";
    public static final String COLUMN_NEWS_YLINK = "yLink";
    public static final String COLUMN_NEWS_IMG_NAME = "ImgName";
    public static final String COLUMN_NEWS_VID_NAME = "VidName";
    /**
     * NewsDate is a nullable DATETIME, unlike the required WhenModified.
     */
    public static final String COLUMN_NEWS_DATE = "NewsDate";

    public static final String COLUMN_USER_LEAD_CONTACT_NAME = "ContactName";
    /**
     * Same string as COLUMN_MODEL_ID; the CustomerLead statement declares it INTEGER not null, so
     * a lead cannot be inserted without a model.
     */
    public static final String COLUMN_CUSTOMER_LEAD_MODEL_ID = "ModelID";
    public static final String COLUMN_CUSTOMER_LEAD_COMANY = "Company";
    public static final String COLUMN_CUSTOMER_LEAD_DESIGNATION = "Designation";
    public static final String COLUMN_CUSTOMER_LEAD_ADDRESS1 = "Address1";
    public static final String COLUMN_CUSTOMER_LEAD_ADDRESS2 = "Address2";
    /**
     * Pincode, the mobile numbers and ContactPinCode are text columns, so a value given as text
     * keeps leading zeros or a leading plus sign instead of being turned into a number.
     */
    public static final String COLUMN_CUSTOMER_LEAD_PINCODE = "Pincode";
    /**
     * A free-text state name, not a StateID link to StateMaster.
     */
    public static final String COLUMN_CUSTOMER_LEAD_STATE = "StateName";
    public static final String COLUMN_CUSTOMER_LEAD_MOBILE = "MobileNo";
    public static final String COLUMN_CUSTOMER_LEAD_EMAIL = "EmailAddress";
    public static final String COLUMN_CUSTOMER_LEAD_COMMENTS = "Comments";
    public static final String COLUMN_CUSTOMER_LEAD_STATUS = "LeadStatus";
    /**
     * Same string as COLUMN_DISTRICT_ID, which the CustomerLead statement uses for this column, so
     * the two constants name one column.
     */
    public static final String COLUMN_CUSTOMER_LEAD_DISTRICT_ID = "DistrictID";
    /**
     * ContactDistrictID is a second district column, separate from DistrictID.
     */
    public static final String COLUMN_CUSTOMER_LEAD_CONTACT_DISTRICT_ID = "ContactDistrictID";
    public static final String COLUMN_CUSTOMER_LEAD_CONTACT_ADDRESS = "ContactAddress";
    /**
     * Same string as COLUMN_DEPARTMENT, but in CustomerLead it is a text column, not a
     * DepartmentID link to DepartmentMaster.
     */
    public static final String COLUMN_CUSTOMER_LEAD_CONTACT_DEPT = "Department";
    public static final String COLUMN_CUSTOMER_LEAD_CONTACT_EMAIL = "ContactEmail";
    public static final String COLUMN_CUSTOMER_LEAD_CONTACT_LANGUAGE = "Language";
    public static final String COLUMN_CUSTOMER_LEAD_CONTACT_MOBILE = "ContactMobileNo";
    public static final String COLUMN_CUSTOMER_LEAD_CONTACT_PIN = "ContactPinCode";
    /**
     * CreatedBy and AllocatedTo are stored as text, not as integer IDs.
     */
    public static final String COLUMN_CUSTOMER_LEAD_CREATED_BY = "CreatedBy";
    public static final String COLUMN_CUSTOMER_LEAD_ALLOCATED_TO = "AllocatedTo";

    // Keep Allocated table create statement
    public static final String CREATE_TABLE_TIPL_KEEP_ALLOCATED = "create table IF NOT EXISTS " + TABLE_TIPL_KEEP_ALLOCATED
            + " (" + COLUMN_KEEP_ALLOCATED_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_KEEP_ALLOCATED_NAME + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Purchase Timeline table create statement
    public static final String CREATE_TABLE_TIPL_PURCHASE_TIMELINE = "create table IF NOT EXISTS " + TABLE_TIPL_PURCHASE_TIMELINE
            + " (" + COLUMN_PURCHASE_TIMELINE_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_PURCHASE_TIMELINE_NAME + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Customer Lead table create statement
    public static final String CREATE_TABLE_TIPL_CUSTOMER_LEAD = "create table IF NOT EXISTS " + TABLE_TIPL_CUSTOMER_LEAD
            + " (" + COLUMN_CUSTOMER_LEAD_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_CUSTOMER_LEAD_MODEL_ID + " INTEGER not null,"
            + COLUMN_PURCHASE_TIMELINE_ID + " INTEGER null,"
            + COLUMN_USER_LEAD_CONTACT_NAME + " text null,"
            + COLUMN_CUSTOMER_LEAD_COMANY + " text null,"
            + COLUMN_CUSTOMER_LEAD_DESIGNATION + " text null,"
            + COLUMN_CUSTOMER_LEAD_ADDRESS1 + " text null,"
            + COLUMN_CUSTOMER_LEAD_ADDRESS2 + " text null,"
            + COLUMN_CUSTOMER_LEAD_PINCODE + " text null,"
            + COLUMN_CUSTOMER_LEAD_STATE + " text null,"
            + COLUMN_CUSTOMER_LEAD_MOBILE + " text null,"
            + COLUMN_CUSTOMER_LEAD_EMAIL + " text null,"
            + COLUMN_CUSTOMER_LEAD_COMMENTS + " text null,"
            + COLUMN_CUSTOMER_LEAD_STATUS + " text null,"
            + COLUMN_DISTRICT_ID + " INTEGER null,"
            + COLUMN_CUSTOMER_LEAD_CONTACT_DISTRICT_ID + " INTEGER null,"
            + COLUMN_CUSTOMER_LEAD_CONTACT_ADDRESS + " text null,"
            + COLUMN_CUSTOMER_LEAD_CONTACT_DEPT + " text null,"
            + COLUMN_CUSTOMER_LEAD_CONTACT_EMAIL + " text null,"
            + COLUMN_CUSTOMER_LEAD_CONTACT_LANGUAGE + " text null,"
            + COLUMN_CUSTOMER_LEAD_CONTACT_MOBILE + " text null,"
            + COLUMN_CUSTOMER_LEAD_CONTACT_PIN + " text null,"
            + COLUMN_CUSTOMER_LEAD_CREATED_BY + " text null,"
            + COLUMN_CUSTOMER_LEAD_ALLOCATED_TO + " text null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";


    // Department table create statement
    public static final String CREATE_TABLE_TIPL_DEPARTMENT = "create table IF NOT EXISTS " + TABLE_TIPL_DEPARTMENT_MASTER
            + " (" + COLUMN_DEPARTMENT_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_DEPARTMENT + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // State table create statement
    public static final String CREATE_TABLE_TIPL_STATE = "create table IF NOT EXISTS " + TABLE_TIPL_STATE_MASTER
            + " (" + COLUMN_STATE_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_COUNTRTY_ID + " INTEGER,"
            + COLUMN_STATE_NAME + " text not null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Country table create statement
    public static final String CREATE_TABLE_TIPL_COUNTRY = "create table IF NOT EXISTS " + TABLE_TIPL_COUNTRTY_MASTER
            + " (" + COLUMN_COUNTRTY_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_COUNTRTY_NAME + " text not null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Region table create statement
    public static final String CREATE_TABLE_TIPL_REGION = "create table IF NOT EXISTS " + TABLE_TIPL_REGION
            + " (" + COLUMN_REGION_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_REGION + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Region State table create statement
    public static final String CREATE_TABLE_TIPL_REGION_STATE = "create table IF NOT EXISTS " + TABLE_TIPL_REGION_STATE
            + " (" + COLUMN_REGION_STATE_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_REGION_ID + " INTEGER not null,"
            + COLUMN_STATE_ID + " INTEGER not null,"
            + COLUMN_DISTRICT_ID + " INTEGER not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // District table create statement
    public static final String CREATE_TABLE_TIPL_DISTRICT = "create table IF NOT EXISTS " + TABLE_TIPL_DISTRICT_MASTER
            + " (" + COLUMN_DISTRICT_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_STATE_ID + " INTEGER,"
            + COLUMN_DISTRICT_NAME + " text not null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";


    // Lead Source table create statement
    public static final String CREATE_TABLE_TIPL_LEAD_SOURCE = "create table IF NOT EXISTS "+ TABLE_TIPL_LEAD_SOURCE
            +" ("+ COLUMN_LEAD_SOURCE_ID +" INTEGER PRIMARY KEY,"
            + COLUMN_LEAD_SOURCE + " text not null,"
            +COLUMN_IS_ACTIVE +" INTEGER null,"
            +COLUMN_WHENMODIFIED +" DATETIME not null);";

    // Lead Type table create statement
    public static final String CREATE_TABLE_TIPL_LEAD_TYPE = "create table IF NOT EXISTS " + TABLE_TIPL_LEAD_TYPE_MASTER
            + " (" + COLUMN_LEAD_TYPE_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_LEAD_TYPE + " text not null,"
            +COLUMN_IS_ACTIVE +" INTEGER null,"
            +COLUMN_WHENMODIFIED +" DATETIME not null);";

    //Campaign Type table create statement
    public static final String CREATE_TABLE_TIPL_CAMPAIGN = "create table IF NOT EXISTS " + TABLE_TIPL_CAMPAIGN
            + " (" + COLUMN_CAMPAIGN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_CAMPAIGN + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Category table create statement
    public static final String CREATE_TABLE_TIPL_CATEGORY = "create table IF NOT EXISTS " + TABLE_TIPL_CATEGORY
            + " (" + COLUMN_CATEGORY_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_CATEGORY_NAME + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Lead Category table create statement
    public static final String CREATE_TABLE_TIPL_LEAD_CATEGORY = "create table IF NOT EXISTS " + TABLE_TIPL_LEAD_CATEGORY
            + " (" + COLUMN_LEAD_CATEGORY_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_LEAD_CATEGORY_NAME + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Tipl Division table create statement
    public static final String CREATE_TABLE_TIPL_DIVISION = "create table IF NOT EXISTS " + TABLE_TIPL_DIVISION
            + " (" + COLUMN_DIVISION_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_CATEGORY_ID + " INTEGER not null,"
            + COLUMN_DIVISION_NAME + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Product table create statement
    public static final String CREATE_TABLE_TIPL_PRODUCT = "create table IF NOT EXISTS " + TABLE_TIPL_PRODUCT
            + " (" + COLUMN_PRODUCT_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_DIVISION_ID + " INTEGER not null,"
            + COLUMN_PRODUCT_NAME + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    //Channel Partner Function table create statement
    public static final String CREATE_TABLE_TIPL_FOP = "create table IF NOT EXISTS " + TABLE_TIPL_FUNCT_OF_PARTNER
            + " (" + COLUMN_FOP_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_FOP + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    // Model table create statement
    public static final String CREATE_TABLE_TIPL_MODEL = "create table IF NOT EXISTS " + TABLE_TIPL_MODEL
            + " (" + COLUMN_MODEL_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_PRODUCT_ID + " INTEGER not null,"
            + COLUMN_LEAD_TYPE_ID + " INTEGER not null,"
            + COLUMN_MODEL_NAME + " text not null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";

    //News Type table create statement
    public static final String CREATE_TABLE_TIPL_NEWS = "create table IF NOT EXISTS " + TABLE_TIPL_NEWS
            + " (" + COLUMN_NEWS_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_NEWS_TITLE + " text null,"
            + COLUMN_NEWS_DESC + " text null,"
            + COLUMN_NEWS_YLINK + " text null,"
            + COLUMN_NEWS_IMG_NAME + " text null,"
            + COLUMN_NEWS_VID_NAME + " text null,"
            + COLUMN_NEWS_DATE + " DATETIME null,"
            + COLUMN_IS_ACTIVE + " INTEGER null,"
            + COLUMN_WHENMODIFIED + " DATETIME not null);";



}
