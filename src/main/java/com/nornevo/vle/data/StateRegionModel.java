/*
 * Replaces RegionState rows from a JSON array of state-region links. One pass builds both the
 * comma-joined StateRegionID list and the VALUES rows. The matching stored rows are then deleted,
 * the new ones inserted, and the database helper closed. Unlike the StateModel parsers, inactive
 * entries are kept, with IsActive stored as a column.
 */
package com.nornevo.vle.data;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class StateRegionModel {
	int RegionID;
	int StateID;
	/**
	 * Exposed through getDistrictID and setDistrictID.
	 */
	int DistID;
	int RegionStateID;
	
	
	static SimpleDateFormat sdfServer;
	public StateRegionModel() {
	}

	public static void parseRegionStateModel(JSONArray jsonArray,
			Context mCont) throws JSONException {
		sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
		
		String Ids ="";
		String insert="";
		for(int i=0; i<jsonArray.length(); i++){
			// The first ID goes in alone and each later ID gets a leading comma, so 3 then 8 gives
			// "3,8".
			Ids = Ids + (Ids.length() == 0 ? jsonArray.getJSONObject(i).getInt("StateRegionID") : "," + jsonArray.getJSONObject(i).getInt("StateRegionID"));
			
			int nRegionStateID = jsonArray.getJSONObject(i).getInt("StateRegionID");
			int nRegionID = jsonArray.getJSONObject(i).getInt("RegionID");
			int nStateID = jsonArray.getJSONObject(i).getInt("StateID");
			int nDistID = jsonArray.getJSONObject(i).getInt("DistrictID");
			int nIsActive = jsonArray.getJSONObject(i).getInt("IsActive");
			String whnModDateString = jsonArray.getJSONObject(i).getString("WhenModified");
			// Stays 0 when WhenModified does not parse. The row is still inserted.
			long wm =0;
			try {
				Date whnDate = sdfServer.parse(whnModDateString);
				wm = whnDate.getTime();
				
	 
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			insert += (insert.equalsIgnoreCase("") ? " (" + nRegionStateID + "," + nRegionID + "," + nStateID + "," + nDistID + ","  + nIsActive + ",\"" + wm + "\")"
							: ", (" + nRegionStateID + "," + nRegionID + "," + nStateID + "," + nDistID + ","  + nIsActive + ",\"" + wm + "\")");
		}
				
		DatabaseOprations dbObj = new DatabaseOprations(mCont);
		// The delete runs before the insert, so each incoming ID replaces its old row instead of
		// adding a second one.
		dbObj.executeQuery("Delete from RegionState where RegionStateID IN (" + Ids + ")");
		// Skips the insert when the array had no entries.
		if (!insert.equalsIgnoreCase("")){
			String insertQuery = "Insert into RegionState (RegionStateID,RegionID,StateID,DistrictID,IsActive,WhenModified) values " + insert;
			dbObj.executeQuery(insertQuery);
		}
		// Closes the helper opened above, once both statements have run.
		dbObj.close();
	}

	public int getRegionID() {
		return RegionID;
	}

	public void setRegionID(int regionID) {
		RegionID = regionID;
	}

	public int getDistrictID() {
		return DistID;
	}

	public void setDistrictID(int districtID) {
		DistID = districtID;
	}

	public int getRegionStateID() {
		return RegionStateID;
	}

	public void setRegionStateID(int regionStateID) {
		RegionStateID = regionStateID;
	}
	
}
