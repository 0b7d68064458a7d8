package com.mivorio.dev9483.app93579;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
	
	/**
	 * Reads the current text and advance to the first tag after the text.
	 */
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException 
	{
		// Returns the element text, with the parser left on or past the element's end tag.
		String result = parser.nextText();
	    if (parser.getEventType() != XmlPullParser.END_TAG) 
	    {
	        parser.nextTag();
	    }
		
		return result;
	}

	/**
	 * Gets the attribute ignoring case and returns the value or empty string if no match.
	 */
	public static String readAttribute(XmlPullParser xpp, String sRequest) 
	{
		String sRet = "";
	    // A null or empty name returns an empty string, as does no match. The first
	    // case-insensitive match wins.
	    if(sRequest!=null && !"".equals(sRequest)){
	    	int nCount = xpp.getAttributeCount();
	    	for(int i=0; i<nCount; i++){
	    		String sName = xpp.getAttributeName(i);
	    		if(sRequest.equalsIgnoreCase(sName))
	    		{
	    			sRet = xpp.getAttributeValue(i);
	    			break;
	    		}
	    	}
	    }
		return sRet;
	}

}
