package com.obvivio.linkedin;

public class Config {

    public static String LINKEDIN_CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
    public static String LINKEDIN_CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";

    /*
    * OAuth callback URL, built from the scheme and host below.
    * */
    public static String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
    public static String OAUTH_CALLBACK_HOST = "callback";
    public static String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

}
