package com.vellatra.jdaf.xml;

/**
 * Definitions for xml documents and tags.
 */
public class XmlConst {
	
	// XmlTransaction directions
	/** Xml-token key; Direction of message: request */
	public static final String DIRECTION_REQUEST = "request";
	/** Xml-token key; Direction of message: response */
	public static final String DIRECTION_RESPONSE = "response";

	// XmlTransaction actions
	/** Xml-token key; Connects to command handlers and establish (local) sessions */
	public static final String ACTION_CONNECT = "connect";
	/** Xml-token key; disconnects from command handlers and cleans up (local) sessions */
	public static final String ACTION_DISCONNECT = "disconnect";
	/** Xml-token key; tells the command handlers to prepare to handle the current transaction */
	public static final String ACTION_PREPARE_REQUEST = "prepare-request";
	/** Xml-token key; tells the command handlers to validate the data for the current transaction */
	public static final String ACTION_VALIDATE_REQUEST = "validate-request";
	/** Xml-token key; tells the command handlers to execute the current transaction */
	public static final String ACTION_EXECUTE_REQUEST = "execute-request";
	
	// Handler Operation Separator
	/** Xml-token key; tells the Xml Message Dispatcher what type of operation splitter is used */
	public static final String HANDLER_OPERATION_SEPARATOR = ".";


}
