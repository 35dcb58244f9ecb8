/*
 * Lists the product kinds that the product_type JSON value maps to by constant name.
 */
package com.melvevex.appconnect.v2.account;

public enum ProductType {
    EMAIL_MARKETING,
    EVENTSPOT,
    SOCIAL_CAMPAIGNS,
    SURVEY,
    SINGLE_PLATFORM,
    SAVELOCAL,
    MYLIBRARY,
    EMAIL_ARCHIVE
}
