/*
 * Holds one error entry from a failed web-service response. Jackson fills the two private fields
 * straight from the error_key and error_message keys, because auto-detection sees fields of any
 * visibility and ignores the getters and setters. A missing key leaves its field null, and
 * toString prints both values for logging.
 */
package com.melvevex.appconnect.v2.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the JSON error array that the web service returns with a failed status.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ApiError {

    @JsonProperty("error_key")
    private String _errorKey;

    @JsonProperty("error_message")
    private String _errorMessage;

    public String getErrorKey() {
        return _errorKey;
    }

    public void setErrorKey(String errorKey) {
        this._errorKey = errorKey;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this._errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "ApiError{_errorKey=" + _errorKey +
                ", _errorMessage=" + _errorMessage +
                '}';
    }
}
