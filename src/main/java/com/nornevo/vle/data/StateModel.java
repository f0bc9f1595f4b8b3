/*
 * Converts JSON arrays of states, countries and districts into SQL insert statements for
 * StateMaster, CountryMaster and DistrictMaster, and also holds a single state. Each parser keeps
 * only objects whose IsActive is "1", parses WhenModified into epoch milliseconds with the shared
 * server pattern, and joins the rows into one VALUES list. The state and country parsers return
 * their statement for the caller to run. The district parser stores batched statements in RawData
 * and returns an empty string.
 */
package com.nornevo.vle.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class StateModel {
	int StateID;
	String State;
	Date WhenModified;
	/**
	 * Every parser call recreates this formatter from the RawData server pattern with an English
	 * locale.
	 */
	static SimpleDateFormat sdfServer;
	@Override
	public String toString(){
		return State;
	}
	public StateModel() {
	}
	
	public StateModel(int stateID, String state) {
		super();
		StateID = stateID;
		State = state;
	}

	public static String parseStateModel(JSONArray jsonArray)
			throws JSONException {
		sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
		String insertQuery = "";
		// An empty array, or one with no active entries, returns an empty string rather than a
		// statement, so callers must check the result before running it.
		if (jsonArray.length() > 0) {
			String values = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				// IsActive is read as a string and compared case-insensitively with "1". Any other
				// value, such as "0", drops the row.
				if (jsonArray.getJSONObject(i).getString("IsActive").equalsIgnoreCase("1")){
					int StateID = jsonArray.getJSONObject(i).getInt("StateID");
					int CountryID = jsonArray.getJSONObject(i).getInt("CountryID");
					String State = escapeLiteral(jsonArray.getJSONObject(i).getString("State"));
					String whnModDateString = jsonArray.getJSONObject(i).getString("WhenModified");
					// Stays 0 when WhenModified does not match the pattern. The row is still
					// added.
					long wm =0;
					try {
						Date whnDate = sdfServer.parse(whnModDateString);
						wm = whnDate.getTime();
	 
					} catch (ParseException ex) {
						ex.printStackTrace();
					}
					// Example: StateID 4, CountryID 1, state name a"b and time 0 give the row
					// (4,1,"a""b","0").
					values += (values.equalsIgnoreCase("") ? " (" + StateID + "," + CountryID + ",\"" + State + "\",\"" + wm + "\")"
									: ", (" + StateID + "," + CountryID + ",\"" + State + "\",\"" + wm + "\")");
				}
			}
			if (!values.equalsIgnoreCase(""))
				insertQuery = "Insert into StateMaster (StateID,CountryID,State, WhenModified) values " + values;
		}
		return insertQuery;
	}
	
	public static String parseCountryModel(JSONArray jsonArray) throws JSONException{
		sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
		String insertQuery = "";
		if (jsonArray.length() > 0) {
			String values = "";		
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.getJSONObject(i).getString("IsActive").equalsIgnoreCase("1")){
					int nCountryID = jsonArray.getJSONObject(i).getInt("CountryID");
					String sCountry = escapeLiteral(jsonArray.getJSONObject(i).getString("Country"));
					String whnModDateString = jsonArray.getJSONObject(i).getString("WhenModified");
					long wm =0;
					try {
						Date whnDate = sdfServer.parse(whnModDateString);
						wm = whnDate.getTime();
	 
					} catch (ParseException ex) {
						ex.printStackTrace();
					}
					// Uses the same layout as the state rows, without the parent ID: country ID,
					// quoted name, then quoted epoch milliseconds.
					values += (values.equalsIgnoreCase("") ? " (" + nCountryID + ",\"" + sCountry + "\",\"" + wm + "\")"
									: ", (" + nCountryID + ",\"" + sCountry + "\",\"" + wm + "\")");
				}
			}
								
			if (!values.equalsIgnoreCase(""))
				insertQuery = "Insert into CountryMaster (CountryID,Country, WhenModified) values " + values;
		}
		
		return insertQuery;
	}
	
	public static String parseDistModel(JSONArray jsonArray) throws JSONException{
		sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
		String insertQuery = "";
		ArrayList<String> quries = new ArrayList<String>();
		if (jsonArray.length() > 0) {	
			String values = "";

			
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.getJSONObject(i).getString("IsActive").equalsIgnoreCase("1")){
					int nDistID = jsonArray.getJSONObject(i).getInt("DistrictID");
					int nStateID = jsonArray.getJSONObject(i).getInt("StateID");
					String sDist = escapeLiteral(jsonArray.getJSONObject(i).getString("District"));
					String whnModDateString = jsonArray.getJSONObject(i).getString("WhenModified");
					long wm =0;
					try {
						Date whnDate = sdfServer.parse(whnModDateString);
						wm = whnDate.getTime();
	 
					} catch (ParseException ex) {
						ex.printStackTrace();
					}
					// split the inserts into batches of about 100 rows
					if (i%100 == 0 && values.length() > 0){
						// The flush runs before the current row is added, and i counts every array
						// entry, inactive ones included. A batch therefore closes only when an
						// active entry falls on index 100, 200 and so on. For example, 250 active
						// entries give batches of 100, 100 and 50 rows.
						insertQuery = "Insert into DistrictMaster (DistrictID,StateID,District, WhenModified) values " + values;
						quries.add(insertQuery);
						values = "";
					}
					values += (values.equalsIgnoreCase("") ? " (" + nDistID + "," + nStateID + ",\"" + sDist + "\",\"" + wm + "\")"
									: ", (" + nDistID + "," + nStateID + ",\"" + sDist + "\",\"" + wm + "\")");
				}
			}
			// Adds the last partial batch. With no active entries nothing is added, and the stored
			// list is empty.
			if (values.length() > 0){
				insertQuery = "Insert into DistrictMaster (DistrictID,StateID,District, WhenModified) values " + values;
				quries.add(insertQuery);
			}
			// Replaces the shared list in RawData. Callers read the statements from there, not
			// from the return value.
			RawData.setQueryDistStr(quries);
		}
		
		// Always returns an empty string, whatever was parsed.
		return "";
	}

	/**
	 * Doubles each double quote for the double-quoted literals above, and turns null into an empty
	 * string.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? "" : value.replace("\"", "\"\"");
	}
	public int getStateID() {
		return StateID;
	}

	public void setStateID(int stateID) {
		StateID = stateID;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public Date getWhenModified() {
		return WhenModified;
	}

	public void setWhenModified(Date whenModified) {
		WhenModified = whenModified;
	}
	
	
}
