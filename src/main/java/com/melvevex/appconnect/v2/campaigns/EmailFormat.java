/*
 * Lists the body formats an email can use: HTML only, plain text only, or both.
 */
package com.melvevex.appconnect.v2.campaigns;

public enum EmailFormat {
    HTML,
    TEXT,
    HTML_AND_TEXT
}
