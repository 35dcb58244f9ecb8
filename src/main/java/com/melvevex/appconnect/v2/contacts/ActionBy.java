/*
 * Two constants recording whether an action was taken by the owner or by a visitor.
 */
package com.melvevex.appconnect.v2.contacts;

public enum ActionBy
{
	ACTION_BY_OWNER,
	ACTION_BY_VISITOR
}
