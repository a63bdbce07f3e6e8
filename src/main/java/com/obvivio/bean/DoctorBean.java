/*
 * Holder for one doctor's listing data; every field, including coordinates and distance, is a
 * String left null until set, and the class is not Serializable.
 */
package com.obvivio.bean;

public class DoctorBean {
	    public String unique_id;
	    public String mobile_number;
	    public String loggedin;
	    public String name;
	    public String lat;
	    public String lng;
	    public String speciality;
	    public String distance;
	    public String address;
	    public String state;
	    public String city;
	    public String pinCode;
	    public String country;
	    public String image;
	    public String attendEmergency; 
}
