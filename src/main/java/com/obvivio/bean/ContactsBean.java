/*
 * Serializable name and phone pair with a checked flag that starts false.
 */
package com.obvivio.bean;

import java.io.Serializable;

public class ContactsBean implements Serializable{
	
	public String name;
	public String phoneNumber;
	public boolean checked=false;

}
