/*
 * Holds one news image record as nine string fields in three groups of image, width and height,
 * and serializes it with protostuff by acting as its own Message and Schema. The static name table
 * and getFieldName map between field names and tags 1 to 9. mergeFrom reads tagged values into a
 * message until tag 0, and writeTo emits only the non-null fields under the same tags. A single
 * shared DEFAULT_INSTANCE doubles as the schema returned by getSchema and cachedSchema, and Java
 * serialization goes through readExternal and writeExternal.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.schema.runtime.MessageCopier;
import com.teltano.schema.runtime.ToStringBuilder;
import io.protostuff.Input;
import io.protostuff.Message;
import io.protostuff.Output;
import io.protostuff.Schema;
import com.teltano.loochadroid.utils.GraphIOUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

/**
 * Jackson skips JSON properties that have no matching field instead of failing on them.
 */
@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public final class NewsImage implements Message<NewsImage>, Schema<NewsImage>, Externalizable{
    /**
     *
     * pb structure
     */
    private static final HashMap<String, Integer> fieldNumbers = new HashMap<String, Integer>();

    static{
        // Name-to-tag table read by getFieldNumber; each tag must stay equal to the one used in
        // mergeFrom, writeTo and getFieldName, e.g. "md_w" is 5 in all four places.
        fieldNumbers.put("img", 1);
        fieldNumbers.put("img_w", 2);
        fieldNumbers.put("img_h", 3);
        fieldNumbers.put("md_img", 4);
        fieldNumbers.put("md_w", 5);
        fieldNumbers.put("md_h", 6);
        fieldNumbers.put("sm_img", 7);
        fieldNumbers.put("sm_w", 8);
        fieldNumbers.put("sm_h", 9);

    }

    /**
     * registry
     */
    private static final HashMap<Class<? extends Message<?>>, MessageCopier<NewsImage>> schemaRegistry = new HashMap<Class<? extends Message<?>>, MessageCopier<NewsImage>>();

    /**
     * Returns the internal SCHEMA for this message.
     */
    public static Schema<NewsImage> getSchema()
    {
        // The class is its own schema, so the shared instance serves as the schema object.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the shared default instance.
     */
    public static NewsImage getDefaultInstance()
    {
        // The same mutable object is handed to every caller, so calling a setter on it would
        // change what getSchema, cachedSchema and all other callers see.
        return DEFAULT_INSTANCE;
    }

    /**
     * holder for static instance
     */
    static final NewsImage DEFAULT_INSTANCE = new NewsImage();

    /**
     * All nine fields are Strings, the _w and _h ones included; null marks a field as unset, which
     * writeTo leaves out and equals and hashCode treat as a value of its own.
     */
    private String img;
    private String img_w;
    private String img_h;

    private String md_img;
    private String md_w;
    private String md_h;

    private String sm_img;
    private String sm_w;
    private String sm_h;

    public String getImg(){
        return img;
    }

    /**
     * Setters return this so calls can be chained, e.g. new NewsImage().setImg(a).setImg_w(b).
     */
    public NewsImage setImg(String img){
        this.img = img;
        return this;
    }

    public String getImg_w(){
        return img_w;
    }

    public NewsImage setImg_w(String img_w){
        this.img_w = img_w;
        return this;
    }

    public String getImg_h(){
        return img_h;
    }

    public NewsImage setImg_h(String img_h){
        this.img_h = img_h;
        return this;
    }

    public String getMd_img(){
        return md_img;
    }

    public NewsImage setMd_img(String md_img){
        this.md_img = md_img;
        return this;
    }

    public String getMd_w(){
        return md_w;
    }

    public NewsImage setMd_w(String md_w){
        this.md_w = md_w;
        return this;
    }

    public String getMd_h(){
        return md_h;
    }

    public NewsImage setMd_h(String md_h){
        this.md_h = md_h;
        return this;
    }

    public String getSm_img(){
        return sm_img;
    }

    public NewsImage setSm_img(String sm_img){
        this.sm_img = sm_img;
        return this;
    }

    public String getSm_w(){
        return sm_w;
    }

    public NewsImage setSm_w(String sm_w){
        this.sm_w = sm_w;
        return this;
    }

    public String getSm_h(){
        return sm_h;
    }

    public NewsImage setSm_h(String sm_h){
        this.sm_h = sm_h;
        return this;
    }

    public void readExternal(ObjectInput in) throws IOException{
        // Hands this object to GraphIOUtils as both the message to fill and the schema.
        GraphIOUtils.mergeDelimitedFrom(in, this, this);
    }

    public void writeExternal(ObjectOutput out) throws IOException{
        // Writes this object with itself as schema, the counterpart of readExternal; the two calls
        // must stay paired for a round trip to give back the same fields.
        GraphIOUtils.writeDelimitedTo(out, this, this);
    }

    public Schema<NewsImage> cachedSchema(){
        // Returns the shared instance rather than building a schema per message.
        return DEFAULT_INSTANCE;
    }

    public NewsImage newMessage(){
        // Gives the runtime a fresh instance with every field null to fill.
        return new NewsImage();
    }

    public Class<NewsImage> typeClass(){
        return NewsImage.class;
    }

    public String messageName(){
        return NewsImage.class.getSimpleName();
    }

    public String messageFullName(){
        return NewsImage.class.getName();
    }

    public boolean isInitialized(NewsImage message){
        // No field is required, so every message counts as initialized.
        return true;
    }

    public void mergeFrom(Input input, NewsImage message) throws IOException{
        // Reads tags until readFieldNumber returns 0, which ends the message; a tag seen twice
        // keeps its last value, and fields whose tags never appear keep what they held before,
        // which makes this a merge rather than a reset.
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this)){
            switch(number){
                case 0:
                    return;
                case 1:
                    message.img = input.readString();
                    break;
                case 2:
                    message.img_w = input.readString();
                    break;
                case 3:
                    message.img_h = input.readString();
                    break;
                case 4:
                    message.md_img = input.readString();
                    break;
                case 5:
                    message.md_w = input.readString();
                    break;
                case 6:
                    message.md_h = input.readString();
                    break;
                case 7:
                    message.sm_img = input.readString();
                    break;
                case 8:
                    message.sm_w = input.readString();
                    break;
                case 9:
                    message.sm_h = input.readString();
                    break;
                default:
                    // Tags outside 1 to 9, e.g. 10, are passed to the input's unknown-field
                    // handling with this schema instead of being stored.
                    input.handleUnknownField(number, this);
            }
        }
    }

    public void writeTo(Output output, NewsImage message) throws IOException{
        // A null field is not written at all, so after a round trip it reads back as null; the
        // false argument marks each value as a single field, not a repeated one.
        if(message.img != null)
            output.writeString(1, message.img, false);

        if(message.img_w != null)
            output.writeString(2, message.img_w, false);

        if(message.img_h != null)
            output.writeString(3, message.img_h, false);

        if(message.md_img != null)
            output.writeString(4, message.md_img, false);

        if(message.md_w != null)
            output.writeString(5, message.md_w, false);

        if(message.md_h != null)
            output.writeString(6, message.md_h, false);

        if(message.sm_img != null)
            output.writeString(7, message.sm_img, false);

        if(message.sm_w != null)
            output.writeString(8, message.sm_w, false);

        if(message.sm_h != null)
            output.writeString(9, message.sm_h, false);


    }

    /**
     * Inverse of the fieldNumbers table; any number outside 1 to 9 returns null.
     */
    public String getFieldName(int number){
        switch(number){
            case 1:
                return "img";
            case 2:
                return "img_w";
            case 3:
                return "img_h";
            case 4:
                return "md_img";
            case 5:
                return "md_w";
            case 6:
                return "md_h";
            case 7:
                return "sm_img";
            case 8:
                return "sm_w";
            case 9:
                return "sm_h";
            default:
                return null;
        }
    }

    public int getFieldNumber(String name){
        // A name missing from the table, or null, yields 0, e.g. "img_h" gives 3 but "width" gives
        // 0.
        final Integer number = fieldNumbers.get(name);
        return number == null ? 0 : number.intValue();
    }

    public NewsImage set(Message<?> message){
        // Looks up a copier by the runtime class of the given message and lets it copy into this
        // object.
        schemaRegistry.get(message.getClass()).set(this, message);
        return this;
    }

    @Override
    public String toString()
    {
        // Lists all nine fields in tag order, null ones included.
        final ToStringBuilder buf = new ToStringBuilder("NewsImage");
        {
            buf.append("img", img);
        }
        {
            buf.append("img_w", img_w);
        }
        {
            buf.append("img_h", img_h);
        }
        {
            buf.append("md_img", md_img);
        }
        {
            buf.append("md_w", md_w);
        }
        {
            buf.append("md_h", md_h);
        }
        {
            buf.append("sm_img", sm_img);
        }
        {
            buf.append("sm_w", sm_w);
        }
        {
            buf.append("sm_h", sm_h);
        }
        return buf.toString();
    }

    @Override
    public int hashCode() {
        // Folds the fields in tag order with the multiplier 31, a null field adding 0, so objects
        // that equals treats as equal always get the same hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((img == null) ? 0 : img.hashCode());
        result = prime * result + ((img_w == null) ? 0 : img_w.hashCode());
        result = prime * result + ((img_h == null) ? 0 : img_h.hashCode());
        result = prime * result + ((md_img == null) ? 0 : md_img.hashCode());
        result = prime * result + ((md_w == null) ? 0 : md_w.hashCode());
        result = prime * result + ((md_h == null) ? 0 : md_h.hashCode());
        result = prime * result + ((sm_img == null) ? 0 : sm_img.hashCode());
        result = prime * result + ((sm_w == null) ? 0 : sm_w.hashCode());
        result = prime * result + ((sm_h == null) ? 0 : sm_h.hashCode());

        return result;

    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, then compares each field null-safely: two nulls match,
        // while a null against a non-null does not.
        if (this == obj)  return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        NewsImage other = (NewsImage) obj;
        if (img == null){
            if (other.img != null) return false;
        } else if (!img.equals(other.img)) return false;
        if (img_w == null){
            if (other.img_w != null) return false;
        } else if (!img_w.equals(other.img_w)) return false;
        if (img_h == null){
            if (other.img_h != null) return false;
        } else if (!img_h.equals(other.img_h)) return false;
        if (md_img == null){
            if (other.md_img != null) return false;
        } else if (!md_img.equals(other.md_img)) return false;
        if (md_w == null){
            if (other.md_w != null) return false;
        } else if (!md_w.equals(other.md_w)) return false;
        if (md_h == null){
            if (other.md_h != null) return false;
        } else if (!md_h.equals(other.md_h)) return false;
        if (sm_img == null){
            if (other.sm_img != null) return false;
        } else if (!sm_img.equals(other.sm_img)) return false;
        if (sm_w == null){
            if (other.sm_w != null) return false;
        } else if (!sm_w.equals(other.sm_w)) return false;
        if (sm_h == null){
            if (other.sm_h != null) return false;
        } else if (!sm_h.equals(other.sm_h)) return false;
        return true;
    }
}
