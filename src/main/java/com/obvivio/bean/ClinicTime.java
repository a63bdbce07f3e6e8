/*
 * Serializable holder for one clinic schedule: days, from/to times and interval as strings, plus
 * an image string list that starts empty.
 */
package com.obvivio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClinicTime implements Serializable{
    public String clinic_id;
    public String clinicAddress;
    public String days;
    public String from;
    public String to;
    public String interval;
    public String id;
    
    public ArrayList<String> images=new ArrayList<String>();
    
}
