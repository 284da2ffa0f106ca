package com.tibco.pe.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;

/**
 * A way to exchange complex data items without invoking object
 * serialization. This object acts like a claim check in the sense that
 * you (the sender) issue a new one to the recipient, and it acts as a
 * pickup token on the other end.
 */

public class ClaimCheck implements Serializable {
	private static Hashtable claims = new Hashtable();
	private static int nextClaimId = 0;

	/**
	 * Holds onto a given object for later retrieval.
	 *
	 * @param item the item to remember
	 * @return a ClaimCheck token
	 */
	static public ClaimCheck check(Object item) {
		// The item stays in the table until the ticket is reclaimed, removed or deserialized.
		ClaimCheck claim = new ClaimCheck();
		synchronized (claims) {
			claims.put(claim, item);
		}
		return claim;
	}

	/**
	 * Retrieves the object associated with a ClaimCheck.
	 *
	 * @param ticket the claim check originally presented
	 * @return the object associated with the given claim check
	 */
	static public Object reclaim(ClaimCheck ticket) {
		synchronized (claims) {
			return claims.remove(ticket);
		}
	}

	/**
	 * Drops the entry for a ticket, or every entry holding the given item, from the lookup table
	 * without returning the item.
	 *
	 * @param obj a claim ticket that's never coming back
	 */
	static public void remove(Object obj) {
		synchronized (claims) {
			claims.remove(obj);
			// PseudoSerializable.release passes the held item rather than its ticket.
			claims.values().removeAll(Collections.singleton(obj));
		}
	}

	/**
	 * Ids come from one counter under the claims lock, so tickets created at the same time differ;
	 * equality and hash use only this id.
	 */
	protected ClaimCheck() {
		synchronized (claims) {
			claimId = nextClaimId++;
		}
	}

	/**
	 * Deserializing a ticket swaps in the held item and removes it from the table, so a second
	 * copy of the same ticket resolves to null.
	 */
	protected Object readResolve() throws ObjectStreamException {
		return ClaimCheck.reclaim(this);
	}

	public int hashCode()  { return claimId; }
	public boolean equals(Object obj) {
		if ( obj instanceof ClaimCheck )
			return claimId == ((ClaimCheck) obj).claimId;
		return false;
	}

	protected int claimId;
}
