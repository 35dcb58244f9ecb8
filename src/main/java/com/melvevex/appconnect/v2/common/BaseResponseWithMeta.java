package com.melvevex.appconnect.v2.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of the paged responses: {"meta":{"pagination":{"next_link":"v2/..."}}, "results":[...]}.
 * The next link is relative to the API base and is absent on the last page.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class BaseResponseWithMeta {

    @JsonProperty("meta")
    private Meta _meta;

    /**
     * Null when the response has no meta or no pagination object, so null marks the last page.
     */
    public String getNextLink() {
        return _meta == null || _meta.pagination == null ? null : _meta.pagination.nextLink;
    }

    /**
     * Same as {@link #getNextLink()}: the link is the token of the next page.
     */
    public String getNextPageToken() {
        return getNextLink();
    }

    @Override
    public String toString() {
        return "BaseResponseWithMeta{nextLink=" + getNextLink() + '}';
    }

    /**
     * These nested types are static so Jackson can build them without an enclosing instance, and
     * package-private because only getNextLink reads them.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
    static class Meta {
        @JsonProperty("pagination")
        Pagination pagination;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
    static class Pagination {
        @JsonProperty("next_link")
        String nextLink;
    }
}
