/*
 * Serializable contact record with public fields. The three flags start false; the image, visit,
 * appointment, patient and condition strings start as empty text, and the other fields start null.
 */
package com.obvivio.bean;

import java.io.Serializable;

public class ContactBean implements Serializable {
	public String name;
	public String phoneNumber;
	public String id;
	public String fname;
	public String lname;
	public String dob;
	public String email;
	public String country_code;
	public String gender;
	public boolean checked=false;
	public boolean verified=false;
	public boolean newCharacter=false;
	public String imageurl="";
	public String last_visit_date="";
	public String last_visit_time="";
	public String appointExists;
	public String appointment_id="";
	public String patient_id="";
	public String medicalCondition="";
}
