package com.melnolix.swms.server.dao;

import java.util.List;

public interface InterfaceDAOManager {

	/**
	 * Each entry of nams is meant to pair with the entry of vals at the same index.
	 */
	public List findByNamedQueryAndCount(final String queryName,
			final String[] nams, final Object[] vals, final int count) ;
}
