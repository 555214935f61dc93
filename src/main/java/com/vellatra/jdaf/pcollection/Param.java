/*
 * Stores string settings in two Properties tables. p holds each key as given, and pTranslated
 * holds the key run through the key-translation mode, uppercase by default, so a lookup falls back
 * from the exact key to its translated form. Writes trim values and drop empty ones. Reads give
 * zero, false or "" for a missing key. Rows and row lists are flattened into keys built from a
 * group prefix, a "[i]" row index and the column name, and fillRow loads such keys back into rows.
 */
package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class Param
{
	private static final JdafLogger logger = new JdafLogger(Param.class);
	
	public static final int KEYTRANSLATION_NO		= 0;
	public static final int KEYTRANSLATION_UPPERCASE= 1;
	public static final int KEYTRANSLATION_LOWERCASE= 2;

	public static final String TRUE_VALUE	= "true";
	public static final String FALSE_VALUE = "false";
	
	Properties p = null;
	Properties pTranslated = null;
	
	int keyTranslation = KEYTRANSLATION_UPPERCASE;
	
	public Param()
	{
		p = new Properties();
		pTranslated = new Properties();
	}
	public Param(String s)
	{
		this();
		setFrom(s);
	}
	/**
	 * Each map value is cast to String[]. A single value goes under its key, and several go under
	 * indexed keys. For example, "id" with {"a","b"} becomes "id[0]"="a" and "id[1]"="b".
	 */
	public Param(Map m)
	{
		this();
		Object[] k = m.keySet().toArray();
		for (int i=0; i<k.length; i++)
		{
			String[] v = (String[])m.get(k[i]); 
			if (v.length==1)
			{
				set((String)k[i], v[0]);
			}
			else
			{
				for (int h=0; h<v.length; h++)
				{
					set(getKey((String)k[i], h), v[h]);
				}
			}
		}
	}
	/**
	 * Uses the given Properties object itself as p. Its entries are not added to pTranslated, so
	 * they are found only by their exact key.
	 */
	public Param(Properties p)
	{
		this();
		this.p = p;
	}
	public Param(Row r)
	{
		this();
		this.setFrom(r);
	}
	public Param(RowList rl)
	{
		this();
		this.setFrom(rl);
	}
	/**
	 * Serializes p in properties-file form, including the comment and date lines Properties.store
	 * writes. On an I/O error it logs and returns null.
	 */
	public String toString()
	{
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			p.store(stream, "");
			return stream.toString();
		}
		catch (IOException e)
		{
			logger.error(e);
			return null;
		}
	}
	public static String getKey(String s, int modelIdx)
	{
		return s + getIdx(modelIdx);
	}
	public static String getKey(String s, int modelIdx, int rowIdx)
	{
		return s + getIdx(modelIdx, rowIdx);
	}
	private static String getIdx(int modelIdx)
	{
		return "[" + modelIdx + "]";
	}
	private static String getIdx(int modelIdx, int rowIdx)
	{
		return "[" + modelIdx + "][" + rowIdx + "]";
	}
	public void set(String key, String value)
	{
		set(key, value, false);
	}
	/**
	 * Any existing entry is dropped from both tables first. A null, blank or whitespace-only value
	 * therefore removes the key unless keepEmptyValue is set. Stored values are trimmed.
	 */
	public void set(String key, String value, boolean keepEmptyValue)
	{
		p.remove(key);
		String translatedKey = translateKey(key);
		pTranslated.remove(translatedKey);
		if (value != null)
			value = value.trim();
		if (value != null && (value.length() > 0 || keepEmptyValue))
		{
			p.setProperty(key, value);
			pTranslated.setProperty(translatedKey, value);
		}
	}
	public void set(String key, int value)
	{
		set(key, value + "");
	}
	public void set(String key, long value)
	{
		set(key, value + "");
	}
	public void set(String key, float value)
	{
		set(key, value + "");
	}
	public void set(String key, double value)
	{
		set(key, value + "");
	}
	/**
	 * False is represented by absence, which getBoolean reads back as false.
	 */
	public void set(String key, boolean value)
	{
		if (value)
		{
			set(key, TRUE_VALUE);
		}
		else
		{
			remove(key);
		}
	}
	public void remove(String key)
	{
		p.remove(key);
		pTranslated.remove(translateKey(key));
	}
	public String[] getKeys()
	{
		Enumeration names = p.propertyNames();
		Vector<String> v = new Vector<String>();

		while (names != null && names.hasMoreElements())
		{
			String s = (String)names.nextElement();
			v.add(s);
		}
		String[] s = new String[v.size()];
		for (int i=0; i<s.length; i++)
		{
			s[i] = v.get(i);
		}
		return s;
	}

	public boolean exist(String key)
	{
		return getObject(key)!=null;
	}
	public String getString(String key)
	{
		Object o = getObject(key);
		if (o == null)
			return "";
		else
			return (String)o;
	}
	public int getInt(String key)
	{
		Object o = getObject(key);
		if (o == null)
			return 0;
		else
			return Integer.parseInt(getString(key));
	}
	public long getLong(String key)
	{
		Object o = getObject(key);
		if (o == null)
			return 0;
		else
			return Long.parseLong(getString(key));
	}
	public float getFloat(String key)
	{
		Object o = getObject(key);
		if (o == null)
			return 0;
		else
			return Float.parseFloat(getString(key));
	}
	public double getDouble(String key)
	{
		Object o = getObject(key);
		if (o == null)
			return 0;
		else
			return Double.parseDouble(getString(key));
	}
	public boolean getBoolean(String key)
	{
		Object o = getObject(key);
		if (o == null)
			return false;
		else
			return getString(key).equalsIgnoreCase(Param.TRUE_VALUE);
	}
	/**
	 * Tries the key exactly as given in p, then its translated form in pTranslated. Under the
	 * default mode, "name" finds an entry stored as "NAME".
	 */
	private Object getObject(String key)
	{
		Object o = p.getProperty(key);
		if (o == null)
		{
			o = pTranslated.getProperty(translateKey(key));
			return o;
		}
		else
			return o;
	}
	public Properties getProperties()
	{
		return p;
	}

	public void setProperties(Properties p)
	{
		this.p = p;
	}
	/**
	 * Loads into p only, so loaded keys are found by their exact spelling rather than through
	 * pTranslated.
	 */
	public void setFrom(String s)
	{
		StringReader reader = new StringReader(s);
		try
		{
			p.load(reader);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
	}
	public void setFrom(Row r)
	{
		setFrom("", r);
	}
	public void setFrom(RowList rl)
	{
		setFrom("", rl);
	}
	/**
	 * Column names are prefixed and translated before storing: with the default mode, group
	 * "item[0]" and column "name" give "ITEM[0]_NAME". A null column stores "", which removes the
	 * key, and a false boolean column is not stored.
	 */
	public void setFrom(String groupName, Row r)
	{
		groupName = formatGroupName(groupName);
		for (int i=0; i<r.size(); i++)
		{
			String name = translateKey(groupName + r.column(i).getName());
			if (r.column(i).isNull())
			{
				set(name, "");
			}
			else if (r.column(i).isGetable())
			{
				if (r.column(i).isBoolean())
				{
					if (r.column(i).toBoolean())
						set(name, r.column(i).toBoolean());
				}
				else
				{
					set(name, r.column(i).toString());
				}
			}
		}
	}
	public void setFrom(String groupName, RowList rl)
	{
		for (int i=0; i<rl.size(); i++)
		{
			setFrom(getKey(groupName, i), rl.row(i));
		}
	}
	public void fillRow(Row r)
	{
		fillRow("", r);
	}
	public void fillRow(RowList rl)
	{
		fillRow("", rl);
	}
	/**
	 * Also records the row count under the group's size key, for example "ITEM_[]_SIZE" for group
	 * "item", which addRows reads back.
	 */
	public void fillRow(String groupName, RowList rl)
	{
		for (int i=0; i<rl.size(); i++)
		{
			fillRow(getKey(groupName, i), rl.row(i));
		}
		setSize(formatGroupName(groupName), rl.size());
	}
	/**
	 * Creates and fills one row per recorded size. With no size key, getSize returns -1 and no row
	 * is made.
	 */
	public void addRows(String groupName, RowList rl)
	{
		long size = getSize(formatGroupName(groupName));
		for (int i=0; i<size; i++)
		{
			Row r = rl.createRow();
			fillRow(getKey(groupName, i), r);
		}
	}
	/**
	 * Each column is looked up by exact or translated key, then in p all-lowercase and
	 * all-uppercase. Blank or missing values leave the column unchanged, and numeric columns are
	 * parsed as long or double. A failure is logged and the loop moves on to the next column.
	 */
	public void fillRow(String groupName, Row r)
	{
		groupName = formatGroupName(groupName);
		RowMetadata rm = r.getMetadata();
		for (int i=0; r!=null && i<rm.size(); i++)
		{
			String value = null;
			String propName = null;
			try
			{
				ColumnMetadata cm = rm.column(i);
				propName = groupName + cm.getName();
				value = (String)getObject(propName);
				if (value == null)
				{
					propName = propName.toLowerCase();
					value = p.getProperty(propName);
				}
				if (value == null)
				{
					propName = propName.toUpperCase();
					value = p.getProperty(propName);
				}
				if (value != null && value.trim().length()>0)
				{
					if (cm.isNumeric())
					{
						if (cm.isIntegral())
							r.column(i).set(Long.parseLong(value));
						else
							r.column(i).set(Double.parseDouble(value));
					}
					else 
					{
						r.column(i).set(value);
					}
				}
			}
			catch (Exception e)
			{
				logger.error(e);
			}
		}
	}
	/**
	 * Trims and translates the prefix, then appends "_" unless it is empty or ends with '.'. So
	 * "a." stays "A." and "item" becomes "ITEM_" under the default mode.
	 */
	private String formatGroupName(String groupName)
	{
		if (groupName == null)
		{
			groupName = "";
		}
		else
		{
			groupName = groupName.trim();
			groupName = translateKey(groupName);
			if (groupName.length() > 0 && groupName.charAt(groupName.length()-1) != '.')
			{
				groupName += "_";
			}
		}
		return groupName;
	}
	private void setSize(String groupName, long size)
	{
		set(groupName + "[]_" + "SIZE", size);
	}
	private long getSize(String groupName)
	{
		long l = -1;
		String s = getString(groupName + "[]_" + "SIZE");
		if (s != null && s.length() > 0)
		{
			l = Long.parseLong(s);
		}
		return l;
	}
	
	/**
	 * Builds a one-row result with a STRING column for each key, named in lowercase, then fills it
	 * through fillRow. Returns null when p has no keys.
	 */
	public Row toRow()
	{
		if (p != null && p.propertyNames().hasMoreElements())
		{
			Object[] keys = getKeys();
			ColumnMetadata[] cm = new ColumnMetadata[keys.length];
			for (int i=0; i< keys.length; i++)
			{
				cm[i] = new ColumnMetadata(((String)keys[i]).toLowerCase(), ColumnTypes.STRING);
			}
			
			RowMetadata rm = new RowMetadata("result", cm);
			Row r = rm.createRow();
			fillRow("", r);
			return r;
		}
		else
			return null;
	}


   public void saveToFile(String filename) throws Exception
   {
		FileOutputStream s = new FileOutputStream(filename);
		p.store(s, "Proteus report");
		s.close();
		s = null;
   }
   public void getFromFile(String filename) throws Exception
   {
		FileInputStream s = new FileInputStream(filename);
		p.load(s);
		s.close();
		s = null;
   }
	

	public int getKeyTranslation()
	{
		return keyTranslation;
	}
	/**
	 * Keys already in pTranslated are not re-translated; only later set, remove and lookup calls
	 * use the new mode.
	 */
	public void setKeyTranslation(int keyTranslation)
	{
		this.keyTranslation = keyTranslation;
	}
	private String translateKey(String key)
	{
		switch (keyTranslation)
		{
			case KEYTRANSLATION_NO:
				return key;
			case KEYTRANSLATION_UPPERCASE:
				return key.toUpperCase();
			case KEYTRANSLATION_LOWERCASE:
				return key.toLowerCase();
		}
		
		return null;		
	}
   
   
}
