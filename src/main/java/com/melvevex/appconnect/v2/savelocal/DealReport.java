/*
 * Holds the sales counts of one deal as Jackson parses them from the deal_id, coupons_sold and
 * coupons_redeemed keys into the private fields.
 */
package com.melvevex.appconnect.v2.savelocal;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class DealReport {

    @JsonProperty("deal_id")
    private String _dealId;

    /**
     * Sold and redeemed are separate ints, each 0 when its key is missing; nothing here ties one
     * to the other.
     */
    @JsonProperty("coupons_sold")
    private int _couponsSold;

    @JsonProperty("coupons_redeemed")
    private int _couponsRedeemed;

    public String getDealId() {
        return _dealId;
    }

    public void setDealId(String dealId) {
        this._dealId = dealId;
    }

    public int getCouponsSold() {
        return _couponsSold;
    }

    public void setCouponsSold(int couponsSold) {
        this._couponsSold = couponsSold;
    }

    public int getCouponsRedeemed() {
        return _couponsRedeemed;
    }

    public void setCouponsRedeemed(int couponsRedeemed) {
        this._couponsRedeemed = couponsRedeemed;
    }

    @Override
    public String toString() {
        return "DealReport{_dealId=" + _dealId +
                ", _couponsSold=" + _couponsSold +
                ", _couponsRedeemed=" + _couponsRedeemed +
                '}';
    }
}
