package com.ixtetec.common.http;

/**
 * Marks a requester that may be sent over https.
 */
public interface IHttpsRequester extends IHttpRequester {
}
