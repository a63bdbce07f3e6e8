/*
 * Holds one specialty's English and Hindi text, both null until assigned.
 */
package com.obvivio.bean;

public class SpecBean {
	public String specEnglish;
	public String specHindi;

	}
