/*
 * One question with an id, background text, the question text and its options.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;

public class GpQuestion {
    public String id;
    public String background;
    public String question;
    public List<String> options;
}
