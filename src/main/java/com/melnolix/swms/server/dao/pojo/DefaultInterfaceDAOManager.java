/*
 * Runs a Hibernate named query with bound parameters and returns at most a given number of rows,
 * through the HibernateTemplate that HibernateDaoSupport supplies.
 */
package com.melnolix.swms.server.dao.pojo;

import com.melnolix.swms.server.dao.InterfaceDAOManager;

import java.util.List;

import org.hibernate.Query;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class DefaultInterfaceDAOManager extends HibernateDaoSupport implements InterfaceDAOManager {

	@SuppressWarnings("rawtypes")
	public List findByNamedQueryAndCount(final String queryName, final String[] names,
			final Object[] values, final int count) {
		return getHibernateTemplate().execute(session -> {
			Query query = session.getNamedQuery(queryName);
			// names and values are paired by index, so values needs at least as many entries as
			// names or this loop throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < names.length; i++) {
				query.setParameter(names[i], values[i]);
			}
			// With count 10, the first ten rows in the named query's own order come back.
			return query.setMaxResults(count).list();
		});
	}
}
