/*
 * Contract for sending a request with form name-value pairs and returning the reply as text, or
 * throwing IOException.
 */
package com.britevia.amazer.network;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public interface HttpRequestHandler {
    String request(String reqUrl, ArrayList<NameValuePair> nameValuePairs) throws IOException;
}
