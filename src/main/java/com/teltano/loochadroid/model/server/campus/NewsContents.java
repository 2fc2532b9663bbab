/*
 * Holds the data an article or notice endpoint returns: id, class, title, body, an image list, add
 * time, version, realtime info, cid and smid. The same class is also its own protostuff schema.
 * writeTo emits the fields under numbers 1 to 10, mergeFrom reads them back by the same numbers,
 * and getFieldName and getFieldNumber translate between those numbers and names. Java
 * serialization goes through GraphIOUtils, passing this object as both message and schema. Jackson
 * binding ignores unknown properties, and set(Message) copies in a nested message through a
 * class-keyed table of copiers.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 新闻，公告类文章接口的返回数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NewsContents implements Message<NewsContents>,
		Schema<NewsContents>, Externalizable{
	/**
	 * The schema methods act on the message passed in rather than on their own fields, so this one
	 * instance is handed out by getSchema, getDefaultInstance and cachedSchema.
	 */
	static final NewsContents DEFAULT_INSTANCE = new NewsContents();
    
	public static Schema<NewsContents> getSchema() {
		return DEFAULT_INSTANCE;
	}
	public static NewsContents getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	
	private String id;
	private String classid;
	private String title;
	private String content;
	private List<NewsImage> allimg;
	private String addtime;
	private String version;
	private SpaceRealtimeInfo realtimeInfo;
	
	private String cid;
	private String smid;

	/**
	 * Java's Externalizable machinery needs this public no-argument constructor, and newMessage
	 * uses it too.
	 */
	public NewsContents () {
		
	}
	// getters and setters

    public String getId() {
        return id;
    }

	public NewsContents setId(String id) {
        this.id = id;
        return this;
    }

    public String getClassid() {
        return classid;
    }

	public NewsContents setClassid(String classid) {
        this.classid = classid;
        return this;
    }

    public String getTitle() {
        return title;
    }

	public NewsContents setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

	public NewsContents setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * On the first call with a null list, this stores a new empty list, so reading the list
     * changes allimg from null to empty. After that, equals returns false against an otherwise
     * identical object whose allimg is still null.
     */
    public List<NewsImage> getAllimg() {
    	if(allimg == null) {
    		allimg = new ArrayList<NewsImage>();
    	}
    	return allimg;
    }
	public NewsContents setAllimg(List<NewsImage> allimg) {
        this.allimg = allimg;
        return this;
    }
	/**
	 * Returns null only when no list exists. When a list exists, an index outside it makes
	 * List.get throw.
	 */
	public NewsImage getAllimg(int index){
        return allimg == null ? null : allimg.get(index);
    }
	/**
	 * Unlike getAllimg(), this reports 0 for a null list without creating one.
	 */
	public int getAllimgCount(){
        return allimg == null ? 0 : allimg.size();
    }
    /**
     * Creates the list on first add and accepts null elements; writeTo later skips those null
     * elements.
     */
    public NewsContents addAllimg(NewsImage allimg){
        if (this.allimg == null)
            this.allimg = new ArrayList<NewsImage>();
        this.allimg.add(allimg);
        return this;
    }

    public String getAddtime() {
        return addtime;
    }
	public NewsContents setAddtime(String addtime) {
        this.addtime = addtime;
        return this;
    }
    
    public String getVersion() {
        return version;
    }
    public NewsContents setVersion(String version) {
        this.version = version;
        return this;
    }
    public SpaceRealtimeInfo getRealtimeInfo() {
        return realtimeInfo;
    }
    public NewsContents setRealtimeInfo(SpaceRealtimeInfo realtimeInfo) {
        this.realtimeInfo = realtimeInfo;
        return this;
    }
    
    

	//java serialization
	public void readExternal(ObjectInput in) throws IOException {
		// Merges the delimited stream into this instance. Fields absent from the stream keep their
		// current values, and images read from field 5 are appended to any existing list.
		GraphIOUtils.mergeDelimitedFrom(in, this, this);
	}
    
    public void writeExternal(ObjectOutput out) throws IOException {
    	GraphIOUtils.writeDelimitedTo(out, this, this);
    }
    		
	// schema methods
	
    public Schema<NewsContents> cachedSchema()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Gives protostuff a fresh, empty instance to fill when it reads a new message.
     */
    public NewsContents newMessage()
    {
        return new NewsContents();
    }
    
    public Class<NewsContents> typeClass()
    {
        return NewsContents.class;
    }
    
    public String messageName() {
        return NewsContents.class.getSimpleName();
    }
    
    public String messageFullName() {
        return NewsContents.class.getName();
    }

    public String getCid() {
        return cid;
    }

    /**
     * Unlike the other setters, setCid and setSmid return void, so they cannot be chained.
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSmid() {
        return smid;
    }

    public void setSmid(String smid) {
        this.smid = smid;
    }

    /**
     * No field is required, so any combination of present and absent fields counts as complete.
     */
    public boolean isInitialized(NewsContents message)
    {
        return true;
    }
    
    /**
     * Reads field numbers until 0 marks the end of the message. Each string field overwrites the
     * previous value. Every field 5 entry reads a new NewsImage and appends it, so a stream with
     * three field 5 entries adds three images. Field 8 merges into the existing realtimeInfo,
     * keeping any of its values the stream does not set. Numbers 11 and up are passed to
     * handleUnknownField.
     */
    public void mergeFrom(Input input, NewsContents message) throws IOException
    {
        for(int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch(number)
            {
                case 0:
                    return;
                case 1:
                    message.id = input.readString();
                    break;
                case 2:
                	message.classid = input.readString();
                    break;
                case 3:
                	message.title = input.readString();
                    break;
                case 4:
                	message.content= input.readString();
                	break;
                case 5:
                	// Merging into an instance that already has images keeps them, so merging the
                	// same data twice doubles the list.
                	if (message.allimg == null)
                        message.allimg = new ArrayList<NewsImage>();
                	message.allimg.add(input.mergeObject(null, NewsImage.getSchema()));
                	break;
                case 6:
                	message.addtime= input.readString();
                	break;
                case 7:
                	message.version= input.readString();
                	break;
                case 8:
                    message.realtimeInfo = input.mergeObject(message.realtimeInfo, SpaceRealtimeInfo.getSchema());
                    break;
                case 9:
                	message.cid = input.readString();
                    break;
                case 10:
                	message.smid = input.readString();
                    break;
                default:
                    input.handleUnknownField(number, this);
            }   
        }
    }


    /**
     * Null fields are left out entirely, so reading the output back leaves them null. The field
     * numbers here must match mergeFrom, getFieldName and fieldNumbers.
     */
    public void writeTo(Output output, NewsContents message) throws IOException
    {
        if(message.id != null)
             output.writeString(1, message.id, false);
         
        if(message.classid!= null)
            output.writeString(2, message.classid, false);
        
        if(message.title!= null)
        	output.writeString(3, message.title, false);
        
        if(message.content!=null)
        	output.writeString(4, message.content, false);
        
        // Each image is written as its own field 5 entry in list order, and null elements are
        // dropped. For example, the list [a, null, b] writes two entries and reads back as [a, b].
        if(message.allimg != null) {
        	for(NewsImage allimg : message.allimg) {
        		if(allimg != null)
        			output.writeObject(5, allimg, NewsImage.getSchema(), true);
        	}
        }
        if(message.addtime!=null)
        	output.writeString(6, message.addtime, false);
        
        if(message.version!=null)
        	output.writeString(7, message.version, false);
        
        if(message.realtimeInfo != null)
            output.writeObject(8, message.realtimeInfo, SpaceRealtimeInfo.getSchema(), false);
        
        if(message.cid != null)
            output.writeString(9, message.cid, false);
        
        if(message.smid != null)
            output.writeString(10, message.smid, false);
    }

    /**
     * Returns null for any number outside 1 to 10.
     */
    public String getFieldName(int number)
    {
        switch(number)
        {
            case 1: return "id";
            case 2: return "classid";
            case 3: return "title";
            case 4: return "content";
            case 5: return "allimg";
            case 6: return "addtime";
            case 7: return "version";
            case 8: return "realtimeInfo";
            case 9: return "cid";
            case 10: return "smid";
            default: return null;
        }
    }

    /**
     * An unknown name yields 0, the same number mergeFrom treats as end of message.
     */
    public int getFieldNumber(String name)
    {
    	Integer number = fieldNumbers.get(name);
        return number == null ? 0 : number.intValue();
    }
    
    /**
     * Filled once when the class loads. Adding a field means adding its name here and in
     * getFieldName, mergeFrom and writeTo under the same number.
     */
    private final static HashMap<String, Integer> fieldNumbers = new HashMap<String, Integer>();
    static
    {
        fieldNumbers.put("id", 1);
        fieldNumbers.put("classid", 2);
        fieldNumbers.put("title", 3);
        fieldNumbers.put("content", 4);
        fieldNumbers.put("allimg", 5);
        fieldNumbers.put("addtime", 6);
        fieldNumbers.put("version", 7);
        fieldNumbers.put("realtimeInfo", 8);
        fieldNumbers.put("cid", 9);
        fieldNumbers.put("smid", 10);
    }

	@Override
	public String toString(){
		// Every field is listed by name, including the ones that are null.
		ToStringBuilder builder = new ToStringBuilder("NewsContents");
		builder.append("id", this.id);
		builder.append("classid", this.classid);
		builder.append("title", this.title);
		builder.append("content", this.content);
		builder.append("allimg", this.allimg);
		builder.append("addtime", this.addtime);
		builder.append("version", this.version);
		builder.append("realtimeInfo", this.realtimeInfo);
		builder.append("cid", this.cid);
		builder.append("smid", this.smid);
		return builder.toString();
	}
	/**
	 * Combines the ten fields in declaration order, with each null field counting as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
        int value = 1;
        value = prime * value + ((id == null) ? 0 : id.hashCode());
        value = prime * value + ((classid == null) ? 0 : classid.hashCode());
        value = prime * value + ((title == null) ? 0 : title.hashCode());
        value = prime * value + ((content == null) ? 0 : content.hashCode());
        // The image list adds only the hash of its class, not of its elements. So two objects that
        // differ only in image contents hash the same.
        value = prime * value + ((allimg == null) ? 0 : allimg.getClass().hashCode());
        value = prime * value + ((addtime == null) ? 0 : addtime.hashCode());
        value = prime * value + ((version == null) ? 0 : version.hashCode());
        value = prime * value + ((realtimeInfo == null) ? 0 : realtimeInfo.hashCode());
        value = prime * value + ((cid == null) ? 0 : cid.hashCode());
        value = prime * value + ((smid == null) ? 0 : smid.hashCode());
        return value;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NewsContents other = (NewsContents) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (classid == null) {
            if (other.classid != null)
                return false;
        } else if (!classid.equals(other.classid))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        if (allimg == null) {
            if (other.allimg != null)
                return false;
        } else if (!allimg.equals(other.allimg))
            return false;
        if (addtime == null) {
            if (other.addtime != null)
                return false;
        } else if (!addtime.equals(other.addtime))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        if (realtimeInfo == null) {
            if (other.realtimeInfo != null)
                return false;
        } else if (!realtimeInfo.equals(other.realtimeInfo))
            return false;
        if (cid == null) {
            if (other.cid != null)
                return false;
        } else if (!cid.equals(other.cid))
            return false;
        if (smid == null) {
            if (other.smid != null)
                return false;
        } else if (!smid.equals(other.smid))
            return false;
        return true;
	}

    /**
     * Finds the copier by the message's runtime class. Only SpaceRealtimeInfo is registered, so
     * any other class gets null from the lookup and the call fails.
     */
    @SuppressWarnings("unchecked")
    public NewsContents set(Message<?> message) {
        setters.get(message.getClass()).set(this, message);
        return this;
    }

    /**
     * Maps each nested message class to the code that stores it into a NewsContents.
     */
    private final static HashMap<Class<? extends Message<?>>, MessageCopier<NewsContents>> setters = new HashMap<Class<? extends Message<?>>, MessageCopier<NewsContents>>();

    static {
        // Casts the incoming message and passes that same reference to setRealtimeInfo.
        setters.put(SpaceRealtimeInfo.class, new MessageCopier<NewsContents>() {
            public void set(NewsContents self, Message<?> value){
                self.setRealtimeInfo((SpaceRealtimeInfo)value);
            }
        });
    }

}
