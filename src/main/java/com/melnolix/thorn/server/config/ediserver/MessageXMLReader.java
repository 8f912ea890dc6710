/*
 * Loads the message-to-task table from the classpath file once, during class initialization, into
 * a shared static map that the EDI server reads by message type.
 */
package com.melnolix.thorn.server.config.ediserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads the message types and their tasks from message-tasks.xml on the classpath, once, when the
 * class is first used.
 */
public class MessageXMLReader {

	private static final String RESOURCE = "/message-tasks.xml";

	/**
	 * Keyed by each message's type attribute, with the tasks in document order; a type that
	 * appears twice keeps only its last list.
	 */
	public static final Map<String, List<Task>> message_tasks = new HashMap<String, List<Task>>();

	static {
		try {
			Document document = new SAXReader().read(MessageXMLReader.class.getResource(RESOURCE));
			for (Object m : document.getRootElement().elements("message")) {
				Element message = (Element) m;
				List<Task> tasks = new ArrayList<Task>();
				for (Object t : message.elements("task")) {
					tasks.add(new Task(((Element) t).attributeValue("type")));
				}
				message_tasks.put(message.attributeValue("type"), tasks);
			}
		} catch (Exception e) {
			// Any read or parse failure fails class initialization, and later uses of the class
			// then throw NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}
}
