/*
 * Sort keys for file queries; both names match Files table columns.
 */
package com.melvevex.quickview.data;

public enum FileSortOrder {
    Name, CreatedDate;
}
