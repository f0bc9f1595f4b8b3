/*
 * Holds one rewards row as plain text fields with getters and setters and no logic. Every value is
 * a String, points and dates included, so callers parse or format numbers and dates themselves.
 * The class has only the implicit no-argument constructor, so each field is null until its setter
 * runs. No setter checks or converts its input.
 */
package com.nornevo.vle;

/** A row of my rewards, and the counts of the counts dashboard. */
public class Rewardsmodel {
    /**
     * Every field is filled by a setter only, so a getter on an unset field returns null, not an
     * empty string.
     */
    private String custname;
    private String leadid;
    private String modelNo;
    private String conversionPoints;
    private String conversionComment;
    private String conversionStatus;
    private String wonPoints;
    private String wonStatus;
    private String wonCommment;
    /**
     * Stored exactly as given; nothing here adds up the conversion and won points or checks that
     * they match.
     */
    private String totalPoints;
    private String leadStatus;
    private String opportunityID;
    private String oppid;
    /**
     * Kept as text in whatever form the setter received; no date parsing happens here.
     */
    private String convertedDate;
    /**
     * A count held here is text, so a reader that needs a number must parse it, and null or
     * non-digit text will not parse.
     */
    private String leadcreated;
    private String opportunitycreated;
    private String leadawards;
    private String oppawards;

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public String getLeadid() {
        return leadid;
    }

    public void setLeadid(String leadid) {
        this.leadid = leadid;
    }

    public String getModelNo() {
        return modelNo;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }

    public String getConversionPoints() {
        return conversionPoints;
    }

    public void setConversionPoints(String conversionPoints) {
        this.conversionPoints = conversionPoints;
    }

    public String getConversionComment() {
        return conversionComment;
    }

    public void setConversionComment(String conversionComment) {
        this.conversionComment = conversionComment;
    }

    public String getConversionStatus() {
        return conversionStatus;
    }

    public void setConversionStatus(String conversionStatus) {
        this.conversionStatus = conversionStatus;
    }

    public String getWonPoints() {
        return wonPoints;
    }

    public void setWonPoints(String wonPoints) {
        this.wonPoints = wonPoints;
    }

    public String getWonStatus() {
        return wonStatus;
    }

    public void setWonStatus(String wonStatus) {
        this.wonStatus = wonStatus;
    }

    public String getWonCommment() {
        return wonCommment;
    }

    public void setWonCommment(String wonCommment) {
        this.wonCommment = wonCommment;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public void setLeadStatus(String leadStatus) {
        this.leadStatus = leadStatus;
    }

    public void setOpportunityID(String opportunityID) {
        this.opportunityID = opportunityID;
    }

    public void setOppid(String oppid) {
        this.oppid = oppid;
    }

    public String getConvertedDate() {
        return convertedDate;
    }

    public void setConvertedDate(String convertedDate) {
        this.convertedDate = convertedDate;
    }

    public String getLeadcreated() {
        return leadcreated;
    }

    public void setLeadcreated(String leadcreated) {
        this.leadcreated = leadcreated;
    }

    public String getOpportunitycreated() {
        return opportunitycreated;
    }

    public void setOpportunitycreated(String opportunitycreated) {
        this.opportunitycreated = opportunitycreated;
    }

    public String getLeadawards() {
        return leadawards;
    }

    public void setLeadawards(String leadawards) {
        this.leadawards = leadawards;
    }

    public String getOppawards() {
        return oppawards;
    }

    public void setOppawards(String oppawards) {
        this.oppawards = oppawards;
    }
}
