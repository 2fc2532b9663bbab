/*
 * Contact record that serializes to JSON through BaseContent. It exposes id and the delete string
 * as its entity id and disabled flag. Instances come from JSON via parseObjectData or from another
 * Contact via the copy constructor.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact extends BaseContent implements ServerEntity<String>,Serializable {

    public static final long serialVersionUID = 5383743011467446147L;
    /**
     * Six codes, 0 to 5, in two runs of three: LOCAL and PROFILE, each followed by its COPY and
     * COPY_COPY variants.
     */
    public static final int CONTACT_LOCAL = 0;
    public static final int CONTACT_LOCAL_COPY = 1;
    public static final int CONTACT_LOCAL_COPY_COPY = 2;
    public static final int CONTACT_PROFILE = 3;
    public static final int CONTACT_PROFILE_COPY = 4;
    public static final int CONTACT_PROFILE_COPY_COPY = 5;
    public static final int TEMPLATE_DEFAULT = 0;

    public static final int TYPE_MIN = 0;
    /**
     * 0x7FFFFFFF is Integer.MAX_VALUE, 2147483647, so TYPE_MIN to TYPE_MAX spans every
     * non-negative int.
     */
    public static final int TYPE_MAX = 0x7FFFFFFF;

    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;

    /**
     * String values for the delete field, which getDisabled returns unchanged.
     */
    public static final String DELETE_TRUE = "true";
    public static final String DELETE_FALSE = "false";

    public String id;
    public String owner;
    public String user_id;
    public String template_id;
    public String contact_type;
    public String vcard;
    public String origin;
    public String delete;
    public String update;

    public String avatar;
    public String uri;
    public String thumbUri;

    public Contact() {

    }

    /**
     * Builds a copy field by field, passing each listed string through StringUtils.copyString. The
     * argument must be non-null because its fields are read directly.
     */
    public Contact(Contact contact) {
        this.id = StringUtils.copyString(contact.id);
        this.owner = StringUtils.copyString(contact.owner);
        this.user_id = StringUtils.copyString(contact.user_id);
        this.template_id = StringUtils.copyString(contact.template_id);
        this.vcard = StringUtils.copyString(contact.vcard);
        this.origin = StringUtils.copyString(contact.origin);
        this.delete = StringUtils.copyString(contact.delete);
        this.update = StringUtils.copyString(contact.update);
        this.avatar = StringUtils.copyString(contact.avatar);
        this.uri = StringUtils.copyString(contact.uri);
        this.thumbUri = StringUtils.copyString(contact.thumbUri);
    }

    /**
     * Logs the stack trace and returns null when parsing throws, so callers must check for null.
     */
    @Override
    public BaseContent parseObjectData(String content) {
        try {
            return JsonSerializer.fromJsonSafe(content, Contact.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisabled() {
        return this.delete;
    }
}
