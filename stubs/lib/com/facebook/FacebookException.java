/* Stand-in for the Facebook SDK's FacebookException: what a login's onError gets; the stand-in's login raises none. */
package com.facebook;

public class FacebookException extends RuntimeException {
}
