package com.melnolix.swms.server.utils;

/**
 * The warehouse code's name for {@link com.melnolix.server.util.DateUtil}; same methods.
 */
public class DateUtil extends com.melnolix.server.util.DateUtil {
}
