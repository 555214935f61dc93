/*
 * Holds an ordered, growable list of child PCollection nodes and passes init, write, toString and
 * copy on to each child in index order, so a whole tree is handled through its root. Children can
 * be found by position or by case-insensitive name, and the composite also carries a column name
 * of its own.
 */
package com.vellatra.jdaf.pcollection;

import java.io.PrintStream;
import java.util.Vector;

public class PComposite extends PCollection
{
	private Vector vec = null;
	private String columnName = "";
	private void internalInit()
	{
		vec = new Vector();
		this.setId(IdFactory.getInstance().getId());
	}
	public PComposite()
	{
		super();
		internalInit();
	}

	public PComposite(String name)
	{
		super(name);
		internalInit();
	}
	public void init()
	{
		for (int i=0; i<size(); i++)
		{
			get(i).init();
		}
	}
	public void add(PCollection pc)
	{
		vec.add(pc);
	}
	/**
	 * Appends the other composite's children by reference, so both composites then share the same
	 * child objects.
	 */
	public void addAll(PComposite pc)
	{
		vec.addAll(pc.vec);
	}
	/**
	 * Unlike add(PCollection), a null child is silently ignored here.
	 */
	public void add(int idx, PCollection pc)
	{
		if (pc!=null)
			vec.add(idx, pc);
	}
	public void set(int idx, PCollection pc)
	{
		vec.set(idx, pc);
	}
	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}
	public int size()
	{
		return vec.size();
	}
	public void remove(int pos)
	{
		if (pos<vec.size())
			vec.remove(pos);
	}
	public boolean remove(PCollection pc)
	{
		return vec.remove(pc);
	}
	public void removeAll()
	{
		vec.clear();
	}
	/**
	 * An index at or past the end yields null rather than throwing.
	 */
	public PCollection get(int idx)
	{
		if (idx < vec.size())
			return (PCollection)vec.get(idx);
		else
			return null;
	}
	public PCollection get(String name)
	{
		for (int i=0; i<size(); i++)
		{
			PCollection c = get(i);
			if (c != null && c.getName().equalsIgnoreCase(name))
				return c;
		}
		return null;
	}
	public String getColumnName()
	{
		return columnName;
	}
	public boolean isPComposite()
	{
		return true;
	}

	public Vector toVector()
	{
		return (Vector)vec.clone();
	}

	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append(super.toString());
		for (int i=0; i<size(); i++)
		{
			if (get(i) != null)
				s.append(get(i).toString());
			else
				s.append("null");
			s.append("\n");
		}
		s.append("End PComposite");
		s.append("\n");
		return s.toString();
	}
	public void write(PrintStream ps)
	{
		ps.println(super.toString());
		for (int i=0; i<size(); i++)
		{
			get(i).write(ps);
		}
	}
	/**
	 * Deep copy: each child is copied through its own copy(), and null slots stay null at the same
	 * positions.
	 */
	public PCollection copy()
	{
		PComposite c = new PComposite(this.collectionName);
		for (int i=0; i<size(); i++)
		{
			PCollection pc = get(i);
			c.add(pc!=null? pc.copy() : (PCollection)null);
		}
		return c;
	}
}
