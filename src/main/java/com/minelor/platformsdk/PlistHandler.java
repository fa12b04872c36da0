package com.minelor.platformsdk;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for property lists. The analytics config is JSON, so it reads nothing yet.
 */
public class PlistHandler extends DefaultHandler {
}
