/*
 * Plain data holder with public string fields; nothing is parsed here.
 */
package com.teltano.loochadroid.campuscloud.constellation;

/**
 * One campus card consume record as the consume query returns it; every field is the string the
 * server sends.
 */
public class ConsumeRecord {
	public String studentName;
	public String className;
	public String studentCode;
	public String address;
	public String amount;
	public String consumeTime;
	public String consumeType;
	public String telephone;
	public String winNo;
}
