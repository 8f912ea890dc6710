package com.melnolix.swms.server.dao.pojo;

import com.melnolix.swms.server.dao.InterfaceDAOManager;

import java.util.List;

import org.hibernate.Query;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class DefaultInterfaceDAOManager extends HibernateDaoSupport implements InterfaceDAOManager {

	@SuppressWarnings("rawtypes")
	public List findByNamedQueryAndCount(final String queryName, final String[] nams,
			final Object[] vals, final int count) {
		return getHibernateTemplate().execute(session -> {
			Query query = session.getNamedQuery(queryName);
			for (int i = 0; i < nams.length; i++) {
				query.setParameter(nams[i], vals[i]);
			}
			return query.setMaxResults(count).list();
		});
	}
}
