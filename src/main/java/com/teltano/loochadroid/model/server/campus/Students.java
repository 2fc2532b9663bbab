/*
 * CollectionBase page of Student items read from the JSON key "students".
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of students.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Students extends CollectionBase<Student> {
	private static final long serialVersionUID = 1L;

	public List<Student> students;
	/**
	 * Read from its own key and never derived from the list, so it can differ from
	 * students.size().
	 */
	public long sum;

	@Override
	public List<Student> getList() {
		return students;
	}
}
