/*
 * Holds one part request: its request and model IDs, status, token date, creator, assignee,
 * employee email and phone, part number and description, and comments. Only plain accessors are
 * shown, and nothing here parses or stores data.
 */
package com.nornevo.vle.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PartDataModel {
	int RequestID;
	int ModelID;
	String Status;
	Date DateToken;
	String CreatedBy;
	String AllocatedTo;
	String EmpEmail;
	String EmpPhone;
	/**
	 * PartNo and the other string fields take whatever the constructor or setters pass, with no
	 * trimming or format check.
	 */
	String PartNo;
	String PartDesc;
	String Comments;

	String queryString = "";
	String deleteRec = "";

        /**
         * Static, so all instances share one formatter. Only the no-argument constructor assigns
         * it.
         */
        static SimpleDateFormat sdfServer =null;
        
	public PartDataModel() {
            // Each no-argument construction replaces the shared formatter for every instance. The
            // full constructor leaves it untouched, so it stays null if only that constructor has
            // ever run.
            sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTimeNew, Locale.ENGLISH);
	}

	/**
	 * Copies every argument straight into its field with no checks, so null strings and null dates
	 * are kept as given.
	 */
	public PartDataModel(int requestID, int modelID, String status,
			Date dateToken, String createdBy, String allocatedTo, String empEmail, String empPhone, String partNo, String partDesc,
			String comments) {
		super();
		this.RequestID = requestID;
		this.ModelID = modelID;
		this.Status = status;
		this.DateToken = dateToken;
		this.CreatedBy = createdBy;
		this.AllocatedTo = allocatedTo;
		this.EmpEmail = empEmail;
		this.EmpPhone = empPhone;
		this.PartNo = partNo;
		this.PartDesc = partDesc;
		this.Comments = comments;
	}

	public int getRequestID() {
		return RequestID;
	}

	public void setRequestID(int requestID) {
		RequestID = requestID;
	}

	public int getModelID() {
		return ModelID;
	}

	public void setModelID(int modelID) {
		ModelID = modelID;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public Date getDateToken() {
		return DateToken;
	}

	public void setDateToken(Date dateToken) {
		DateToken = dateToken;
	}

	public String getCreatedBy() {
		return CreatedBy;
	}

	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}

	public String getAllocatedTo() {
		return AllocatedTo;
	}

	public void setAllocatedTo(String allocatedTo) {
		AllocatedTo = allocatedTo;
	}


	public String getPartNo() {
		return PartNo;
	}

	public void setPartNo(String partNo) {
		PartNo = partNo;
	}

	public String getPartDesc() {
		return PartDesc;
	}

	public void setPartDesc(String partDesc) {
		PartDesc = partDesc;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	/**
	 * The email and phone are returned as stored. Validator is not applied to them anywhere in
	 * this class.
	 */
	public String getEmpEmail() {
		return EmpEmail;
	}

	public void setEmpEmail(String empEmail) {
		EmpEmail = empEmail;
	}

	public String getEmpPhone() {
		return EmpPhone;
	}

	public void setEmpPhone(String empPhone) {
		EmpPhone = empPhone;
	}
}
