/*
 * Plain holder for a list of GpQuestion entries, with no default value.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;

public class GpQuestions {
    public List<GpQuestion> questions;
}
