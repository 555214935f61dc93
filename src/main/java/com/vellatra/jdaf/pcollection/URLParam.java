/*
 * Parses a query string into key/value pairs held by Param and remembers the order in which keys
 * were last set. Every set stamps its key with the next counter value in order, and getKeys sorts
 * the keys by that stamp, so they come back in set order. encode URL-encodes every stored value in
 * place.
 */
package com.vellatra.jdaf.pcollection;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class URLParam extends Param {

        private static final String ENCODING = "UTF-8";
	private Hashtable order   = new Hashtable();
	private long      counter = 0;

	public URLParam() {
		super();
	}

	public URLParam(Row r) {
		super(r);
	}

	public URLParam(String queryString) throws Exception {
		this(queryString, ENCODING);
	}

	public URLParam(String queryString, String encoding) throws Exception {
		this(queryString, encoding, null);
	}

	/**
	 * Pieces without '=' or starting with it are skipped, and '=' as last character stores null,
	 * e.g. "a=1&b&=x&c=" sets a to 1 and c to null. With decodeBase64, a key ending in
	 * base64Suffix loses the suffix and its value is Base64-decoded, null on failure; other values
	 * are URL-decoded, except that with decodeBase64 false a value containing a non-empty
	 * base64Suffix is kept raw.
	 */
	public URLParam(String queryString, String encoding, boolean decodeBase64, String base64Suffix) throws Exception {
		super();
		if (queryString == null || queryString.length() == 0) return;
		if (encoding == null || encoding.equals("")) encoding = ENCODING;
		StringTokenizer queryToken = new StringTokenizer(queryString, "&");
		while (queryToken.hasMoreTokens()) {
			String parm = queryToken.nextToken();
			int pos = parm.indexOf("=");
			if (pos > 0) {
				String key = parm.substring(0, pos);
				String value = null;
				if (pos < parm.length() - 1) value = parm.substring(pos + 1);
				if (value != null) {
					if (decodeBase64 && key.endsWith(base64Suffix)) {
						key = key.substring(0, key.lastIndexOf(base64Suffix));
						if (value != null) {
							try {
								value = Base64.decodeToString(value);
							} catch (Exception e){
								value = null;
							}
						}
					}	
					else if (decodeBase64 || base64Suffix == null || base64Suffix.length() == 0
							|| value.indexOf(base64Suffix) < 0) value = URLDecoder.decode(value, encoding);
				}
				set(key, value);
			}
		}	
	}

	public URLParam(String queryString, String encoding, String skipDecodingCharSeq) throws Exception {
		// With decodeBase64 false, values containing skipDecodingCharSeq are stored as given.
		this(queryString, encoding, false, skipDecodingCharSeq);
	}
	
	/**
	 * Each set renumbers its key, so afterwards getKeys follows the order the properties
	 * enumeration yielded.
	 */
	public void encode() throws Exception {
		Enumeration e = getProperties().keys();
		while (e.hasMoreElements()) {
		  String key = (String) e.nextElement();
		  String value = getString(key);
		  value = URLEncoder.encode(value, ENCODING);
		  set(key, value);
		}
	}

        /**
         * Removing then re-adding moves a reset key to the end: set a, set b, set a leaves b at 2
         * and a at 3.
         */
        @Override
        public void set(String key, String value) {
		init();
		order.remove(key);
		counter++;
		order.put(key, new Long(counter));
		super.set(key, value, true);
	}

	@Override
	public String[] getKeys() {
		init();
		TreeMap tm = new TreeMap(new CompareLong());
		tm.clear();
		String[] keys = super.getKeys();
		if (keys == null)  return null;
		// Keys unknown to order are numbered after counter in the order super returns them;
		// counter2 is local, so counter itself is not advanced.
		long counter2 = counter;        
		for (int i = 0; keys != null && i < keys.length; i++) {
			String k = keys[i];
			Long o = (Long) order.get(k);
			if (o == null) {
				counter2++;
				o = new Long(counter2);
			}
			tm.put(o, k);
		}
		Object[] v = tm.tailMap(new Long(0)).values().toArray();
		String[] s = new String[v.length];
		for (int i = 0; i < v.length; i++)
			s[i] = (String) v[i];
		return s;
	}

	/**
	 * Orders stamps numerically, with null before any value.
	 */
	class CompareLong implements Comparator {
		@Override
		public int compare(Object a, Object b) {
			if (a == null && b == null) return 0;
			if (a == null && b != null) return -1;
			if (a != null && b == null) return 1;
			long l1 = ((Long) a).longValue();
			long l2 = ((Long) b).longValue();
			if (l1 == l2) return 0;
			if (l1 < l2) return -1;
			return 1;
		}
	}

	/**
	 * set and getKeys call this first, so a null order is recreated with counter back at 0.
	 */
	private void init() {
		if (order == null) {
			order = new Hashtable();
			counter = 0;
		}
	}
}
