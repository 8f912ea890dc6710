/*
 * Receipt record linking an ASN to the ItemKey received, both read-only here.
 */
package com.melnolix.swms.server.model.receiving;

import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.thorn.server.model.Entity;

public class ReceivedRecord extends Entity {

	private static final long serialVersionUID = 1L;
	private ASN asn;
	private ItemKey itemKey;

	public ASN getAsn() {
		return asn;
	}

	public ItemKey getItemKey() {
		return itemKey;
	}
}
