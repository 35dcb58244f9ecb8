/*
 * Holds a contact list's id and status, filled by Jackson from JSON and passed between Android
 * components as a Parcelable. Writing and reading a parcel must keep the same order: the id string
 * first, then the status as an ordinal int with -1 standing for null.
 */
package com.melvevex.appconnect.v2.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility=Visibility.ANY, getterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE)
public class ContactListMetaData implements Parcelable 
{
	public ContactListMetaData()
	{}
	
	@JsonProperty(value = "id")
	private String _id;
	public String getId()
	{
		return _id;
	}
	public void setId(String id)
	{
		_id = id;	
	}
	
	@JsonProperty(value = "status")
	private ContactStatus _status;
	public ContactStatus getStatus()
	{
		return _status;
	}
	public void setStatus(ContactStatus status)
	{
		_status = status;
	}
	
	@Override
	public String toString()
	{
		return "ContactListMetaData{" +
				"_id=" + _id +
				", _status='" + _status + '\'' +
				'}';
	}
	
	@Override
	public boolean equals(Object o) 
	{
		boolean result = false;
		if (o != null && o instanceof ContactListMetaData)
		{
			ContactListMetaData contactMetaData = (ContactListMetaData) o;
			
			// An object with a null or empty id never equals anything, itself included; otherwise
			// the ids and statuses must both match.
			if (!TextUtils.isEmpty(contactMetaData.getId()) && contactMetaData.getId().equals(_id))
			{
				if (contactMetaData.getStatus() == _status) return true;
			}
		}
		return result;
	}  

	// Parcelable implementation details
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcelOut, int flags)
	{
		parcelOut.writeString(_id);
		// -1 can mark a null status because ordinals start at zero.
		parcelOut.writeInt(_status == null ? -1 : _status.ordinal());
	}

	public static final Parcelable.Creator<ContactListMetaData>	CREATOR = new Parcelable.Creator<ContactListMetaData>()
	{
		@Override
		public ContactListMetaData createFromParcel(Parcel parcelIn)
        {
	        return new ContactListMetaData(parcelIn);
        }

		@Override
        public ContactListMetaData[] newArray(int size)
        {
	        return new ContactListMetaData[size];
        }
	};
	private ContactListMetaData(Parcel parcelIn)
	{
		_id = parcelIn.readString();
		
		int contactStatusId = parcelIn.readInt();
		// The int indexes ContactStatus.values(), so reordering that enum changes what parcels
		// decode to; for example, 2 reads back as OPTOUT.
		_status = contactStatusId == -1 ? null : ContactStatus.values()[contactStatusId];
	}
}
