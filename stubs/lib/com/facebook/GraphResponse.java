/* Stand-in for the Facebook SDK's GraphResponse: handed to a request's callback; nothing is contacted. */
package com.facebook;

public class GraphResponse {

	GraphResponse() {
	}
}
