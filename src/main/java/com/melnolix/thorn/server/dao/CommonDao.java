package com.melnolix.thorn.server.dao;

import java.io.Serializable;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * The one DAO every manager uses, over the Hibernate session of the current transaction.
 */
public class CommonDao extends HibernateDaoSupport {

	/**
	 * Null when no row has the id.
	 */
	public Object load(Class<?> clazz, Serializable id) {
		return getHibernateTemplate().get(clazz, id);
	}

	public void store(Object entity) {
		getHibernateTemplate().saveOrUpdate(entity);
	}

	public void delete(Object entity) {
		getHibernateTemplate().delete(entity);
	}

	@SuppressWarnings("rawtypes")
	public List findByQuery(String hql) {
		return getHibernateTemplate().find(hql);
	}

	@SuppressWarnings("rawtypes")
	public List findByNamedQuery(String queryName, String[] names, Object[] values) {
		return getHibernateTemplate().findByNamedQueryAndNamedParam(queryName, names, values);
	}

	/**
	 * Null when the query finds nothing; the first row when it finds several.
	 */
	public Object findByNamedQueryUniqueResult(String queryName, String[] names, Object[] values) {
		List<?> list = findByNamedQuery(queryName, names, values);
		return list.isEmpty() ? null : list.get(0);
	}
}
