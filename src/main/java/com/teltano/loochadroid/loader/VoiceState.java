/*
 * A connection starts in READY, and Push2TalkImpl puts it back there on init, reset, a new call
 * and release.
 */
package com.teltano.loochadroid.loader;

/**
 * The state of a push-to-talk voice connection.
 */
public enum VoiceState {
    READY, CAN_TALK, TALKER, LISTENER
}
