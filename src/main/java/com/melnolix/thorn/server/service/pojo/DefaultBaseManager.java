package com.melnolix.thorn.server.service.pojo;

import com.melnolix.thorn.server.dao.CommonDao;

import java.io.Serializable;

/**
 * Base of the managers: holds the DAO that Spring sets.
 */
public class DefaultBaseManager {

	protected CommonDao commonDao;

	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	public void store(Object entity) {
		commonDao.store(entity);
	}

	public Object load(Class<?> clazz, Serializable id) {
		return commonDao.load(clazz, id);
	}
}
