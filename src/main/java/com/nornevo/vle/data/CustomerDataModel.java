/*
 * Holds the customer's identity and address details as final strings, set once by the constructor
 * and read through getters.
 */
package com.nornevo.vle.data;

/** The signed-in customer (company) that new leads are created for. */
public class CustomerDataModel {
    private final String customerID;
    private final String companyName;
    private final String email;
    private final String address1;
    private final String districtID;

    /**
     * Values are kept exactly as passed, nulls included. districtID is a string, so a caller that
     * needs a number must parse it.
     */
    public CustomerDataModel(String customerID, String companyName, String email, String address1, String districtID) {
        this.customerID = customerID;
        this.companyName = companyName;
        this.email = email;
        this.address1 = address1;
        this.districtID = districtID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress1() {
        return address1;
    }

    public String getDistrictID() {
        return districtID;
    }
}
