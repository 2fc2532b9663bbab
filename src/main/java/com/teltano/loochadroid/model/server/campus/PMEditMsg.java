/*
 * Adds nothing to EditMsg and behaves exactly like it.
 */
package com.teltano.loochadroid.model.server.campus;

public class PMEditMsg extends EditMsg {
}
