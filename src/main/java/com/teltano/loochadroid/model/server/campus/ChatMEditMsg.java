/*
 * Marker subtype of EditMsg that adds no fields and carries only the inherited message text.
 */
package com.teltano.loochadroid.model.server.campus;

public class ChatMEditMsg extends EditMsg{
}
