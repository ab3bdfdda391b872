/*
 * Reads assets/template.xml once, in the constructor, with a pull parser, and maps each template
 * name to its class and a Bundle of string params. Later lookups are plain map reads. A missing or
 * malformed file is logged and leaves whichever templates were read before the failure.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读取assets中的template.xml：
 * &lt;template name="..." class="..."&gt;&lt;param name="..." value="..."/&gt;&lt;/template&gt;
 */
public class TemplateParser {

    private static final String TAG = "TemplateParser";
    private Map<String, TemplateItem> mTemplates = new HashMap<String, TemplateItem>();

    public TemplateParser(Context context) {
        try {
            InputStream in = context.getAssets().open("template.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Points at the Bundle of the latest template tag, so each param goes to the
                // nearest template before it. Params that come before any template are skipped.
                Bundle bundle = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("template".equals(parser.getName())) {
                        bundle = new Bundle();
                        // A repeated name replaces the earlier entry.
                        mTemplates.put(parser.getAttributeValue(null, "name"),
                                new TemplateItem(parser.getAttributeValue(null, "class"), bundle));
                    } else if ("param".equals(parser.getName()) && bundle != null) {
                        bundle.putString(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "can't read template.xml: " + e);
        }
    }

    public TemplateItem getTemplate(String name) {
        return mTemplates.get(name);
    }
}
