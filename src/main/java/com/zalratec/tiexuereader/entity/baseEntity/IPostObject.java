/*
 * Lets an object supply its own request fields as name-value pairs for posting.
 */
package com.zalratec.tiexuereader.entity.baseEntity;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IPostObject {
	List<NameValuePair> getParams();
}
