/*
 * Holds campus departments in a Vector, skipping unknown JSON keys. The constructor creates the
 * Vector, so addDepartment can append without a null check unless departments is reassigned.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CampusDepartments {

    public List<CampusDepartment> departments;

    public CampusDepartments() {
        departments = new Vector<CampusDepartment>();
    }

    public void addDepartment(CampusDepartment department) {
        departments.add(department);
    }
}
