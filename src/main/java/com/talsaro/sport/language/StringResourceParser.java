/*
 * Reads string-resource XML from a stream into the caller's map. Each string element's first
 * attribute becomes the key and its text becomes the value. Parsing stops at the first error,
 * which is logged, and entries already added are kept. The stream is left open for the caller to
 * close.
 */
package com.talsaro.sport.language;

import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;

public class StringResourceParser {



    public static void parseStringResources(Map<String, String> strings, InputStream stream) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            int eventType = parser.getEventType();
            parser.setInput(stream, "UTF-8");
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        if (strings == null) {
                            strings = new HashMap<>();
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        if ("string".equals(parser.getName())) {
                            // Takes the first attribute by position, so the name must come first
                            // on each element; nextText also moves the parser to the end tag.
                            String name = parser.getAttributeValue(0);
                            String value = parser.nextText();
                            // Entries with an empty name or empty text are skipped, and a repeated
                            // name overwrites the earlier value.
                            if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(value)){
                                // A literal backslash followed by n becomes a newline, then all
                                // remaining backslashes are removed, so Don\'t becomes Don't.
                                strings.put(name, value.replace("\\n", "\n").replace("\\", ""));
                            }
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            DebugLog.error("tryConfigLanguage", "ResourceReader  asset file is fail: "+throwable.getMessage());
            LogHelper.error("tryConfigLanguage", "ResourceReader  asset file is fail: "+throwable.getMessage());
        }

    }


}
