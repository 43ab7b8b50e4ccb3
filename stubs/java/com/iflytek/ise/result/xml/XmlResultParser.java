/*
 * Stand-in for the iFlytek speech evaluation result parser (not served): reads the result XML
 * that com.iflytek.cloud.SpeechEvaluator delivers.
 */
package com.iflytek.ise.result.xml;

import android.util.Log;
import android.util.Xml;

import com.iflytek.ise.result.Result;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlResultParser {

    /** Never returns null; XML that cannot be read gives a Result with no except_info and score 0. */
    public Result parse(String xml) {
        Result result = new Result();
        if (xml == null) {
            return result;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String exceptInfo = parser.getAttributeValue(null, "except_info");
                if (exceptInfo != null) {
                    result.except_info = exceptInfo;
                }
                String totalScore = parser.getAttributeValue(null, "total_score");
                if (totalScore != null) {
                    result.total_score = Float.parseFloat(totalScore);
                }
            }
        } catch (Exception e) {
            Log.e("XmlResultParser", "cannot parse result", e);
        }
        return result;
    }
}
