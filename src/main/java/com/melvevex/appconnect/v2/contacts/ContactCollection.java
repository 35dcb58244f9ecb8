/*
 * Response wrapper that Jackson fills from JSON, mapping the results array to Contact entries on
 * top of whatever BaseResponseWithMeta maps.
 */
package com.melvevex.appconnect.v2.contacts;

import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson binds fields directly and ignores getters and setters, so renaming accessors leaves the
 * JSON unchanged.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ContactCollection extends BaseResponseWithMeta
{
	/**
	 * Stays null when the JSON has no results key.
	 */
	@JsonProperty("results")
	private Contact[] _contacts;

	public Contact[] getContacts()
	{
		return _contacts;
	}

	public void setContacts(Contact[] contacts)
	{
		_contacts = contacts;
	}
	
	@Override
	public String toString()
	{
		return "ContactsCollection{" +
				"_contacts=" + _contacts +
				'}';
	}
}
