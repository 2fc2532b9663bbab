/*
 * JSON holder for a piece's position, count, id and image URL, all kept as strings.
 */
package com.teltano.loochadroid.model.server.campus;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public class PieceGraph {
	
	public String position;
	public String count;
	public String piece_id;
	public String img_url;
}
