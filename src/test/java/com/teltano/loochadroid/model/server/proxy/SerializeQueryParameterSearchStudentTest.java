/*
 * Runs as a plain JUnit test without Robolectric. A QueryParameterSearchStudent is filled in,
 * turned into its proxy form by initializeProxy, and read back by convert into a new object whose
 * fields are compared one by one.
 */
package com.teltano.loochadroid.model.server.proxy;

import static org.junit.Assert.assertEquals;

import com.teltano.loochadroid.model.server.QueryParameterSearchStudent;

import org.junit.Test;

/**
 * The student search filters travel as protobuf bytes; what is encoded must read back the same.
 */
public class SerializeQueryParameterSearchStudentTest {

    @Test
    public void searchFiltersSurviveTheRoundTrip() throws Exception {
        // Every field gets a value other than the 0 or null it would hold unset, so a field lost
        // in either step fails its assertion.
        QueryParameterSearchStudent query = new QueryParameterSearchStudent();
        query.name = "li";
        query.group_id = 226L;
        query.depart_id = 3L;
        query.gender = 2;
        query.year = 2012;
        query.province_id = 3L;
        query.city_id = 77L;
        query.birth_province_id = 1L;
        query.birth_city_id = 9L;
        query.type = 2;

        QueryParameterSearchStudent back = SerializeQueryParameterSearchStudent.convert(
                SerializeQueryParameterSearchStudent.initializeProxy(query));

        assertEquals("li", back.name);
        // The long fields use L literals so that assertEquals compares them as long values.
        assertEquals(226L, back.group_id);
        assertEquals(3L, back.depart_id);
        assertEquals(2, back.gender);
        assertEquals(2012, back.year);
        assertEquals(3L, back.province_id);
        assertEquals(77L, back.city_id);
        assertEquals(1L, back.birth_province_id);
        assertEquals(9L, back.birth_city_id);
        assertEquals(2, back.type);
    }
}
