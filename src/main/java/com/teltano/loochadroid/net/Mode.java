/*
 * Renaming a constant changes the text sent, which PushConnection parses with
 * Presence.Mode.fromString.
 */
package com.teltano.loochadroid.net;

/**
 * Presence mode sent to the push server; its name is the text that goes on the wire.
 */
public enum Mode {
    chat, away, dnd
}
