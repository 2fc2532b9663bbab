/*
 * One flat record with a field for each profile value, filled by Jackson by name. A key missing
 * from the JSON leaves the Java default, so gender, schoolType and topEduType read 0, the flags
 * false and the strings null. Look-alike fields such as avatarChanged and avatarModified, or
 * nameChanged and nameModified, are independent, and nothing here keeps them in step. needsFaculty
 * is the only logic.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The profile of the logged-in user as the app keeps it (preferences and the student table),
 * and as the profile screens edit it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileCache implements Serializable {
	/**
	 * Fixed, so Java-serialized profiles stay readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	public String account;
	public int accountType;
	public String addCreditSum;
	public String alias;
	public String audioUrl;
	public String avatar;
	public boolean avatarChanged;
	public boolean avatarModified;
	public String avatarOrigin;
	public String avatarOriginal;
	public String avatarPath;
	public String avatarThumb;
	public String birthCity;
	public String birthCityId;
	public String birthProvince;
	public String birthProvinceId;
	public String birthday;
	/**
	 * birthdayPr, collegeFacultyPr, mobilePr and realNamePr are ints that read 0 when never set.
	 */
	public int birthdayPr;
	public String canLevelUp;
	public String city;
	public String cityId;
	public String cityName;
	public String college;
	public String collegeAddress;
	public String collegeAddressProvinceId;
	public String collegeFaculty;
	public String collegeFacultyClass;
	public int collegeFacultyPr;
	public String collegeFacultyServerId;
	public String collegeId;
	public String collegeServerId;
	public String collegeYear;
	public String constellation;
	/**
	 * coverId, coverResId and coverUrl are three separate cover fields, each read on its own.
	 */
	public int coverId;
	public int coverResId;
	public String coverUrl;
	public String credit;
	public String culture;
	public String department;
	public String enrollYear;
	public String extra;
	public String faculty;
	public String facultyId;
	public String facultyName;
	public int gender;
	public long giftCount;
	public String grade;
	public String highSchool;
	public String highSchoolYear;
	public String honoraryTitle;
	public long honoraryTitleCount;
	public String id;
	public String introduction;
	public String juniorHighSchool;
	public String juniorHighSchoolYear;
	public String level;
	public String localAvatar;
	public String mobile;
	public int mobilePr;
	public String name;
	public boolean nameChanged;
	public boolean nameModified;
	public String nextLevelCredit;
	public String nickname;
	public String originalAvatar;
	public boolean pendingSave;
	public String primarySchool;
	public String primarySchoolYear;
	public long propsCount;
	public String province;
	public String provinceId;
	public String provinceName;
	public String realName;
	public int realNamePr;
	public int realNameStatus;
	public String savatar;
	public String school;
	public String schoolClass;
	public String schoolCustomizedUrl;
	public String schoolGroupId;
	public String schoolId;
	public String schoolLogoUrl;
	public String schoolName;
	public String schoolProvinceId;
	public String schoolProvinceName;
	public String schoolServerId;
	public String schoolShortName;
	public int schoolType;
	public String serverId;
	public String signature;
	public int state;
	public String technicalSchool;
	public String technicalSchoolYear;
	public String title;
	public int topEduType;
	public boolean updateAvatar;
	public boolean updateCover;
	public boolean updateName;
	public boolean updateVoice;
	public String userId;
	public int userType;
	public int verifyState;
	public int visible;
	public boolean voiceChanged;
	public String voicePath;

	/**
	 * A college (school type 5) has faculties; middle and technical schools have none.
	 */
	public boolean needsFaculty() {
		// Any other value, including the default 0 when topEduType was never set, gives false:
		// topEduType 5 returns true and 3 returns false.
		return topEduType == 5;
	}
}
