/*
 * Plain data holder for one attendance query record, with only public String fields and no
 * behaviour.
 */
package com.teltano.loochadroid.campuscloud.constellation;

public class AttendQueryItem{
	public String status;
	public String name;
	public String note;
	public String id;
	public String avatar;
	public String time;
	public String studentName, className, punchAddress, punchTime, studentCode, uploadTime, category;
}
