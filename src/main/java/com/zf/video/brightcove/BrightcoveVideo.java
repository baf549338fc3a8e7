/*
 * Holds one video's name, numeric id, URL, reference id and sponsor in final fields that only the
 * constructor sets.
 */
package com.zf.video.brightcove;

class BrightcoveVideo {
	
	public final String name;
	public final long id;
	public final String url;
	public final String referenceId;
	public final String sponsor;
	
	public BrightcoveVideo(String name, long id, String url, String referenceId, String sponsor) {
		super();
		this.name = name;
		this.id = id;
		this.url = url;
		this.referenceId = referenceId;
		this.sponsor = sponsor;
	}

}
