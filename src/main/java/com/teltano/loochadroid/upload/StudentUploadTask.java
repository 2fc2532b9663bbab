/*
 * Converts a cached profile into a Student and hands it to the upload handler registered for
 * Student, so this task does no network work itself. toStudent copies the plain fields. It then
 * serializes three CUData blocks from buildCuData, at privilege levels 2, 1 and 0, into pdata,
 * fdata and data. Each block takes only the fields whose own privilege setting equals its level,
 * except level 2, which takes all of them.
 */
package com.teltano.loochadroid.upload;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.CUData;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.List;

public class StudentUploadTask extends BaseUploadTask<ProfileCache> {

    @Override
    public int send(ProfileCache profile, List<MContent> contents, Object msgId) throws Exception {
        Student student = toStudent(profile);
        // The result is whatever the Student handler's send returns.
        return UploadManager.getMsgHandler(Student.class).send(student, contents, msgId);
    }

    @Override
    public Class getEntityClass() {
        return ProfileCache.class;
    }

    public static Student toStudent(ProfileCache profile) {
        Student student = new Student();
        student.setId(profile.id);
        student.name = profile.name;
        student.avatar = profile.avatar;
        student.savatar = profile.savatar;
        student.data_type = String
                .valueOf(2);
        student.privilege = String.valueOf(0);
        student.school_group_id = profile.schoolGroupId;
        student.coverResId = profile.coverResId;
        student.coverUrl = profile.coverUrl;
        student.updateCover = profile.updateCover;
        student.updateVoice = profile.updateVoice;
        student.audio_url = profile.audioUrl;
        student.visible = String.valueOf(profile.visible);
        student.user_id = profile.userId;
        student.setId(profile.id);
        student.updateName = profile.updateName;
        student.updateAvatar = profile.updateAvatar;
        // An empty signature leaves the Student's signature at its default instead of overwriting
        // it.
        if (!TextUtils.isEmpty(profile.signature)) {
            student.signature = profile.signature;
        }

        // Gender is added to pdata and data but not to fdata.
        CUData pdata = buildCuData(profile, 2);
        // If serialization throws, the stack trace is printed and that string field stays unset,
        // but the Student is still returned.
        try {
            pdata.gender = profile.gender;
            student.pdata = JsonSerializer.toJsonSafe(pdata);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CUData fdata = buildCuData(profile, 1);
        try {
            student.fdata = JsonSerializer.toJsonSafe(fdata);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CUData dt = buildCuData(profile, 0);
        try {
            dt.gender = profile.gender;
            student.data = JsonSerializer.toJsonSafe(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return student;
    }

    /**
     * Example: with birthdayPr 1, the birthday goes into the level-1 block and the forced level-2
     * block, but not into the level-0 block.
     */
    private static CUData buildCuData(ProfileCache profile, int privilege) {
        // Privilege 2 builds the owner's own copy, which gets every field
        boolean force = privilege == 2;

        CUData data = new CUData();

        if (force || profile.birthdayPr == privilege) {
            data.birthday = profile.birthday;
            if (!TextUtils.isEmpty(profile.constellation)){
                data.constellation = profile.constellation;
            }
        }

        if (force || profile.realNamePr == privilege) {
            data.realName = profile.realName;
        }

        List<com.teltano.loochadroid.model.server.campus.SchoolData> sdatas = new ArrayList<com.teltano.loochadroid.model.server.campus.SchoolData>();

        com.teltano.loochadroid.model.server.campus.SchoolData sdata = new com.teltano.loochadroid.model.server.campus.SchoolData();
        // At level 0, the school entry always gets the province id and address, and it is added to
        // sdatas even when college is blank. The name and server id are filled in only when
        // college is non-blank.
        if (privilege == 0) {
            sdata.school_address_province_id = profile.collegeAddressProvinceId;
            sdata.school_address = profile.collegeAddress;
            if (!StringUtils.isBlank(profile.college)) {
                sdata.school_name = profile.college;
                sdata.school_serverId = profile.collegeServerId;
                if (profile.schoolType != -1) {
                    // A schoolType of -1 leaves type unset and 0 is sent as "5". Any other value
                    // is sent as its own number, so 3 becomes "3".
                    sdata.type = profile.schoolType != 0 ? String.valueOf(profile.schoolType) : String.valueOf(5);
                }
            }
            sdatas.add(sdata);
            data.sdatas = sdatas;

            // birth
            if (!StringUtils.isBlank(profile.birthProvince)) {
                data.birth_province = profile.birthProvince;
                data.birth_province_id = ValueParser.parseLong(profile.birthProvinceId);
            } else {
                data.birth_province_id = -1L;
                data.birth_province = "";
            }

            if (!StringUtils.isBlank(profile.birthCity)) {
                data.birth_city = profile.birthCity;
                data.birth_city_id = ValueParser.parseLong(profile.birthCityId);
            } else {
                data.birth_city_id = -1L;
                data.birth_city = "";
            }
        }

        // The forced level-2 block gets the birth city but no birth province.
        if (force) {
            if (!StringUtils.isBlank(profile.birthCity)) {
                data.birth_city = profile.birthCity;
                data.birth_city_id = ValueParser.parseLong(profile.birthCityId);
            } else {
                data.birth_city_id = -1L;
                data.birth_city = "";
            }
        }

        // At level 0 this adds the faculty details to the same sdata that is already in the list.
        // At levels 1 and 2 the school entry is added only here, so at level 1 with
        // collegeFacultyPr not 1, sdatas is never set.
        if (force || profile.collegeFacultyPr == privilege) {
            if (!StringUtils.isBlank(profile.college)) {
                sdata.school_name = profile.college;
                sdata.school_serverId = profile.collegeServerId;
                sdata.depart_server_id = profile.collegeFacultyServerId;
                sdata.depart_name = profile.collegeFaculty;
                sdata.depart_class_name = profile.collegeFacultyClass;
                sdata.year = profile.collegeYear;
                if (profile.schoolType != -1) {
                    sdata.type = profile.schoolType != 0 ? String.valueOf(profile.schoolType) : String.valueOf(5);
                }
            }
            if (privilege != 0) {
                sdatas.add(sdata);
                data.sdatas = sdatas;
            }
        }

        // The mobile number follows the same rule: it is set when mobilePr matches the level, and
        // always at level 2.
        if (force || profile.mobilePr == privilege) {
            data.mobile = profile.mobile;
        }
        return data;
    }
}
