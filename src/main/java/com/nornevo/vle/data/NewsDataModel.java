/*
 * Turns a JSON array of news broadcasts into rows of the TIPLNEWS table, and also holds a single
 * news item. parseNewsModel makes one pass over the array, building a comma-joined ID list and a
 * multi-row VALUES list at the same time. It then deletes the stored rows with those IDs and
 * inserts the new rows, so each incoming item replaces any stored row with the same NewsID.
 * WhenModified is parsed with the shared server pattern from RawData and stored as epoch
 * milliseconds.
 */
package com.nornevo.vle.data;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsDataModel {
	int id;
	String title;
	String description;
	String yLink;
	String imgName;
	String vidName;
	Date date;
	Date whnEnt;
	/**
	 * This formatter is shared by every call. parseNewsModel recreates it at the start of each run
	 * from the RawData server pattern in an English locale, so the AM/PM marker parses the same
	 * whatever the device locale is.
	 */
	static SimpleDateFormat sdfServer;

	@Override
	public String toString() {
		// Gives the title wherever the item is converted to text. The result is null when the item
		// was built with the empty constructor.
		return title;
	}

	public NewsDataModel() {
	}

	public NewsDataModel(int id, String title, String description,
			String yLink, String imgName, String vidName, Date date, Date whnEnt) {
		super();
		this.id = id;
		this.title = title;
		this.description = description;
		this.yLink = yLink;
		this.imgName = imgName;
		this.vidName = vidName;
		this.date = date;
		this.whnEnt = whnEnt;
	}

	public static void parseNewsModel(JSONArray jsonArray, Context mCont)
			throws JSONException {

		sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);

		String Ids = "";
		String insert = "";
		for (int i = 0; i < jsonArray.length(); i++) {

			// Builds the ID list for the delete below. The first ID goes in alone and each later
			// ID gets a leading comma, so IDs 5, 9 and 12 give "5,9,12".
			Ids = Ids
					+ (Ids.length() == 0 ? ""
							+ jsonArray.getJSONObject(i).getInt(
									"VLEBroadcastID") : ","
							+ jsonArray.getJSONObject(i).getInt(
									"VLEBroadcastID"));

			int id = jsonArray.getJSONObject(i).getInt("VLEBroadcastID");
			String title = escapeLiteral(jsonArray.getJSONObject(i).getString("Title"));
			// The description is not escaped like the other text fields. Every double and single
			// quote is removed instead, so the stored text can differ from the text the server
			// sent.
			String description = jsonArray.getJSONObject(i)
					.getString("Description").replaceAll("\"", "")
					.replaceAll("'", "");
			String yLink = escapeLiteral(jsonArray.getJSONObject(i)
					.getString("YoutubeLink"));
			String imgName = escapeLiteral(jsonArray.getJSONObject(i)
					.getString("Photo"));
			String vidName = escapeLiteral(jsonArray.getJSONObject(i)
					.getString("Video"));
			int iActive = jsonArray.getJSONObject(i).getInt("IsActive");

			String whnModDateString = jsonArray.getJSONObject(i).getString(
					"WhenModified");

			// Stays 0 when WhenModified does not match the server pattern. The parse error is only
			// printed, and the row is still inserted with 0.
			long wm =0;
			try {
				Date whnDate = sdfServer.parse(whnModDateString);
				wm = whnDate.getTime();
	 
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			// Values follow the column order of the insert statement below. NewsDate is always the
			// literal "0", and WhenModified is the epoch millisecond value written as a quoted
			// string. Every row after the first starts with ", ".
			insert += (insert.equalsIgnoreCase("") ? " (" + id + ",\""
					+ title + "\",\"" + description + "\",\"" + yLink
					+ "\"," + "\"" + imgName + "\"," + iActive + ",\"" + vidName
					+ "\",\"0\"," + "\"" + wm + "\")" : ", ("
					+ id + ",\"" + title + "\",\"" + description + "\",\"" + yLink
					+ "\"," + "\"" + imgName + "\"," + iActive + ",\"" + vidName
					+ "\",\"0\"," + "\"" + wm + "\")");
		}

		DatabaseOprations dbObj = new DatabaseOprations(mCont);
		// Deleting before inserting makes the insert act as a replace for every ID in this batch.
		dbObj.executeQuery("Delete from TIPLNEWS where NewsID IN (" + Ids
				+ ")");
		dbObj.executeQuery("Insert into TIPLNEWS (NewsID,title,Description,yLink,ImgName,IsActive,VidName,NewsDate,WhenModified) values "
				+ insert);
	}

	/**
	 * Doubles each double quote, so a"b becomes a""b inside the double-quoted literals built
	 * above. A null value becomes an empty string.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? "" : value.replace("\"", "\"\"");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getyLink() {
		return yLink;
	}

	public void setyLink(String yLink) {
		this.yLink = yLink;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getVidName() {
		return vidName;
	}

	public void setVidName(String vidName) {
		this.vidName = vidName;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getWhnEnt() {
		return whnEnt;
	}

	public void setWhnEnt(Date whnEnt) {
		this.whnEnt = whnEnt;
	}
}
