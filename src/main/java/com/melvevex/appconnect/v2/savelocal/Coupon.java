/*
 * Holds one coupon as Jackson parses it from the code, redeemed and revenue keys into the private
 * fields.
 */
package com.melvevex.appconnect.v2.savelocal;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Coupon {

    @JsonProperty("code")
    private String _code;

    @JsonProperty("redeemed")
    private boolean _redeemed;

    /**
     * A float, so amounts carry binary rounding; for example 0.1 is held as about 0.100000001.
     */
    @JsonProperty("revenue")
    private float _revenue;

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        this._code = code;
    }

    /**
     * Named isRedeemed rather than getRedeemed; since Jackson ignores getters here, the name has
     * no effect on the JSON.
     */
    public boolean isRedeemed() {
        return _redeemed;
    }

    public void setRedeemed(boolean redeemed) {
        this._redeemed = redeemed;
    }

    public float getRevenue() {
        return _revenue;
    }

    public void setRevenue(float revenue) {
        this._revenue = revenue;
    }

    @Override
    public String toString() {
        return "Coupon{_code=" + _code +
                ", _redeemed=" + _redeemed +
                ", _revenue=" + _revenue +
                '}';
    }
}
