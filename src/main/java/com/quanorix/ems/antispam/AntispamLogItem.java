package com.quanorix.ems.antispam;

/**
 * a content item of call in log
 * 
 */
public class AntispamLogItem {
	/**
	 * All fields are fixed at construction except the message body, which stays null until
	 * setMessageBody is called.
	 */
	private String title;
	private String phone;
	private String date;
	private AntispamMessageType type;
	private String messageBody;

	/**
	 * constructor
	 * @param titleI - title of item
	 * @param phoneI - phone of incoming/outgoing message
	 * @param dateI - date of incoming/outgoing message
	 * @param typeI - type of record in log
	 */
	public AntispamLogItem(String titleI, String phoneI, String dateI, AntispamMessageType typeI) {
		title = titleI;
		phone = phoneI;
		date = dateI;
		type = typeI;
		messageBody = null;
	}

	/**
	 * sets message body
	 * 
	 * @param messageBodyI
	 *            - message of incoming/outgoing message
	 * @return this
	 */
	public AntispamLogItem setMessageBody(String messageBodyI) {
		// Returns this so the body can be set in the same expression as the constructor.
		messageBody = messageBodyI;
		return this;
	}

	/**
	 * gets title
	 * 
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * gets phone number
	 * 
	 * @return phone number
	 */
	public String getPhone() {
		return phone;
	}
	
	/**
	 * gets message date
	 * 
	 * @return date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * gets the type of record in log
	 * 
	 * @return item type
	 */
	public AntispamMessageType getType() {
		return type;
	}

	/**
	 * gets message body
	 * 
	 * @return message body
	 */
	public String getMessageBody() {
		return messageBody;
	}
}
