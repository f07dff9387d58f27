/*
 * Pull-parses an XML stream for the text of a "lat" element and then a "lng" element, and wraps
 * them in a GeoLocation with a null address. Parsing stops at the first "lng". A tag that never
 * appears leaves its coordinate null. An XML or I/O error returns null.
 */
package info.syviren.weatheralarmspro.location;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlLocationParser {
	
	
	public static GeoLocation parseXmlLocation(InputStream is){
		
		GeoLocation geoLocation = null;
		String lat = null;
		String lon = null;
			
			XmlPullParser parser = Xml.newPullParser();
			try {
				
			    // With namespace processing off, tag names are matched exactly as written,
			    // prefixes included.
			    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			    parser.setInput(is, "UTF-8");
			    int eventType = parser.getEventType();
			    boolean done = false;
			    // Stopping at "lng" means a "lat" appearing after it is never read, and later
			    // lat/lng pairs are ignored.
			    while (eventType != XmlPullParser.END_DOCUMENT && !done){
			        switch (eventType){
			            case XmlPullParser.START_DOCUMENT:
			            	
			                break;
			            case XmlPullParser.START_TAG:
			            	
			            	switch(parser.getName()) {
			            	  case "lat":
			            	    // nextText consumes the element's text and leaves the parser on
			            	    // its end tag, and parser.next() then moves on.
			            	    lat = parser.nextText();
			            	    break;
			            	    
			            	  case "lng":
			            		    lon = parser.nextText();
			            		    done = true;
			            		    break;
			            	    
			            	  default:
			            	    break;
			            	}
			            	                
			                break;
			            case XmlPullParser.TEXT:

			                break;
			            case XmlPullParser.END_TAG:

			                break;
			        }
			        eventType = parser.next();
			    }
			    
			    // Reached even when neither tag was found, giving a non-null GeoLocation with null
			    // coordinates.
			    geoLocation = new GeoLocation(null, lat, lon);
			    
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			} 
		
		return geoLocation;
	}

}
