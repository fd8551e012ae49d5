/*
 * Base description of an HTTP request, addressed either by a relative path string or by an
 * absolute URL. Either constructor URL-encodes the optional parameters and appends them after a
 * '?'. Subclasses fill the method, content type and body through the protected fields, and the
 * getters expose them to the code that sends the request.
 */
package com.cyvivik.feedget.networkclient;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractHttpRequestMethod {
    public static final String URLENCODED = "application/x-www-form-urlencoded;charset=UTF-8";
    public static final String MULTIPART = "multipart/form-data";
    
    private static final char INTERROGATION_POINT = '?';
    
    protected URL mURL;
    protected String mPath = "";
    protected HttpMethod mHttpMethod;
    protected String mContentType;
    protected ParameterMap mParams;
    protected byte[] mContent;
    
    /**
     * Path form: mURL stays null. A null path keeps "", so "/items" with params encoding to "a=1"
     * gives "/items?a=1", and a null path gives "?a=1".
     */
    public AbstractHttpRequestMethod(String path, ParameterMap params) {
        if (null != path) {
            this.mPath = path;
        }
        if (null != params) {
            this.mParams = params;
            String encodedParams = this.mParams.urlEncode();
            this.mPath += INTERROGATION_POINT +encodedParams;
        }
    } 
    
    /**
     * URL form: mPath stays "". The parameters are appended to the URL's string form and the
     * result is parsed again; if parsing throws, the trace is printed and mURL keeps the URL
     * without the parameters.
     */
    public AbstractHttpRequestMethod(URL url,  ParameterMap params) {
        if (null == url) {
            throw new IllegalArgumentException("the url provided must not be null");
        }
        this.mURL = url;
        if (null != params) {
            this.mParams = params;
            String encodedParams = this.mParams.urlEncode();
            String urlString = mURL.toString();
            urlString +=INTERROGATION_POINT + encodedParams;
            try {
                mURL = new URL(urlString);
            } catch (MalformedURLException mue) {
                mue.printStackTrace();
            }
        }
    } 

    public String getPath() {
        return this.mPath;
    }
    
    public URL getURL() {
        return this.mURL;
    }
    
    /**
     * @return the mHttpMethod
     */
    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }
    

    public String getContentType() {
        return this.mContentType;
    }

    public  byte[] getContent() {
        return this.mContent;
    }
    
    

    public ParameterMap getParams() {
        return mParams;
    }

}
