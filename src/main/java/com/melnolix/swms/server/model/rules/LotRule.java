/*
 * Entity with no fields beyond what Entity gives; Item holds one.
 */
package com.melnolix.swms.server.model.rules;

import com.melnolix.thorn.server.model.Entity;

public class LotRule extends Entity {

	private static final long serialVersionUID = 1L;
}
