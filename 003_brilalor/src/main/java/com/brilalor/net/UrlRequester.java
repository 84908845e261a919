package com.brilalor.net;

/**
 * The same request as UrlFetcher, under the name the eventui template handler uses.
 */
public class UrlRequester extends UrlFetcher {
}
