/*
 * Caches a student profile: loadFrom() merges a server Student field by field, overwriting only
 * where the server value is non-null, then layers profile data parsed from up to three JSON blobs,
 * each tagged with a privilege level. The blobs are applied in the order pdata (level 2, only for
 * the logged-in user's own profile), fdata (level 1, only when the friend processor reports the
 * user as blocked), then data (level 0). A later blob therefore wins for any field it carries and
 * replaces that field's privilege value. applySchoolData() keeps the school entry with the highest
 * education type seen so far, and loadFromCursor() restores every field from a cached row.
 * setBirthday() and setConstellation() both derive campusType, so whichever runs last decides it.
 */
package com.teltano.loochadroid.cachebean;

import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.model.server.campus.CUData;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.ValueParser;

public class StudentCacheBean implements Cacheable<Student> {
    public String userId;
    private Long createTime;
    private Long updateTime;
    public String name;//用户名字
    public String realName;
    /**
     * Privilege level recorded with realName; it stays 2 until applyCuData() or the cursor sets
     * it, and loadFrom() passes 2, 1 or 0 depending on the blob.
     */
    public int realNamePr = 2;
    public String avatar;//用户头像
    public String savatar;//用户头像
    private int verifyState;
    public String honoraryTitle;//名人荣誉
    /**
     * Stays 0 unless the server bean or the cursor supplies a value.
     */
    public int visible = 0;
    private Integer level;
    private Long credit;
    /**
     * 0 is the default; applyCuData() only replaces it with a positive gender, so 0 or negative
     * values from the server never overwrite it.
     */
    public int gender = 0;
    private Long birthday;
    public int birthdayPr = 2;
    public String mobile;
    public int mobilePr = 2;
    public String collegeServerId;
    public String signature;
    public String schoolGroupId;
    @Deprecated
    public String groupId;
    @Deprecated
    public String privilege;
    public String audioUrl;
    public String schoolShortName;
    public String schoolLogoUrl;
    @Deprecated
    public String dataType;
    @Deprecated
    public int coverId = -1;
    @Deprecated
    public String coverUrl;
    /**
     * Derived, not loaded directly: set from a constellation index or recomputed from a positive
     * birthday.
     */
    public Constellation campusType;
    public String birthProvince;
    private Long birthProvinceId;
    public String birthCity;
    private Long birthCityId;
    public String collegeAddress;
    public String collegeAddressProvinceId;
    public String college;
    public String collegeFaculty;
    public String collegeFacultyServerId;
    public int collegeFacultyPr = 2;
    public String collegeFacultyClass;
    public String collegeYear;
    public String schoolCustomizedUrl;
    /**
     * Highest school type applied so far; starting at -1 lets the first entry with a positive type
     * be accepted, and it is never reset, so it carries over between blobs and loadFrom() calls.
     */
    public int topEduType = -1;
    private Integer praiseCount;
    private Integer secretCrushCount;
    private Integer visitCount;
    private Long fetchTime;

    @Override
    public boolean loadFrom(Student bean) {
        if (bean != null) {
            if (bean.user_id != null) {
                // The id is assigned first because the pdata and fdata checks below compare
                // against this.userId.
                this.userId = bean.user_id;
            }
            if (bean.time != null) {
                this.setCreateTime(ValueParser.parseLong(bean.time));
            }
            if (bean.update_time != null) {
                this.setUpdateTime(ValueParser.parseLong(bean.update_time));
            }
            if (bean.name != null) {
                this.name = bean.name;
            }
            if (bean.avatar != null) {
                this.avatar = bean.avatar;
            }
            if (bean.savatar != null) {
                this.savatar = bean.savatar;
            }
            // Copied without a null check, unlike most fields here.
            this.verifyState = bean.verifyState;
            if (bean.level != null) {
                this.setLevel(ValueParser.parseInt(bean.level));
            }
            if (bean.credit_sum != null) {
                this.setCredit(ValueParser.parseLong(bean.credit_sum));
            }
            if (bean.honorary_title != null) {
                this.honoraryTitle = bean.honorary_title;
            }
            if (bean.visible != null) {
                this.visible = ValueParser.parseInt(bean.visible);
            }
            if (bean.audio_url != null) {
                this.audioUrl = bean.audio_url;
            }
            if (bean.school_group_id != null) {
                this.schoolGroupId = bean.school_group_id;
            }
            if (bean.school_logo_url != null) {
                this.schoolLogoUrl = bean.school_logo_url;
            }
            if (bean.school_short_name != null) {
                this.schoolShortName = bean.school_short_name;
            }
            if (bean.school_customized_url != null) {
                this.schoolCustomizedUrl = bean.school_customized_url;
            }
            if (bean.signature != null) {
                this.signature = bean.signature;
            }
            if (bean.group_id != null) {
                this.groupId = bean.group_id;
            }
            if (bean.privilege != null) {
                this.privilege = bean.privilege;
            }
            if (bean.data_type != null) {
                this.dataType = bean.data_type;
            }
            this.coverId = bean.coverResId;
            if (bean.coverUrl != null) {
                this.coverUrl = bean.coverUrl;
            }
            // Private data is applied only when a user is logged in and this profile belongs to
            // that user; getLoginUserId().equals(userId) also handles a null userId without
            // throwing.
            if (bean.pdata != null && LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(userId)) {
                // applyCuData() ignores a null result, so a blob that yields no CUData leaves the
                // fields unchanged.
                applyCuData(JsonSerializer.fromJsonSafe(bean.pdata, CUData.class), 2);
            }
            if (bean.fdata != null && ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(userId)) {
                applyCuData(JsonSerializer.fromJsonSafe(bean.fdata, CUData.class), 1);
            }
            if (bean.data != null) {
                // Applied last, so public data overrides pdata and fdata for every field it
                // carries and sets their privilege values to 0.
                applyCuData(JsonSerializer.fromJsonSafe(bean.data, CUData.class), 0);
            }

            // Checked after the blobs, so a non-empty top-level realName replaces any realName
            // from them while realNamePr keeps the level from the last blob that set it.
            if (!TextUtils.isEmpty(bean.realName)) {
                realName = bean.realName;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each field is overwritten only when the blob carries it, and the privilege is recorded only
     * for real name, birthday, mobile and faculty. Example: pdata with mobile "A" sets mobile "A"
     * and mobilePr 2; if data then carries mobile "B", mobile becomes "B" and mobilePr 0.
     */
    public boolean applyCuData(CUData bean, int privilege) {
        if (bean != null) {
            if (bean.realName != null) {
                realName = bean.realName;
                realNamePr = privilege;
            }
            if (bean.gender > 0) {
                gender = bean.gender;
            }
            // An id of 0 is treated as absent, so the previous id is kept.
            if (bean.birth_province_id != 0) {
                this.setBirthProvinceId(bean.birth_province_id);
            }
            if (bean.birth_province != null) {
                birthProvince = bean.birth_province;
            }
            if (bean.birth_city_id != 0) {
                this.setBirthCityId(bean.birth_city_id);
            }
            if (bean.birth_city != null) {
                birthCity = bean.birth_city;
            }

            // -1 is returned for a missing or unparsable constellation and then skipped.
            int constellation = ValueParser.parseInt(bean.constellation, -1);
            if (constellation != -1) {
                this.setConstellation(constellation);
            }
            if (bean.birthday != null) {
                // Runs after the constellation step, so a positive birthday replaces the
                // campusType just set from the constellation index.
                this.setBirthday(ValueParser.parseLong(bean.birthday));
                birthdayPr = privilege;
            }
            if (bean.mobile != null) {
                mobile = bean.mobile;
                mobilePr = privilege;
            }

            // Every non-null entry makes applySchoolData() return true, so collegeFacultyPr takes
            // this privilege even when the entry's type was not high enough to change the faculty
            // fields.
            for (SchoolData sData : bean.sdatas) {
                if (this.applySchoolData(sData)) {
                    collegeFacultyPr = privilege;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only an entry with a positive type higher than topEduType replaces the school fields; others
     * can only replace the school name. Example: topEduType -1, entries of type 2 then 1: the
     * first sets topEduType 2 and all fields, the second only sets college when it has a name.
     */
    public boolean applySchoolData(SchoolData bean) {
        if (bean != null) {
            int type = ValueParser.parseInt(bean.type, -1);
            // Strictly greater, so a later entry of the same type, including one from a later
            // blob, does not replace the school fields.
            if (type > 0 && type > topEduType) {
                topEduType = type;
                if (bean.school_address_province_id != null) {
                    collegeAddressProvinceId = bean.school_address_province_id;
                }
                if (bean.school_address != null) {
                    collegeAddress = bean.school_address;
                }
                if (bean.school_name != null) {
                    college = bean.school_name;
                }
                if (bean.school_serverId != null) {
                    collegeServerId = bean.school_serverId;
                }
                if (bean.depart_name != null) {
                    collegeFaculty = bean.depart_name;
                }
                if (bean.depart_server_id != null) {
                    collegeFacultyServerId = bean.depart_server_id;
                }
                if (bean.depart_class_name != null) {
                    collegeFacultyClass = bean.depart_class_name;
                }
                if (bean.year != null) {
                    collegeYear = bean.year;
                }
            } else if (bean.school_name != null) {
                college = bean.school_name;
            }
            return true;
        } else {
            return false;
        }
    }

    public void loadFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // Each field changes only when its column is in the cursor, so a partial projection leaves
        // the other fields as they were.
        int columnIndex = cursor.getColumnIndex("_user_id");
        if (columnIndex != -1) {
            this.userId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_group_id");
        if (columnIndex != -1) {
            this.groupId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_data_type");
        if (columnIndex != -1) {
            this.dataType = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_privilege");
        if (columnIndex != -1) {
            this.privilege = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_create_time");
        if (columnIndex != -1) {
            this.setCreateTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_update_time");
        if (columnIndex != -1) {
            this.setUpdateTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_name");
        if (columnIndex != -1) {
            this.name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_real_name");
        if (columnIndex != -1) {
            this.realName = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_real_name_pr");
        if (columnIndex != -1) {
            this.realNamePr = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_avatar");
        if (columnIndex != -1) {
            this.avatar = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_savatar");
        if (columnIndex != -1) {
            this.savatar = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_gender");
        if (columnIndex != -1) {
            this.gender = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_birthday_pr");
        if (columnIndex != -1) {
            this.birthdayPr = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_mobile");
        if (columnIndex != -1) {
            this.mobile = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_mobile_pr");
        if (columnIndex != -1) {
            this.mobilePr = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_school_group_id");
        if (columnIndex != -1) {
            this.schoolGroupId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college_address");
        if (columnIndex != -1) {
            this.collegeAddress = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college_address_province_id");
        if (columnIndex != -1) {
            this.collegeAddressProvinceId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college");
        if (columnIndex != -1) {
            this.college = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("college_server_id");
        if (columnIndex != -1) {
            this.collegeServerId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college_faculty");
        if (columnIndex != -1) {
            this.collegeFaculty = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college_faculty_server_id");
        if (columnIndex != -1) {
            this.collegeFacultyServerId = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college_faculty_class");
        if (columnIndex != -1) {
            this.collegeFacultyClass = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college_year");
        if (columnIndex != -1) {
            this.collegeYear = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college_faculty_pr");
        if (columnIndex != -1) {
            this.collegeFacultyPr = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_college_faculty_pr");
        if (columnIndex != -1) {
            this.collegeFacultyPr = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_visible");
        if (columnIndex != -1) {
            this.visible = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_cover_id");
        if (columnIndex != -1) {
            this.coverId = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_cover_url");
        if (columnIndex != -1) {
            this.coverUrl = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_birth_province_id");
        if (columnIndex != -1) {
            this.setBirthProvinceId(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_birth_province");
        if (columnIndex != -1) {
            this.birthProvince = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_birth_city_id");
        if (columnIndex != -1) {
            this.setBirthCityId(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_birth_city");
        if (columnIndex != -1) {
            this.birthCity = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_top_edu_type");
        if (columnIndex != -1) {
            // Restoring topEduType keeps later applySchoolData() calls comparing against the
            // cached education level.
            this.topEduType = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_signature");
        if (columnIndex != -1) {
            this.signature = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_level");
        if (columnIndex != -1) {
            this.setLevel(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_credit");
        if (columnIndex != -1) {
            this.setCredit(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("_honorary_title");
        if (columnIndex != -1) {
            this.honoraryTitle = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_audio_url");
        if (columnIndex != -1) {
            this.audioUrl = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_verify_state");
        if (columnIndex != -1) {
            this.verifyState = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_school_short_name");
        if (columnIndex != -1) {
            this.schoolShortName = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_school_logo_url");
        if (columnIndex != -1) {
            this.schoolLogoUrl = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("_constellation");
        if (columnIndex != -1) {
            // Stored as text; an unparsable value becomes -1 and leaves campusType unchanged.
            int constellation = ValueParser.parseInt(cursor.getString(columnIndex), -1);
            if (constellation != -1) {
                this.setConstellation(constellation);
            }
        }

        columnIndex = cursor.getColumnIndex("_birthday");
        if (columnIndex != -1) {
            // Read after the constellation, so a positive cached birthday recomputes campusType
            // and overrides the value just derived.
            this.setBirthday(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("_school_customized_url");
        if (columnIndex != -1) {
            this.schoolCustomizedUrl = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("_praise_count");
        if (columnIndex != -1) {
            this.setPraiseCount(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("_secret_crush_count");
        if (columnIndex != -1) {
            this.setSecretCrushCount(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("_visit_count");
        if (columnIndex != -1) {
            this.setVisitCount(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_fetch_time");
        if (columnIndex != -1) {
            this.setFetchTime(cursor.getLong(columnIndex));
        }
    }

    /**
     * The boxed time fields stay null until a setter runs; these setters take primitives, so they
     * cannot reset a field to null.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLevel() {
        // level is null until set, so the int comes from ValueParser.unboxInt.
        return ValueParser.unboxInt(level);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }

    public long getBirthday() {
        return ValueParser.unboxLong(birthday);
    }

    public void setBirthday(long birthday) {
        // A birthday of 0 or less is stored but keeps the previous campusType.
        this.birthday = birthday;
        if (birthday > 0) {
            campusType = Constellation.fromTime(birthday);
        }
    }

    public void setConstellation(int constellation) {
        campusType = Constellation.fromIndex(constellation);
    }

    public void setBirthProvinceId(long birthProvinceId) {
        this.birthProvinceId = birthProvinceId;
    }

    public void setBirthCityId(long birthCityId) {
        this.birthCityId = birthCityId;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setSecretCrushCount(int secretCrushCount) {
        this.secretCrushCount = secretCrushCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public long getFetchTime() {
        return ValueParser.unboxLong(fetchTime);
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public FriendCache toStudentKey() {
        // String.valueOf turns a null userId into the text "null" rather than passing null on.
        return new FriendCache(String.valueOf(userId), name, avatar);
    }
}
