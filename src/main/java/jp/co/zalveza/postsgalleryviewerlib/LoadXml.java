/*
 * Downloads an XML feed over HTTP GET and parses it into a list of XmlItems, one per entry
 * element. The constructor runs the whole download and parse, so it blocks its thread and throws
 * any URL, network or parse exception straight to the caller. Child tags inside an entry are
 * copied into one XmlItems, and the closing entry tag stores it and starts a new one. getResult
 * turns true only after the parse reaches the end of the document.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  LoadXml
 *
 */

public class LoadXml {
    private static final String ENCODE = "utf-8";
    
    private String url;
    /**
     * Stays false if loadXml throws, because it is set only after the last parser event.
     */
    private boolean result = false;
    private List<XmlItems> xmlArray;

    public LoadXml(String url) throws URISyntaxException, ClientProtocolException, XmlPullParserException, IOException {
        this.url = url;
        
        xmlArray = new ArrayList<XmlItems>();

        loadXml();
    }
    
    public boolean getResult() {
        return result;
    }
 
    public List<XmlItems> getXmlArray() {
        return xmlArray;
    }
    
    public void loadXml() throws URISyntaxException, ClientProtocolException, XmlPullParserException, IOException {
        // The index chooses which part of a name is used. It is 0 when the default locale equals
        // Locale.JAPAN (ja_JP) and 1 for every other locale, including Japanese without a country.
        int place = 1;  // ロケーション 0:日本、1:海外
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            place = 0;
        }
        
        // HTTPレスポンスXMlデータを取得
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet();
        request.setURI(new URI(url));
        HttpResponse httpResponse = httpClient.execute(request);

        // 取得したXMlデータ:HttpResponseからコンテントを取得（受信）
        InputStream in = httpResponse.getEntity().getContent();

        // XMLパーサー生成
        XmlPullParser parser = Xml.newPullParser();

        // 解析対象設定
        parser.setInput(in, ENCODE);
        int eventType = parser.getEventType();
        String tag;
        // Fields accumulate here across tags until the closing entry tag; tags outside any entry
        // also write into it.
        XmlItems xmlItems = new XmlItems();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                // タグ開始
                case XmlPullParser.START_TAG:
                    // タグ名を取得
                    tag = parser.getName();
                    if ("id".equals(tag)) {
                        // Empty text is skipped, keeping any earlier value; image below does the
                        // same.
                        String rcnt = parser.nextText();
                        if (!TextUtils.isEmpty(rcnt)) {
                            xmlItems.setTotalItems(rcnt);
                        }
                        // カテゴリ名
                    } else if ("name".equals(tag)) {
                        String name = parser.nextText();
                        // For example Foo##DIV##Bar gives Foo at place 0 and Bar at place 1. A
                        // name without the separator has only index 0, so place 1 throws
                        // ArrayIndexOutOfBoundsException.
                        String itmsArr[] = name.split("##DIV##");
                        
                        xmlItems.setCategoryName(itmsArr[place]);

                    } else if ("image".equals(tag)) {
                        String image = parser.nextText();
                        if (!TextUtils.isEmpty(image)) {
                            // member04 also sets the file name, so whichever of image and member04
                            // comes later in an entry wins.
                            xmlItems.setFileName(image);
                        }
                    } else if ("rel".equals(tag)) {
                        xmlItems.setCategoryNo(parser.nextText());

                     // member01～09
                    } else if ("member01".equals(tag)) {
                        String member01 = parser.nextText();
                        xmlItems.setDate(member01);

                    } else if ("member02".equals(tag)) {
                        String member02 = parser.nextText();
                        xmlItems.setComment(member02);

                    } else if ("member03".equals(tag)) {
                        String member03 = parser.nextText();
                        xmlItems.setPenName(member03);

                    } else if ("member04".equals(tag)) {
                        String member04 = parser.nextText();
                        xmlItems.setFileName(member04);

                    } else if ("member05".equals(tag)) {
                        String member05 = parser.nextText();
                        xmlItems.setGood(member05);

                    } else if ("member06".equals(tag)) {
                        String member06 = parser.nextText();
                        xmlItems.setDownload(member06);

                    } else if ("member07".equals(tag)) {
                        String member07 = parser.nextText();
                        xmlItems.setMail(member07);

                    } else if ("member08".equals(tag)) {
                        String member08 = parser.nextText();
                        xmlItems.setDevice(member08);

                    } else if ("member09".equals(tag)) {
                        String member09 = parser.nextText();
                        xmlItems.setTag(member09);

                    }
                    break;
                case XmlPullParser.END_TAG:
                    // タグ名を取得
                    tag = parser.getName();

                    // タグのセット完了
                    if ("entry".equals(tag)) {
                        // Only entry end tags matter here; other end tags pass without effect.
                        xmlArray.add(xmlItems);
                        xmlItems = new XmlItems();
                    }
            }

            // After nextText the parser already sits on that element's end tag, so next() moves
            // past it and the switch never sees that end tag. This is harmless because only entry
            // is handled there.
            eventType = parser.next();
        }
        result = true;
    }

}
