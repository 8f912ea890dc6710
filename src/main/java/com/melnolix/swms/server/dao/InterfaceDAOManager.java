package com.melnolix.swms.server.dao;

import java.util.List;

public interface InterfaceDAOManager {

	/**
	 * Each entry of names is meant to pair with the entry of values at the same index.
	 */
	public List findByNamedQueryAndCount(final String queryName,
			final String[] names, final Object[] values, final int count) ;
}
