/*
 * Typed page of registrants. BaseResponseWithMeta supplies the paging metadata, and this subclass
 * binds the response's results array to Registrant objects through its private field, with the
 * accessors hidden from Jackson.
 */
package com.melvevex.appconnect.v2.events;

import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Paged response whose results are the registrants
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class RegistrantCollection extends BaseResponseWithMeta {
    /**
     * The paged "results" array is bound to Registrant objects.
     */
    @JsonProperty("results")
    private Registrant[] _registrants;

    public Registrant[] getRegistrants() {
        return _registrants;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getRegistrants.
     */
    public void setRegistrants(Registrant[] registrants) {
        _registrants = registrants;
    }

    @Override
    public String toString() {
        // Puts this class's field first, then the text built by the parent's toString.
        return "RegistrantCollection{" +
                "_registrants=" + _registrants +
                "} " + super.toString();
    }
}
