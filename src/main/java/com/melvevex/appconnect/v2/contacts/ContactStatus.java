/*
 * Six contact states, parcelled by ordinal in ContactListMetaData, so their order matters.
 */
package com.melvevex.appconnect.v2.contacts;

public enum ContactStatus
{
	ACTIVE,
	UNCONFIRMED,
	OPTOUT,
	REMOVED, 
	NON_SUBSCRIBER,
	VISITOR
}
