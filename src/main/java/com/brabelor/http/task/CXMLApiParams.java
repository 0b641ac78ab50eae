/*
 * Serves both as an XML request and as its parsed reply. A caller sets mFunction and string
 * parameters, and makeRequest turns them into a POST to the host and path from CSyncApi with the
 * body from toXml. parsor reads the reply and feeds each child of api_value to setResult, so
 * result, error and err_code fill the status fields and every other tag lands in mParams for the
 * result_ getters.
 */
package com.brabelor.http.task;

import android.text.TextUtils;

import com.brabelor.http.CSyncApi;
import com.brabelor.http.execption.ParsingException;
import com.brabelor.http.execption.RequestException;
import com.brabelor.http.util.RedLog;
import com.brabelor.lib.LogUtil;

import java.net.URI;
import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CXMLApiParams {
    public String mUrl;
    public String mErrorMsg;
    public boolean mSucceed = false;
    public String mFunction;
    public int mErrorCode = 0;

    /**
     * Values are stored and read as Strings; toXml and the result_ getters cast them.
     */
    protected Hashtable mParams = new Hashtable();

    public String loginString;

    public void SetSession() {
    }

    public Hashtable getParams() {
        return mParams;
    }

    public boolean isFunction(String name) {
        return mFunction.equals(name);
    }

    public Boolean isSuccess() {
        return mSucceed;
    }

    protected HttpUriRequest makeRequest() {
        try {
            if (mParams == null)
                throw new RequestException("no Request Param");

            boolean isTest = CSyncApi.isTest;
            String url = CSyncApi.API_HOST;

            URI uri = URIUtils.createURI(null, url, CSyncApi.API_PORT, (String) CSyncApi.API_MAP.get(mFunction), null, null);

            HttpPost req = new HttpPost(uri);

            String strXml = toXml();

            StringEntity entity = new StringEntity(strXml, "UTF-8");

            req.setEntity(entity);

            req.setHeader("Connection", "Keep-Alive");
            req.setHeader("Accept-Charset", "UTF-8");
            req.setHeader("Content-Type", "multipart/formed-data");

            return req;
        } catch (Throwable t) {
            // Checked exceptions such as URISyntaxException or UnsupportedEncodingException leave
            // undeclared and unwrapped; makeRequestRes wraps any Exception in a RequestException.
            throw sneakyThrow(t);
        }
    }

    public HttpUriRequest makeRequestRes() throws RequestException {
        HttpUriRequest req = null;

        try {
            req = makeRequest();
        } catch (Exception e) {
            throw new RequestException(e);
        }

        return req;
    }

    /**
     * Expects values as text-only children of api_value; nextText throws on a child that holds
     * further elements, and tags outside api_value are skipped.
     */
    protected void parsor(HttpEntity entity) {

        String xmlParamName = "api_value";

        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(entity.getContent(), "UTF-8");

            int eventType = parser.getEventType();
            String tag;

            boolean currentElementName = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tag.equals(xmlParamName))
                            currentElementName = true;
                        else {
                            // For <api_value><result>true</result><point>120</point></api_value>
                            // this sets mSucceed to true and puts point=120 in mParams; nextText
                            // leaves the parser on the child's end tag, which the next loop step
                            // passes over.
                            if (currentElementName)
                                setResult(tag, parser.nextText());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equals(xmlParamName)) {
                            currentElementName = false;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Any Exception from parsing is logged and rethrown as a ParsingException, which the task maps
     * to its own error code; other Throwables pass through unchanged.
     */
    public void parsorRes(HttpEntity entity) {
        try {
            try {
                LogUtil.d("response = " + entity);
                parsor(entity);
            } catch (Exception e) {

                ParsingException pe = new ParsingException(e);
                RedLog.e(pe.toString());
                throw pe;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    protected void printLog() {
    }

    /**
     * The stored text must be in yyyy-mm-dd form here, and a decimal integer for result_int, or a
     * runtime exception is thrown.
     */
    public Date result_date(String key) {
        return Date.valueOf((String) mParams.get(key));
    }

    public Integer result_int(String key) {
        return Integer.valueOf((String) mParams.get(key));
    }

    public String result_string(String key) {
        return (String) mParams.get(key);
    }

    public String result_string_trim(String key) {
        return ((String) mParams.get(key)).trim();
    }

    public void setParameter(String key, String val) {
        mParams.put(key, val);
    }

    /**
     * result sets mSucceed only for the exact text true after trimming; err_code must be a decimal
     * integer; api_value is dropped so the wrapper itself is never stored.
     */
    public void setResult(String tag, String value) {
        if (tag.equals("result")) {
            mSucceed = value.trim().equals("true");
            RedLog.d("debug : setResult result =>" + value);
        } else if (tag.equals("error"))

            mErrorMsg = value;
        else if (tag.equals("err_code"))

            mErrorCode = Integer.valueOf(value);
        else {
            if (tag.equals("api_value"))
                return;

            mParams.put(tag, value);
        }
    }

    public String toXml() {
        // Keys go in as tag names without escaping and values are HTML-escaped, so get_point with
        // uid=a&b gives <api_value><function>get_point</function><uid>a&amp;b</uid></api_value>;
        // Hashtable order decides the tag order.
        String xml = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><api_value><function>%s</function>",
                mFunction);

        Enumeration<String> keys = mParams.keys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            xml += String.format("<%s>%s</%s>", key, TextUtils.htmlEncode((String) mParams.get(key)), key);
        }
        xml += "</api_value>";

        RedLog.d("XMLApi xml>" + xml);

        return xml;
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, is rethrown
     * unchanged while the compiler sees no checked exception; the declared return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
