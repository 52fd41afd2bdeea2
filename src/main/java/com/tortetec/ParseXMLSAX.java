/*
 * Turns the camera's XML reply into a list of VideoInfoBean objects in one streaming SAX pass.
 * parse fetches the raw text through NVTKitModel, then feeds it to an anonymous handler that holds
 * two pieces of state: the Item being built and the text of the current element. startElement
 * clears that text and opens a new bean when an Item begins, characters gathers text, and
 * endElement copies Index, Size and FrameRate into the bean and adds it to the list when the Item
 * closes. The shared instance holds nothing between calls, since each parse builds a fresh list
 * and handler.
 */
package com.tortetec;

import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.LuckyCam.NVTKitModel;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the camera's movie size list (cmd 3029):
 * &lt;LIST&gt;&lt;Item&gt;&lt;Name/&gt;&lt;Index/&gt;&lt;Size/&gt;&lt;FrameRate/&gt;&lt;/Item&gt;...&lt;/LIST&gt;.
 */
public class ParseXMLSAX {
    private static ParseXMLSAX instance;

    /**
     * Synchronized so that two threads calling first at the same time cannot each create an
     * instance.
     */
    public static synchronized ParseXMLSAX getInstance() {
        if (instance == null) {
            instance = new ParseXMLSAX();
        }
        return instance;
    }

    /**
     * Asks the camera for its movie sizes. Returns an empty list when the camera does not answer
     * and throws when the answer is not readable.
     */
    public List<VideoInfoBean> parse() throws Exception {
        // Final because the anonymous handler below adds to it. It is also the empty result
        // returned when there is no reply.
        final List<VideoInfoBean> list = new ArrayList<>();
        String xml = NVTKitModel.qryDeviceRecSizeList().getRaw();
        if (xml == null) {
            return list;
        }
        // The SAX parse runs synchronously, so the list is complete once this call returns.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
            private VideoInfoBean item;
            private StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Cleared at every start tag so each element's value holds only its own text, not
                // whitespace or values from earlier tags.
                text.setLength(0);
                if ("Item".equals(qName)) {
                    item = new VideoInfoBean();
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                // The parser may deliver one element's text in several chunks, so chunks are
                // appended rather than assigned.
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                // Tags closed outside an Item, such as the closing LIST, are skipped.
                if (item == null) {
                    return;
                }
                // Trimming drops the indentation and newlines that characters collected, so
                // "<Size> 1920x1080 </Size>" stores "1920x1080".
                String value = text.toString().trim();
                // Name and any other tag fall through without a case and are ignored.
                switch (qName) {
                    case "Index":
                        item.setIndex(value);
                        break;
                    case "Size":
                        item.setSize(value);
                        break;
                    case "FrameRate":
                        item.setFrameRate(value);
                        break;
                    case "Item":
                        list.add(item);
                        item = null;
                        break;
                }
            }
        });
        return list;
    }
}
