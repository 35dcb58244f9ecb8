/*
 * Three confirmation states, with no data or behavior beyond their names.
 */
package com.melvevex.appconnect.v2.contacts;

public enum ConfirmStatus
{
	CONFIRMED,
	NO_CONFIRMATION_REQUIRED,
	UNCONFIRMED
}
