/*
 * Serializable complaint body: the type id as text and the contents as an ArrayList of MContent
 * items, declared with the concrete class rather than List.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.MContent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A complaint: its type and contents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplainBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<MContent> contents;
	public String type_id;
}
