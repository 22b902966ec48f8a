// Stands in for com.facebook.GraphResponse (facebook-core).
package com.facebook;

public class GraphResponse {
}
