/*
 * Callback receiving the OAuth token, secret and user name from a Twitter login.
 */
package com.obvivio.interfaces;

public interface  Logincompletion {
    void twitterLoginCompletion(String oauthToken,String oauthSecreat,String twittername);
}
