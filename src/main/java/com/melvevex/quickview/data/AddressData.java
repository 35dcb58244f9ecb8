/*
 * Holds one postal address in a form Android can pass through a Parcel, and converts it to and
 * from the two API address types, Address and AccountAddress. The static from* factories wrap the
 * private constructors, while toAddress and toAccountAddress copy the fields back out and return
 * null for a null input. Parcelling writes the type as an enum ordinal, with -1 for null, followed
 * by nine strings. The Parcel constructor reads them back in that same order.
 */
package com.melvevex.quickview.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvevex.appconnect.v2.account.AccountAddress;
import com.melvevex.appconnect.v2.contacts.Address;
import com.melvevex.appconnect.v2.contacts.AddressType;

public class AddressData implements Parcelable
{
    /**
     * Used by Android to rebuild instances from a Parcel; createFromParcel delegates to the
     * private Parcel constructor, so both depend on the field order written by writeToParcel.
     */
    public static final Creator<AddressData> CREATOR = new Creator<AddressData>()
    {
        @Override
        public AddressData createFromParcel(Parcel source)
        {
            return new AddressData(source);
        }

        @Override
        public AddressData[] newArray(int size)
        {
            return new AddressData[size];
        }
    };

    public static AddressData fromAddress(Address address)
    {
        return new AddressData(address);
    }

    public static AddressData fromAccountAddress(AccountAddress address)
    {
        return new AddressData(address);
    }

    /**
     * Copies every field, including type and county, into a new Address; the state value goes to
     * the setter named StateProvince.
     */
    public static Address toAddress(AddressData addressData)
    {
        if(addressData == null)
        {
            return null;
        }
        Address address = new Address();
        address.setAddressType(addressData.getType());
        address.setLine1(addressData.getLine1());
        address.setLine2(addressData.getLine2());
        address.setLine3(addressData.getLine3());
        address.setCity(addressData.getCity());
        address.setPostalCode(addressData.getPostalCode());
        address.setStateProvince(addressData.getState());
        address.setRegion(addressData.getRegion());
        address.setCounty(addressData.getCounty());
        address.setCountry(addressData.getCountry());
        return address;
    }

    /**
     * Copies every field except type and county into an AccountAddress, so a round trip through
     * AccountAddress loses those two values.
     */
    public static AccountAddress toAccountAddress(AddressData addressData)
    {
        if(addressData == null)
        {
            return null;
        }
        AccountAddress address = new AccountAddress();
        address.setLine1(addressData.getLine1());
        address.setLine2(addressData.getLine2());
        address.setLine3(addressData.getLine3());
        address.setCity(addressData.getCity());
        address.setState(addressData.getState());
        address.setPostalCode(addressData.getPostalCode());
        address.setRegion(addressData.getRegion());
        address.setCountry(addressData.getCountry());
        return address;
    }

    protected AddressType type;
    protected String line1;
    protected String line2;
    protected String line3;
    protected String postalCode;
    protected String city;
    protected String state;
    protected String country;
    protected String region;
    protected String county;

    public AddressData() {}

    /**
     * A null Address leaves every field null, so fromAddress(null) returns an empty AddressData
     * rather than null, unlike toAddress, which maps null to null.
     */
    private AddressData(Address address)
    {
        if(address != null)
        {
            this.type = address.getAddressType();
            this.line1 = address.getLine1();
            this.line2 = address.getLine2();
            this.line3 = address.getLine3();
            this.city = address.getCity();
            this.state = address.getStateProvince();
            this.postalCode = address.getPostalCode();
            this.country = address.getCountry();
            this.region = address.getRegion();
            this.county = address.getCounty();
        }
    }

    /**
     * Reads from the argument directly, so it must not be null; type and county are set to null
     * because nothing is read into them here.
     */
    private AddressData(AccountAddress address)
    {
        this.type = null;
        this.line1 = address.getLine1();
        this.line2 = address.getLine2();
        this.line3 = address.getLine3();
        this.city = address.getCity();
        this.state = address.getState();
        this.postalCode = address.getPostalCode();
        this.country = address.getCountry();
        this.region = address.getRegion();
        this.county = null;
    }

    public AddressType getType()
    {
        return type;
    }

    public void setType(AddressType type)
    {
        this.type = type;
    }

    public String getLine1()
    {
        return line1;
    }

    public void setLine1(String line1)
    {
        this.line1 = line1;
    }

    public String getLine2()
    {
        return line2;
    }

    public void setLine2(String line2)
    {
        this.line2 = line2;
    }

    public String getLine3()
    {
        return line3;
    }

    public void setLine3(String line3)
    {
        this.line3 = line3;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getCounty()
    {
        return county;
    }

    public void setCounty(String county)
    {
        this.county = county;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    /**
     * True when all eight text fields checked here are null or empty; postal code and type are not
     * checked, so an address holding only a postal code such as "90210" still reports empty.
     */
    public boolean isEmpty()
    {
        return TextUtils.isEmpty(getLine1()) &&
               TextUtils.isEmpty(getLine2()) &&
               TextUtils.isEmpty(getLine3()) &&
               TextUtils.isEmpty(getCity()) &&
               TextUtils.isEmpty(getState()) &&
               TextUtils.isEmpty(getRegion()) &&
               TextUtils.isEmpty(getCounty()) &&
               TextUtils.isEmpty(getCountry());
    }

    // Parcelable methods

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor must read back exactly, with
     * county before country and postal code last; reordering either side shifts every later string
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Stores the enum by its ordinal, using -1 to mark a null type.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.line1);
        dest.writeString(this.line2);
        dest.writeString(this.line3);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.region);
        dest.writeString(this.county);
        dest.writeString(this.country);
        dest.writeString(this.postalCode);
    }

    private AddressData(Parcel in)
    {
        int tmpType = in.readInt();
        // Maps the ordinal back through AddressType.values(), so -1 yields null and, for example,
        // 2 yields the third constant; this only holds while the enum's constant order matches the
        // one used when writing.
        this.type = tmpType == -1 ? null : AddressType.values()[tmpType];
        this.line1 = in.readString();
        this.line2 = in.readString();
        this.line3 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.region = in.readString();
        this.county = in.readString();
        this.country = in.readString();
        this.postalCode = in.readString();
    }
}
