package com.melvevex.appconnect.v2.library;

/**
 * Kind of library files to query; toString() is the query value.
 */
public enum QueryType {
    /**
     * The constant names are sent as they stand, so renaming one changes the request.
     */
    ALL, IMAGES, DOCUMENTS;
}
