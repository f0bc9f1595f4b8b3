/*
 * Holds a contact's identity and contact details as final strings, set once by the constructor and
 * read through getters.
 */
package com.nornevo.vle.data;

/** The signed-in contact person of the customer. */
public class ContactDataModel {
    private final String contactID;
    private final String contactName;
    private final String email;
    private final String mobileNo;
    private final String address;

    /**
     * No argument is checked or defaulted, so a null passed in comes back from its getter.
     * contactID is text, not a number.
     */
    public ContactDataModel(String contactID, String contactName, String email, String mobileNo, String address) {
        this.contactID = contactID;
        this.contactName = contactName;
        this.email = email;
        this.mobileNo = mobileNo;
        this.address = address;
    }

    public String getContactID() {
        return contactID;
    }

    public String getContactName() {
        return contactName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getAddress() {
        return address;
    }
}
