package com.teltano.loochadroid.loader2;

/**
 * Where a loader takes its data from: the local store or the network.
 */
public enum a_2 {
	LOCAL, NET
}
