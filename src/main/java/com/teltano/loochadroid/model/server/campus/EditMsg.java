/*
 * Base server entity carrying one edited message text, extended by the chat edit subtypes.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class EditMsg extends BaseServerEntity {
    public String message;
}
