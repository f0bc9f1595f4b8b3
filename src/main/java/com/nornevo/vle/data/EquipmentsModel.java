/*
 * Turns arrays of server records for category, division, product and model into SQLite statements
 * for the matching local tables. Each parse method reads every record first, collecting the IDs
 * and a multi-row VALUES list. It then deletes the local rows with those IDs through a
 * DatabaseOprations instance and returns an INSERT built from the VALUES list, and the caller must
 * execute that INSERT. The returned string is empty when the array is empty, and then nothing is
 * deleted. An instance also serves as a plain id and title holder whose toString shows the title.
 */
package com.nornevo.vle.data;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class EquipmentsModel {
    /**
     * Every parse method first replaces this shared formatter with a new one built from
     * RawData.dateFormatServerDateTimeNew and Locale.ENGLISH, so month or day names in the server
     * text are read in English whatever the device locale.
     */
    static SimpleDateFormat sdfServer;

    int id;
    String title;
    /**
     * Neither constructor sets it, so it stays null until setDate is called.
     */
    Date date;


    @Override
    public String toString() {
        // Returns only the title, which is null for an instance made with the no-argument
        // constructor.
        return this.title;
    }

    public EquipmentsModel(int id, String title) {
        super();
        this.id = id;
        this.title = title;
    }

    /**
     * Leaves id at 0 and title null.
     */
    public EquipmentsModel() {
    }



    /**
     * Rebuilds Category rows from records that each carry CategoryID, Category, WhenModified and
     * IsActive. A missing or non-numeric key throws JSONException inside the loop, before the
     * delete runs, so a bad record leaves the table untouched. Each ID should appear only once per
     * array: every record becomes its own row under the primary key, and a repeated ID makes the
     * returned insert fail.
     */
    public static String parseCategoryModel(JSONArray jResults, Context _context) throws JSONException {
        sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
        String sql = "";
        if(jResults.length() > 0) {
            String ids="";
            int Id;
            String Values="";
            for(int i=0;i<jResults.length();i++){
                // Builds the IN list: the first ID goes in bare and each later one with a leading
                // comma, so IDs 3 and 7 give "3,7".
                ids += (ids.length()==0?jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_CATEGORY_ID):","+jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_CATEGORY_ID));
                Id = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_CATEGORY_ID);
                // double quotes are escaped so the name stays inside its SQL literal
                String categoryName = jResults.getJSONObject(i).getString(DatabaseSupports.COLUMN_CATEGORY_NAME).replace("\"", "\"\"");
                String UpdatedOn = jResults.getJSONObject(i).getString(DatabaseSupports.COLUMN_WHENMODIFIED);
                int isActive = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_IS_ACTIVE);
                // Stays 0 when the date cannot be parsed; the stack trace is printed, and the
                // record is still inserted with WhenModified "0".
                long timeInms = 0;
                try {
                    Date dateSer = sdfServer.parse(UpdatedOn);
                    timeInms = dateSer.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Appends (ID, IsActive, quoted name, quoted milliseconds) in the column order of
                // the returned insert. For example, ID 3, active 1, the name Pumps and a failed
                // date give ' (3,1,"Pumps","0")', and the next record adds ', (7,...)'.
                Values+=(Values.equalsIgnoreCase("")?" (":", (")+Id+","+isActive+",\""+categoryName+"\",\""+timeInms+"\")";
            }
            // The delete runs here, at once, while the insert is only returned, so rows with these
            // IDs stay removed until the caller executes the returned statement. Local rows whose
            // IDs are not in the array are kept.
            DatabaseOprations databaseOprations = new DatabaseOprations(_context);
            databaseOprations.executeQuery("Delete from "+DatabaseSupports.TABLE_TIPL_CATEGORY+" where "+DatabaseSupports.COLUMN_CATEGORY_ID+" IN ("+ids+")");
            databaseOprations.close();
            sql = "Insert into "+DatabaseSupports.TABLE_TIPL_CATEGORY+" ("+DatabaseSupports.COLUMN_CATEGORY_ID+", "+DatabaseSupports.COLUMN_IS_ACTIVE+", "+DatabaseSupports.COLUMN_CATEGORY_NAME+", "+DatabaseSupports.COLUMN_WHENMODIFIED+") values "+Values;
        }
        // Empty string when the array is empty, in which case no delete has run.
        return sql;
    }

    /**
     * Same flow as parseCategoryModel, applied to Division rows; each record must also carry a
     * CategoryID, stored as the division's parent link.
     */
    public static String parseDivisionModel(JSONArray jResults, Context _context) throws JSONException {
        sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
        String sql = "";
        if(jResults.length() > 0) {
            String ids="";
            String Values="";
            for(int i=0;i<jResults.length();i++){
                ids += (ids.length()==0?jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_DIVISION_ID):","+jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_DIVISION_ID));
                int DivisionId = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_DIVISION_ID);
                int CategoryId = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_CATEGORY_ID);
                String divisionName = jResults.getJSONObject(i).getString(DatabaseSupports.COLUMN_DIVISION_NAME).replace("\"", "\"\"");
                int isActive = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_IS_ACTIVE);
                String UpdatedOn = jResults.getJSONObject(i).getString(DatabaseSupports.COLUMN_WHENMODIFIED);
                long timeInms = 0;
                try {
                    Date dateSer = sdfServer.parse(UpdatedOn);
                    timeInms = dateSer.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Tuple order is (DivisionID, CategoryID, IsActive, name, milliseconds), for
                // example ' (4,3,1,"Valves","0")', matching the column list of the returned
                // insert.
                Values+=(Values.equalsIgnoreCase("")?" ("+DivisionId+","+CategoryId+","+isActive+",\""+divisionName+"\",\""+timeInms+"\")":", ("+DivisionId+","+CategoryId+","+isActive+",\""+divisionName+"\",\""+timeInms+"\")");
            }
            DatabaseOprations databaseOprations = new DatabaseOprations(_context);
            databaseOprations.executeQuery("Delete from "+DatabaseSupports.TABLE_TIPL_DIVISION+" where "+DatabaseSupports.COLUMN_DIVISION_ID+" IN ("+ids+")");
            databaseOprations.close();
            sql = "Insert into "+DatabaseSupports.TABLE_TIPL_DIVISION+" ("+DatabaseSupports.COLUMN_DIVISION_ID+", "+DatabaseSupports.COLUMN_CATEGORY_ID+", "+DatabaseSupports.COLUMN_IS_ACTIVE+", "+DatabaseSupports.COLUMN_DIVISION_NAME+", "+DatabaseSupports.COLUMN_WHENMODIFIED+") values "+Values;
        }
        return sql;
    }

    /**
     * Same flow for Product rows; each record must also carry a DivisionID, stored as the
     * product's parent link.
     */
    public static String parseProductModel(JSONArray jResults, Context _context) throws JSONException {
        sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
        String sql = "";
        if(jResults.length() > 0) {
            String ids="";
            String Values="";
            for(int i=0;i<jResults.length();i++){
                ids += (ids.length()==0?jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_PRODUCT_ID):","+jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_PRODUCT_ID));
                int ProductId = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_PRODUCT_ID);
                int DivisionId = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_DIVISION_ID);
                String productName = jResults.getJSONObject(i).getString(DatabaseSupports.COLUMN_PRODUCT_NAME).replace("\"", "\"\"");
                int isActive = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_IS_ACTIVE);
                String UpdatedOn = jResults.getJSONObject(i).getString(DatabaseSupports.COLUMN_WHENMODIFIED);
                long timeInms = 0;
                try {
                    Date dateSer = sdfServer.parse(UpdatedOn);
                    timeInms = dateSer.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Values+=(Values.equalsIgnoreCase("")?" ("+ProductId+","+DivisionId+","+isActive+",\""+productName+"\",\""+timeInms+"\")":", ("+ProductId+","+DivisionId+","+isActive+",\""+productName+"\",\""+timeInms+"\")");
            }
            DatabaseOprations databaseOprations = new DatabaseOprations(_context);
            databaseOprations.executeQuery("Delete from "+DatabaseSupports.TABLE_TIPL_PRODUCT+" where "+DatabaseSupports.COLUMN_PRODUCT_ID+" IN ("+ids+")");
            databaseOprations.close();
            // The concat call yields "DivisionID,IsActive" with no space, which SQL accepts, and
            // the column order still matches each values tuple.
            sql = "Insert into "+DatabaseSupports.TABLE_TIPL_PRODUCT+" ("+DatabaseSupports.COLUMN_PRODUCT_ID+", "+DatabaseSupports.COLUMN_DIVISION_ID+",".concat(DatabaseSupports.COLUMN_IS_ACTIVE)+", "+DatabaseSupports.COLUMN_PRODUCT_NAME+", "+DatabaseSupports.COLUMN_WHENMODIFIED+") values "+Values;
        }
        return sql;
    }

    /**
     * Same flow for Model rows; each record must carry ModelID, ProductID, LeadTypeID, ModelNo,
     * WhenModified and IsActive.
     */
    public static String parseModelNoModel(JSONArray jResults, Context _context) throws JSONException {
        sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
        String sql = "";
        if(jResults.length() > 0) {
            String ids="";
            String Values="";
            for(int i=0;i<jResults.length();i++){
                ids += (ids.length()==0?jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_MODEL_ID):","+jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_MODEL_ID));
                // The literal key is the same string as COLUMN_MODEL_ID.
                int ModelId = jResults.getJSONObject(i).getInt("ModelID");
                int ProductId = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_PRODUCT_ID);
                int LeadTypeId = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_LEAD_TYPE_ID);
                // The server sends the model name as ModelNo, and it is stored in the Model column
                // named by COLUMN_MODEL_NAME.
                String modelName = jResults.getJSONObject(i).getString("ModelNo").replace("\"", "\"\"");
                String UpdatedOn = jResults.getJSONObject(i).getString(DatabaseSupports.COLUMN_WHENMODIFIED);
                int isActive = jResults.getJSONObject(i).getInt(DatabaseSupports.COLUMN_IS_ACTIVE);
                long timeInms = 0;
                try {
                    Date dateSer = sdfServer.parse(UpdatedOn);
                    timeInms = dateSer.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Tuple order is (ModelID, ProductID, LeadTypeID, IsActive, name, milliseconds),
                // as in the returned insert.
                Values+=(Values.equalsIgnoreCase("")?" ("+ModelId+","+ProductId+","+LeadTypeId+","+isActive+",\""+modelName+"\",\""+timeInms+"\")":", ("+ModelId+","+ProductId+","+LeadTypeId+","+isActive+",\""+modelName+"\",\""+timeInms+"\")");
            }
            // As in the other parse methods, this delete has already taken effect by the time the
            // insert string is returned.
            DatabaseOprations databaseOprations = new DatabaseOprations(_context);
            databaseOprations.executeQuery("Delete from "+DatabaseSupports.TABLE_TIPL_MODEL+" where "+DatabaseSupports.COLUMN_MODEL_ID+" IN ("+ids+")");
            databaseOprations.close();
            sql = "Insert into "+DatabaseSupports.TABLE_TIPL_MODEL+" ("+DatabaseSupports.COLUMN_MODEL_ID+", "+DatabaseSupports.COLUMN_PRODUCT_ID+", "+DatabaseSupports.COLUMN_LEAD_TYPE_ID+
                    ", "+DatabaseSupports.COLUMN_IS_ACTIVE+", "+DatabaseSupports.COLUMN_MODEL_NAME+", "+DatabaseSupports.COLUMN_WHENMODIFIED+") values "+Values;
        }
        return sql;
    }


    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the title
     */
    public String gettitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void settitle(String title) {
        this.title = title;
    }


    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        this.date = date;
    }

}
