package com.baidu;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数，用于处理请求参数逻辑,需要设置的参数都需要存入这里
 *
 */
public class RequestParams {
	
    /**
     * Maps a key to one String value; put() stores only non-empty keys and values, so this map
     * never holds empty strings.
     */
    protected HashMap stringParams = new HashMap(); //单值请求参数

	/**
	 * Maps a key to an ArrayList<String>; both builders cast values to that type, so any other
	 * value type throws ClassCastException.
	 */
	protected HashMap listParams = new HashMap(); //多值请求参数
	/**
	 * 新建对象
	 */
    public RequestParams() {
    }
    
    /**
	 * 新建对象并将map的键值对拷贝到stringParams中
	 */
    public RequestParams(Map source) {
        this();
        if (source != null) {
            Set keySet = source.entrySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                Entry entry = (Entry) iter.next();
                // Keys and values are cast to String, so a map holding other types throws
                // ClassCastException; empty or null entries are dropped by put().
                put((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }
    /**
     * 将请求中有效的参数放入BasicNameValuePair对象中
     */
    private List buildNameValuePairs() {
        // Single-value pairs come first, then multi-value pairs; order within each group follows
        // HashMap iteration and is not stable.
        List lparams = new LinkedList();
        Iterator iter = stringParams.entrySet().iterator();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();
            lparams.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
        }
        iter = listParams.entrySet().iterator();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();
            String key = (String) entry.getKey();
            ArrayList<String> paramValues = (ArrayList<String>) entry.getValue();
            for (String paramValue : paramValues) {
            	// Empty or null values are skipped, so a key whose values are all empty adds no
            	// pair.
            	if (!TextUtils.isEmpty(paramValue)) {
            		lparams.add(new BasicNameValuePair(key, paramValue));
            	}
            }
        }
        return lparams;
    }

    /**
     * 将请求中有效参数转换成HttpEntity对象并返回
     */
    public HttpEntity toHttpEntity() {
        HttpEntity result = null;
        try {
            // Returns null if the UTF-8 charset is unsupported, because the exception is
            // swallowed; callers must handle a null entity.
            result = new UrlEncodedFormEntity(buildNameValuePairs(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }
    /**
     * 将有效参数拼装起来，不支持URL编码
     */
    protected StringBuilder buildQueryString() {
    	// Neither keys nor values are encoded, so values holding '&' or '=' give an ambiguous
    	// string; use toUrlEncodedString() for an encoded form.
    	StringBuilder result = new StringBuilder();
        Iterator iter = stringParams.entrySet().iterator();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();
            if (result.length() > 0)
                result.append("&");
            result.append((String) entry.getKey()).append("=").append((String) entry.getValue());
        }
        iter = listParams.entrySet().iterator();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();
            // The separator is written before a key's values are checked, so a key whose values
            // are all empty leaves a dangling '&', for example "a=1&".
            if (result.length() > 0)
                result.append("&");
            String key = (String) entry.getKey();
            ArrayList<String> paramValues = (ArrayList<String>) entry.getValue();
            boolean bfirst = true;
            for (String paramValue : paramValues) {
            	if (!TextUtils.isEmpty(paramValue)) {
            		if (!bfirst) {
            			result.append("&");
            		}
            		bfirst = false;
            		result.append(key).append("=").append(paramValue);
            	}
            }
        }
        return result;
    }

    /**
     * 组装参数列表，返回URL编码后的string，该方法调用了buildNameValuePairs()
     */
    public final String toUrlEncodedString() {
        // Output matches toHttpEntity(): the same pairs encoded as UTF-8, for example {q: "a b"}
        // becomes "q=a+b".
        return URLEncodedUtils.format(buildNameValuePairs(), "UTF-8");
    }

    /**
     * 将参数放入stringParams中
     * @param key 键值
     * @param value 实参
     */
    public void put(String key, String value) {
        // A null or empty key or value is silently ignored instead of stored or removed; a
        // repeated key overwrites the earlier value.
        if ((!TextUtils.isEmpty(key)) && (value != null) && (!TextUtils.isEmpty(value))) {
            stringParams.put(key, value);
        }
    }
    /**
     * 将有效参数拼装起来并返回字符串
     */
    @Override
    public final String toString() {
		return buildQueryString().toString();
	}
}
