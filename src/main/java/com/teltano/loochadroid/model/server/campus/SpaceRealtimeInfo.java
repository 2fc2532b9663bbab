/*
 * Holds six optional string fields and acts as its own protostuff Message and Schema, so one class
 * both carries the data and encodes or decodes it. Wire tags 1 to 6 tie each field to its number:
 * mergeFrom reads tags until it sees 0, writeTo emits only the non-null fields, and the name
 * lookups translate between tags and names through the switch and the static fieldNumbers table.
 * Java serialization through Externalizable is routed to GraphIOUtils with this object as both
 * message and schema, so it produces the same protostuff encoding. The two JSON-ignored fields
 * near the end sit outside the wire format entirely.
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

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * With ignoreUnknown, JSON keys that match no property are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SpaceRealtimeInfo implements Message<SpaceRealtimeInfo>, Schema<SpaceRealtimeInfo>, Externalizable{

    /**
     * Every caller of cachedSchema, getSchema and getDefaultInstance receives this same object, so
     * setting fields on it changes the default that all of them see.
     */
    static final SpaceRealtimeInfo DEFAULT_INSTANCE = new SpaceRealtimeInfo();

    /**
     * Filled once in the static block; its names and numbers must stay in step with the switch in
     * getFieldName and the tags used by mergeFrom and writeTo.
     */
    private static final HashMap<String, Integer> fieldNumbers = new HashMap<String, Integer>();
    static{
        fieldNumbers.put("commendation_flag", Integer.valueOf(1));
        fieldNumbers.put("comment_count", Integer.valueOf(2));
    	fieldNumbers.put("commendation_count", Integer.valueOf(3));
    	fieldNumbers.put("share_count", Integer.valueOf(4));
        fieldNumbers.put("share_flag", Integer.valueOf(5));
        fieldNumbers.put("disabled", Integer.valueOf(6));
    }

    /**
     * Returns the shared instance rather than this, so every message uses the one schema object.
     */
    public Schema<SpaceRealtimeInfo> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }
    public SpaceRealtimeInfo newMessage()
    {
        return new SpaceRealtimeInfo();
    }

    public Class<SpaceRealtimeInfo> typeClass()
    {
        return SpaceRealtimeInfo.class;
    }

    public String messageName()
    {
        return SpaceRealtimeInfo.class.getSimpleName();
    }

    public String messageFullName()
    {
        return SpaceRealtimeInfo.class.getName();
    }
    /**
     * No field is required, and writeTo skips nulls, so any instance is accepted.
     */
    public boolean isInitialized(SpaceRealtimeInfo message)
    {
        return true;
    }

    /**
     * Fills the given message rather than this. Tag 0 marks the end of the message and is the only
     * way out of the loop. A known tag overwrites its field, and an absent tag leaves its field at
     * its earlier value. For example, the input tag 2 "5", then tag 9, then end sets comment_count
     * to "5", passes tag 9 to handleUnknownField, and returns.
     */
    public void mergeFrom(Input input, SpaceRealtimeInfo message) throws java.io.IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.commendation_flag = input.readString();
                    break;
                case 2:
                    message.comment_count = input.readString();
                    break;
                case 3:
                    message.commendation_count = input.readString();
                    break;
                case 4:
                    message.share_count = input.readString();
                    break;
                case 5:
                    message.share_flag = input.readString();
                    break;
                case 6:
                    message.disabled = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    /**
     * A null field is left out entirely, while an empty string is written and reads back as "".
     * The false argument marks each field as non-repeated.
     */
    public void writeTo(Output output, SpaceRealtimeInfo message) throws java.io.IOException
    {
        if(message.commendation_flag != null) {
     		output.writeString(1, message.commendation_flag, false);
        }

        if(message.comment_count != null) {
        	output.writeString(2, message.comment_count, false);
        }
        if(message.commendation_count != null) {
        	output.writeString(3, message.commendation_count, false);
        }
        if(message.share_count != null) {
        	output.writeString(4, message.share_count, false);
        }
        if(message.share_flag != null) {
     		output.writeString(5, message.share_flag, false);
        }
        if(message.disabled != null) {
     		output.writeString(6, message.disabled, false);
        }
    }

    /**
     * Returns null for any number outside 1 to 6, including 0.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
	        case 1:
	            return "commendation_flag";
	        case 2:
	            return "comment_count";
	        case 3:
	            return "commendation_count";
        	case 4: 
        		return "share_count";
        	case 5:
        		return "share_flag";
        	case 6:
        		return "disabled";
            default:
                return null;
        }
    }

    /**
     * An unknown or null name yields 0, because HashMap.get returns null for a key it does not
     * hold.
     */
    public int getFieldNumber(String name)
    {
        final Integer number = fieldNumbers.get(name);
        return number == null ? 0 : number.intValue();
    }
   
    
    public static Schema<SpaceRealtimeInfo> getSchema(){
    	return DEFAULT_INSTANCE;
    }
    
    public static SpaceRealtimeInfo getDefaultInstance(){
    	return DEFAULT_INSTANCE;
    }
    
    /**
     * Counts and flags are kept as raw strings; nothing in this class parses them.
     */
    private String commendation_flag;
    private String comment_count;
    private String commendation_count;
    private String share_count;
    private String share_flag;
    private String disabled;
    
    public String getCommendation_flag() {
		return commendation_flag;
	}

	/**
	 * Each setter returns this, so calls can be chained.
	 */
	public SpaceRealtimeInfo setCommendation_flag(String commendation_flag) {
		this.commendation_flag = commendation_flag;
		return this;
	}

	public String getComment_count() {
		return comment_count;
	}

	public SpaceRealtimeInfo setComment_count(String comment_count) {
		this.comment_count = comment_count;
		return this;
	}

	public String getCommendation_count() {
		return commendation_count;
	}

	public SpaceRealtimeInfo setCommendation_count(String commendation_count) {
		this.commendation_count = commendation_count;
		return this;
	}

	public String getShare_count() {
		return share_count;
	}

	public SpaceRealtimeInfo setShare_count(String share_count) {
		this.share_count = share_count;
		return this;
	}

	public String getShare_flag() {
		return share_flag;
	}

	public SpaceRealtimeInfo setShare_flag(String share_flag) {
		this.share_flag = share_flag;
		return this;
	}

	public String getDisabled() {
		return disabled;
	}

	public SpaceRealtimeInfo setDisabled(String disabled) {
		this.disabled = disabled;
		return this;
	}
	
    /**
     * Reads one length-delimited protostuff message into this instance, in the format that
     * writeExternal produces.
     */
    @Override
    public void readExternal(ObjectInput objectInput) throws IOException {
        GraphIOUtils.mergeDelimitedFrom(objectInput, this, this);
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        GraphIOUtils.writeDelimitedTo(objectOutput, this, this);
    }
    
    @Override
    public String toString(){
        final ToStringBuilder buffer = new ToStringBuilder("SpaceRealtimeInfo");
        buffer.append("commendation_flag", commendation_flag);
        buffer.append("comment_count", comment_count);
        buffer.append("commendation_count", commendation_count);
        buffer.append("share_count", share_count);
        buffer.append("share_flag", share_flag);
        buffer.append("disabled", disabled);
        return buffer.toString();
    }

    @Override
    public int hashCode(){
        final int prime = 31;
        int result = 1; 
        result = prime * result + ((commendation_flag == null) ? 0 : commendation_flag.hashCode());
        result = prime * result + ((comment_count == null) ? 0 : comment_count.hashCode());
        result = prime * result + ((commendation_count == null) ? 0 : commendation_count.hashCode());
        result = prime * result + ((share_count == null) ? 0 : share_count.hashCode());
        result = prime * result + ((share_flag == null) ? 0 : share_flag.hashCode());
        result = prime * result + ((disabled == null) ? 0 : disabled.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        
        if(o == null){
            return false;
        }
        if(getClass() != o.getClass()){
            return false;
        }
        
        final SpaceRealtimeInfo other = (SpaceRealtimeInfo)o;
        
        if (this.commendation_flag == null) {
			if (other.commendation_flag != null)
				return false;
		} else if (!this.commendation_flag.equals(other.commendation_flag))
			return false;
        
        if (this.comment_count == null) {
			if (other.comment_count != null)
				return false;
		} else if (!this.comment_count.equals(other.comment_count))
			return false;
        
        if (this.commendation_count == null) {
			if (other.commendation_count != null)
				return false;
		} else if (!this.commendation_count.equals(other.commendation_count))
			return false;
        
        if (this.share_count == null) {
			if (other.share_count != null)
				return false;
		} else if (!this.share_count.equals(other.share_count))
			return false;
        
        if (this.share_flag == null) {
			if (other.share_flag != null)
				return false;
		} else if (!this.share_flag.equals(other.share_flag))
			return false;
        
        if (this.disabled == null) {
			if (other.disabled != null)
				return false;
		} else if (!this.disabled.equals(other.disabled))
			return false;
        
        return true;
    }

    /**
     * Looks up the copier registered for the source's runtime class in schemas and lets it copy
     * into this.
     */
    public SpaceRealtimeInfo set(Message<?> source)
    {
        schemas.get(source.getClass()).set(this, source);
        return this;
    }
    
    private static final HashMap<Class<? extends Message<?>>, MessageCopier<SpaceRealtimeInfo>> schemas = new HashMap<Class<? extends Message<?>>, MessageCopier<SpaceRealtimeInfo>>();
    
    /**
     * canRush and isPair are ignored by JSON and absent from writeTo, equals, hashCode and
     * toString, so neither form of serialization keeps them.
     */
    @JsonIgnore
    private String canRush;
    @JsonIgnore
    private String isPair;

    @JsonIgnore
    public String getIsPair() {
        return isPair;
    }

    @JsonIgnore
    public void setIsPair(String isPair) {
        this.isPair = isPair;
    }

    @JsonIgnore
    public String getCanRush() {
        return canRush;
    }

    @JsonIgnore
    public void setCanRush(String canRush) {
        this.canRush = canRush;
    }
}
