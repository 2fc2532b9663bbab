/*
 * Serializable holder for one push-to-talk signalling message: protocol version, request type,
 * connectivity, content, sample rate and stream type. Every accessor is synchronized on the
 * instance, so each single get or set is atomic, but a get followed by a set is not. Fields start
 * null except streamtype, which defaults to STREAM_TYPE_PUSH2TALK.
 */
package com.teltano.loochadroid.loader;

import java.io.Serializable;

public class Push2TalkMessage implements Serializable{
    /**
     * The fixed ID keeps earlier serialized forms readable while the field layout stays the same.
     */
    private static final long serialVersionUID = -6139454393950473425L;
    private String version;// protocol version
    private String request;// push-to-talk request type (WTT, ACK, DNT, RDY)
    private String connectivity; // connectivity between clients
    private Integer content;
    private Integer samplerate;// sample rate of the audio stream
    /**
     * Stream type 1 equals Push2TalkManagerInterface.STREAM_TYPE; 2 marks a camera live stream.
     */
    public static final int STREAM_TYPE_PUSH2TALK = 1;
    public static final int STREAM_TYPE_CAMERALIVE = 2;
    private Integer streamtype = STREAM_TYPE_PUSH2TALK;

    public synchronized String getVersion() {
        return version;
    }

    public synchronized void setVersion(String version) {
        this.version = version;
    }

    public synchronized String getRequest() {
        return request;
    }

    public synchronized void setRequest(String request) {
        this.request = request;
    }

    public synchronized String getConnectivity() {
        return connectivity;
    }

    public synchronized void setConnectivity(String connectivity) {
        this.connectivity = connectivity;
    }

    public synchronized Integer getContent() {
        return content;
    }

    public synchronized void setContent(Integer content) {
        this.content = content;
    }

    /**
     * Returns null until setSamplerate is called.
     */
    public synchronized Integer getSamplerate() {
        return samplerate;
    }

    public synchronized void setStreamtype(Integer streamtype) {
        this.streamtype = streamtype;
    }

    public synchronized Integer getStreamtype() {
        return streamtype;
    }

    public synchronized void setSamplerate(Integer samplerate) {
        this.samplerate = samplerate;
    }
}
