/*
 * Declares a GenericView whose data type is a list of Student, with no further methods.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface StudentListView extends GenericView<List<Student>>{
}
