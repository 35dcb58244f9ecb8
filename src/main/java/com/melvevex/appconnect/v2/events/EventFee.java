/*
 * Plain data holder for one fee on an event, read and written by Jackson straight through its
 * private fields. Getter and setter detection is turned off, so the @JsonProperty names fix the
 * JSON keys, not the accessor names. The accessors only read and write the same fields for Java
 * callers. The amounts are primitive doubles, so a key missing from the JSON leaves 0.0 rather
 * than null.
 */
package com.melvevex.appconnect.v2.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class representing an event fee
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class EventFee {

    @JsonProperty("early_fee")
    private double _early_fee;
    @JsonProperty("fee")
    private double _fee;
    /**
     * Bound by constant name under Jackson's default enum handling, so the JSON value must spell
     * BOTH, REGISTRANTS or GUESTS.
     */
    @JsonProperty("fee_scope")
    private FeeScope _fee_scope;
    @JsonProperty("id")
    private String _id;
    @JsonProperty("label")
    private String _label;
    @JsonProperty("late_fee")
    private double _lateFee;

    public double getEarlyFee() {
        return _early_fee;
    }

    public void setEarlyFee(double earlyFee) {
        _early_fee = earlyFee;
    }

    public double getFee() {
        return _fee;
    }

    public void setFee(double fee) {
        _fee = fee;
    }

    public FeeScope getFeeScope() {
        return _fee_scope;
    }

    public void setFeeScope(FeeScope feeScope) {
        _fee_scope = feeScope;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
    }

    public double getLateFee() {
        return _lateFee;
    }

    public void setLateFee(double lateFee) {
        _lateFee = lateFee;
    }

    @Override
    public String toString() {
        // Ends with the text of super.toString(), which for this class is Object's class name and
        // hash.
        return "EventFee{" +
                "_early_fee=" + _early_fee +
                ", _fee=" + _fee +
                ", _fee_scope=" + _fee_scope +
                ", _id='" + _id + '\'' +
                ", _label='" + _label + '\'' +
                ", _lateFee=" + _lateFee +
                "} " + super.toString();
    }
}
