package com.vellatra.jdaf.expression;

import java.util.Vector;

/**
 * <code>Classify</code> implements classification of values
 * </p>
 * A <code>Classify</code> is associated with a set predicates
 * <p>
 * Example:
 * 
 * <pre>
 *    Classify myClassify = new Classify();
 *    myClassify.addClass(&quot;BIG&quot;,new Predicate(&quot;size &gt; 1000&quot;));
 *    myClassify.addClass(&quot;MEDIUM&quot;,new Predicate(&quot;size &gt; 50&quot;));
 *    myClassify.addClass(&quot;SMALL&quot;,new Predicate(&quot;size &gt; 5&quot;));
 *    
 *    String classification = myClassify.getClassification(value);
 * 
 * </pre>
 * 
 */
public class Classify
{
	/**
	 * Predicates and names are kept in parallel vectors and cached as arrays on first
	 * classification.
	 */
	protected Vector predVec = new Vector();
	protected Vector nameVec = new Vector();
	protected Predicate[] classPred = null;
	protected String[] className = null;

	public Classify()
	{
		this.clear();
	}

	public void clear()
	{
		predVec.clear();
		nameVec.clear();
		classPred = null;
		className = null;
	}

	/**
	 * Add a class
	 * 
	 * @param className
	 * @param pred
	 */
	public void addClass(String className, Predicate pred)
	{
		// Adding a class clears the cached arrays so they are rebuilt on the next
		// getClassification call.
		predVec.add(pred);
		nameVec.add(className);
		this.className = null;
		this.classPred = null;
	}

	/**
	 * Get the label of a class
	 * 
	 * @param value
	 * @return the name of the first class whose predicate is true, or null if none matches
	 * @throws ExprException
	 */
	public String getClassification(ValueInterface value) throws ExprException
	{
		if (classPred == null)
		{
			classPred = new Predicate[predVec.size()];
			className = new String[nameVec.size()];

			for (int i = 0; i < predVec.size(); i++)
			{
				classPred[i] = (Predicate) predVec.get(i);
				className[i] = (String) nameVec.get(i);
			}
		}

		// Classes are tested in insertion order, so more specific predicates must be added first.
		// Returns null when nothing matches or no classes exist.
		for (int i = 0; i < className.length; i++)
		{
			if (classPred[i].evaluate(value))
				return className[i];
		}
		return null;
	}

	/**
	 * Get list of expression as strings
	 * 
	 * @return an array of expression as strings
	 */
	public String[] getExpressions()
	{
		String[] e = new String[predVec.size()];
		for (int i = 0; i < predVec.size(); i++)
		{
			e[i] = ((Predicate) predVec.get(i)).getExpressionString();
		}
		return e;
	}

}
