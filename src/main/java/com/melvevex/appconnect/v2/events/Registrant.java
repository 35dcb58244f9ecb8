/*
 * Models one person registered for an event: names and email, guest count, attendance, payment and
 * registration state, ticket id and two timestamps. Jackson fills and writes it only through the
 * private fields, so the JSON keys come from @JsonProperty, and renaming an accessor changes
 * nothing on the wire. RegistrantCollection binds the paged results array to instances of this
 * class.
 */
package com.melvevex.appconnect.v2.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Class representing a registrant
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Registrant {

    /**
     * Typed as an enum, unlike payment and registration status below, which take any string the
     * service sends.
     */
    @JsonProperty("attendance_status")
    private AttendanceStatus _attendanceStatus;

    @JsonProperty("email")
    private String _email;

    @JsonProperty("first_name")
    private String _firstName;

    /**
     * Primitive int, so an absent key leaves 0 and a registrant with no guests looks the same as
     * one whose count was not sent.
     */
    @JsonProperty("guest_count")
    private int _guestCount;

    @JsonProperty("id")
    private String _id;

    @JsonProperty("last_name")
    private String _lastName;

    @JsonProperty("payment_status")
    private String _paymentStatus;

    /**
     * Converted to and from java.util.Date by the mapper's date settings; the getter hands out
     * this same mutable Date object.
     */
    @JsonProperty("registration_date")
    private Date _registrationDate;

    @JsonProperty("registration_status")
    private String _registrationStatus;

    @JsonProperty("ticket_id")
    private String _ticketId;

    /**
     * Same handling as the registration date; nothing here orders the two dates.
     */
    @JsonProperty("updated_date")
    private Date _updatedDate;

    public AttendanceStatus getAttendanceStatus() {
        return _attendanceStatus;
    }

    public void setAttendanceStatus(AttendanceStatus status) {
        _attendanceStatus = status;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        _email = email;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public int getGuestCount() {
        return _guestCount;
    }

    public void setGuestCount(int guestCount) {
        _guestCount = guestCount;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public String getPaymentStatus() {
        return _paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        _paymentStatus = paymentStatus;
    }

    public Date getRegistrationDate() {
        return _registrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        _registrationDate = registrationDate;
    }

    public String getRegistrationStatus() {
        return _registrationStatus;
    }

    public void setRegistrationStatus(String registrationStatus) {
        _registrationStatus = registrationStatus;
    }

    public String getTicketId() {
        return _ticketId;
    }

    public void setTicketId(String ticketId) {
        _ticketId = ticketId;
    }

    public Date getUpdatedDate() {
        return _updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        _updatedDate = updatedDate;
    }

    /**
     * Quotes every string and both dates and prints the enum by name; an unset field shows as
     * null, inside quotes where quotes are used.
     */
    @Override
    public String toString() {
        return "Registrant{" +
                "_attendanceStatus=" + _attendanceStatus +
                ", _email='" + _email + '\'' +
                ", _firstName='" + _firstName + '\'' +
                ", _guestCount=" + _guestCount +
                ", _id='" + _id + '\'' +
                ", _lastName='" + _lastName + '\'' +
                ", _paymentStatus='" + _paymentStatus + '\'' +
                ", _registrationDate='" + _registrationDate + '\'' +
                ", _registrationStatus='" + _registrationStatus + '\'' +
                ", _ticketId='" + _ticketId + '\'' +
                ", _updatedDate='" + _updatedDate + '\'' +
                "} " + super.toString();
    }
}
