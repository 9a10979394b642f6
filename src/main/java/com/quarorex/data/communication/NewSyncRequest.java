/*
 * Plain holder for one sync request: HTTP method, JSON body, link and ids.
 */
package com.quarorex.data.communication;

public class NewSyncRequest {

	public String httpMethod;
	public String json;
	public String link;

	public int syncId;
	public int type;
	public int object_id;

}
