/*
 * Holds a message text and a user name as two public fields.
 */
package condition.core.com.service;

public class CustomMessage {
	
	public String Message;
	public String UserName;

}
