/*
 * Server entity for a province with a name, a provinCity flag that defaults to false, and two time
 * strings.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class Province extends BaseServerEntity {

    public static final long serialVersionUID = -7385507812094581234L;
    public String name;
    public boolean provinCity = false;
    public String update_time;
    public String time;
}
