/*
 * Marker subtype of EditMsg with no fields of its own; it differs from EditMsg only by type.
 */
package com.teltano.loochadroid.model.server.campus;

public class GpChatEditMsg extends EditMsg{
}
