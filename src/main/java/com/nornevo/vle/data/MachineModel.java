/*
 * Builds machine records from the server's JSON rows. Both factories first call parseDates for the
 * serial number and the three dates. CAT rows then add the model id, and other makers' rows add
 * the manufacturer and model number. Fields a row does not fill keep their defaults: "" for text,
 * 0 for the id and null for any date that is missing or cannot be read.
 */
package com.nornevo.vle.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A machine the customer owns: a CAT model, or another maker's. */
public class MachineModel {
    private int modelID;
    private String manufacurer = "";
    private String modelNo = "";
    private String srNo = "";
    private Date warrentyEnded;
    private Date dateOfPurchase;
    private Date nextServiceDueDate;

    /**
     * getInt throws JSONException when ModelID is absent or not a number; manufacurer and modelNo
     * stay "".
     */
    public static MachineModel parseCustomerCATMachines(JSONObject row) throws JSONException {
        MachineModel machine = parseDates(row);
        machine.modelID = row.getInt("ModelID");
        return machine;
    }

    /**
     * getString throws JSONException if either key is missing, and modelID stays 0.
     */
    public static MachineModel parseCustomerOtherMachines(JSONObject row) throws JSONException {
        MachineModel machine = parseDates(row);
        machine.manufacurer = row.getString("Manufacturer");
        machine.modelNo = row.getString("ModelNo");
        return machine;
    }

    /**
     * optString gives "" for an absent key, so a missing date reaches parseDate as "" and ends up
     * null, and a missing SrNo is stored as "".
     */
    private static MachineModel parseDates(JSONObject row) {
        MachineModel machine = new MachineModel();
        machine.srNo = row.optString("SrNo");
        machine.warrentyEnded = parseDate(row.optString("WarrentyEnded"));
        machine.dateOfPurchase = parseDate(row.optString("DateOfPurchase"));
        machine.nextServiceDueDate = parseDate(row.optString("NextServiceDueDate"));
        return machine;
    }

    /** A server date ({@link RawData#dateFormatServerDateTimeNew}), or null where none is given. */
    private static Date parseDate(String text) {
        try {
            // parse reads from the start of the text and ignores anything after a match, so a
            // value with trailing extra characters still parses.
            return new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            // Empty or malformed text lands here, so callers must allow a null date.
            return null;
        }
    }

    public int getModelID() {
        return modelID;
    }

    public String getManufacurer() {
        return manufacurer;
    }

    public String getModelNo() {
        return modelNo;
    }

    public String getSrNo() {
        return srNo;
    }

    public Date getWarrentyEnded() {
        return warrentyEnded;
    }

    public Date getDateOfPurchase() {
        return dateOfPurchase;
    }

    public Date getNextServiceDueDate() {
        return nextServiceDueDate;
    }
}
