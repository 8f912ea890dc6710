package com.melnolix.thorn.server.model;

/**
 * Creates new, unsaved entities of a mapped class.
 */
public class EntityFactory {

	public static Entity getEntity(Class<? extends Entity> clazz) {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
		}
	}
}
