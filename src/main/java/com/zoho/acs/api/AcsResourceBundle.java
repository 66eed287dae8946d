/*
 * Looks up message strings from the acsresources/MessageResources bundle and falls back to a
 * readable form of the key when a lookup fails. I18NString messages have numbered $n placeholders
 * filled from their values, and getJsResource writes every key and value of a ResourceDir as one
 * JSON-style object string.
 */
package com.zoho.acs.api;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AcsResourceBundle {

    private static final Logger MAINLOGGER = Logger.getLogger(AcsResourceBundle.class.getName());

    ResourceBundle resource = null;
    private static String path = "acsresources/MessageResources";
    private static AcsResourceBundle defaultEN = null;

    /**
     * If the locale-specific lookup throws, the default-locale bundle is tried; if that also
     * fails, the exception escapes the constructor.
     */
    public AcsResourceBundle(Locale loc) {
        try {

            resource = ResourceBundle.getBundle(path, loc);


        } catch (Exception exp) {
            resource = ResourceBundle.getBundle(path);
        }
    }

    public AcsResourceBundle(String filename) {
        resource = ResourceBundle.getBundle(path);
    }

    /**
     * The English instance is built on the first call and reused after that.
     */
    public static AcsResourceBundle getDefaultEN() {
        if (defaultEN == null) {
            defaultEN = new AcsResourceBundle(Locale.ENGLISH);
        }
        return defaultEN;
    }

    public String getRealValue(String key) {
        try {
            if (resource == null) {
                throw new Exception("Resource Bundle not intialized.");
            }
            // ResourceBundle.getString throws MissingResourceException for an unknown key, so the
            // catch below handles missing keys as well.
            String value = resource.getString(key);
            if (value == null) {
                throw new Exception("No such key found : " + key);
            }
            return value;
        } catch (Exception e) {
            // Example: a missing key "no_such_key" comes back as "no such key".
            key = key.replace("_", " ");
            return key;
        }
    }

    public String getRealValue(I18NString str) {
        try {
            System.out.println("getRealValue for I18NString " + str);
            String realString = getRealValue(str.getString());
            List<I18NValue> values = str.getValues();
            int token = 0;
            // Placeholders are numbered from 1 in list order: with "Moved $1 to $2" and values "a"
            // then "b", the result is "Moved a to b".
            for (I18NValue v : values) {
                token++;
                realString = realString.replace("$" + token, v.getDefaultValue());
            }
            return realString;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the untranslated key is returned, not the partly filled string.
            return str.getString();
        }
    }

    public static String getJsResource(Locale locale, String rebrand)
    {
	StringBuilder buff = new StringBuilder(512);
	try
	{
	    ResourceDir rs = ResourceDir.getInstance(locale, rebrand);
	    Enumeration keys = rs.getKeys();
	    buff.append("{");
	    while(keys.hasMoreElements())
	    {
		// Keys are written as they are; only values get the escaping below.
		String key = (String) keys.nextElement();
                // quotes, backslashes and line breaks in a message are escaped to keep the string whole
                String value = rs.getValue(key).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
                buff.append("\"").append(key).append("\" : \"").append(value).append("\"");
		// The comma is added only while more keys remain, so the object has no trailing comma.
		if(keys.hasMoreElements())
		{
		    buff.append(", ");
		}	
	    }    
	    buff.append("}");
	    return buff.toString();
	}
	catch(Exception e)
	{
	    MAINLOGGER.log(Level.WARNING,"JSMessage Error...{0}",e.getMessage());
	    // Callers get null rather than an empty object when the resource cannot be read.
	    return null;
	}
	
    }
    
}
