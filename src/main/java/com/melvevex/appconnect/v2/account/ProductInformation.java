package com.melvevex.appconnect.v2.account;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
* Class to hold data regarding a product in which an account is associated.
*/

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ProductInformation {
    @JsonProperty("product_details")
    private String _productDetails;

    /**
     * An incoming status or type that matches no constant name fails deserialization unless the
     * mapper is configured otherwise.
     */
    @JsonProperty("product_status")
    private ProductStatus _productStatus;

    @JsonProperty("product_type")
    private ProductType _productType;

    /**
     * Gets the product details if available.
     */
    public String getProductDetails() {
        return _productDetails;
    }

    /**
     * Sets the product details.
     */
    public void setProductDetails(String productDetails) {
        this._productDetails = productDetails;
    }

    /**
     * Gets the status of the product.
     */
    public ProductStatus getProductStatus() {
        return _productStatus;
    }

    /**
     * Sets the status of the product.
     */
    public void setProductStatus(ProductStatus productStatus) {
        this._productStatus = productStatus;
    }

    /**
     * Gets the product type from the list of available products.
     */
    public ProductType getProductType() {
        return _productType;
    }

    /**
     * Sets the type of the product.
     */
    public void setProductType(ProductType productType) {
        this._productType = productType;
    }

    /**
     * Null fields print as the text null inside quotes, which looks the same as a literal string
     * "null".
     */
    @Override
    public String toString() {
        return "ProductInformation{" +
                "_productDetails='" + _productDetails + '\'' +
                ", _productStatus='" + _productStatus + '\'' +
                ", _productType='" + _productType + '\'' +
                '}';
    }
}
