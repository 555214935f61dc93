package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.expression.functions.FunctionInterface;

/**
 * Parse-tree symbol for a function call; its return type is taken from the registered
 * FunctionInterface when it is constructed.
 */
class Function extends Symbol {
	public static final int NUM=0;
	public static final int STR=1;
	public static final int BOOL=2;
	public static final int TIME=3;
	public static final int GEO=4;
	public static final int USER=5;
		
	protected String name;
	protected int functionIdx;
	protected int numParm;
	protected int type;
	
	/**
	 * Function constructor.
	 *
	 * @param name, Name of function.
	 * @param fm, Reference to function manager.
	 */
	public Function(String name, FunctionManager fm) throws ExprException {
		// The constructor trims the stored name but checks the length and does the lookup on the
		// untrimmed argument.
		super(1001);
		
		this.name=name.trim();
		if (name.length()<=0)
			throw parseException("Error in expression. Length of functionname is 0");
		
		// The lookup is case-insensitive, because the manager keys its table by upper-case names.
		functionIdx=fm.getFunctionIndex(name);
		if(functionIdx<0) throw parseException("Error in expression. Unknown function: "+name); 
		
		setNumParm(0);
		
		FunctionInterface fi=fm.getFunction(functionIdx);
		String typeStr=fi.getReturnType();
		
		// Return types are compared by string, ignoring case; any string that is not listed here
		// is classed as USER.
		if(typeStr.equalsIgnoreCase("java.lang.String")) type=STR;
		else if(typeStr.equalsIgnoreCase("double")) type=NUM;
		else if(typeStr.equalsIgnoreCase("boolean")) type=BOOL;
		else if(typeStr.equalsIgnoreCase("java.sql.Timestamp")) type=TIME;
		else if(typeStr.equalsIgnoreCase("com.vividsolutions.jts.geo.Geometry")) type=GEO;
		else type=USER;
	}
	
	/**
	 * Copy constructor.
	 *
	 * @param f, Function to copy.
	 */
	public Function(Function f) {
		// The copy takes name, numParm, functionIdx and type from the source.
		super(1001);
		
		name=f.name;
		numParm=f.numParm;
		functionIdx=f.functionIdx;
		type=f.type;
	}
	
	/**
	 * Makes a copy of this object.
	 * @return Symbol
	 */
	public Symbol copy() {
		return new Function(this);
	}

	/**
	 * isXXXX methods.
	 * Type inspection methods.
	 * @return boolean
	 */
	public boolean isFunction() { return true; }
	
	/**
	 * isXXXX methods.
	 * Type inspection methods.
	 * @return boolean
	 */
	public boolean isNumeric() { return type==NUM; }
	/**
	 * isXXXX methods.
	 * Type inspection methods.
	 * @return boolean
	 */
	public boolean isBoolean() { return type==BOOL; }
	/**
	 * isXXXX methods.
	 * Type inspection methods.
	 * @return boolean
	 */
	public boolean isString() { return type==STR; }
	/**
	 * isXXXX methods.
	 * Type inspection methods.
	 * @return boolean
	 */
	public boolean isTimestamp() { return type==TIME; }
	/**
	 * isXXXX methods.
	 * Type inspection methods.
	 * @return boolean
	 */
	public boolean isGeometry() { return type==GEO; }
	/**
	 * isXXXX methods.
	 * Type inspection methods.
	 * @return boolean
	 */
	public boolean isUserdefined() { return type==USER; }
	
	/**
	 * Get index of this function in the function manager.
	 * @return int
	 */
	public int getFunctionIndex() throws ExprException {
		return functionIdx;	
	}
	
	/**
	 * Set number of parameters to this function.
	 * @param numParm  Number of parameters.
	 */
	public void setNumParm(int numParm) {
		this.numParm=numParm;
	}

	/**
	 * Get name of this function.
	 * @return String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get number of parameters to this function.
	 * @return int
	 */
	public int getNumParm() {
		return numParm;
	}
		
	/**
	 * After this call getFunctionIndex returns -1, which fm.getFunction treats as not found and
	 * answers with null.
	 */
	public void clearFunctionIndex() {
		functionIdx=-1;
	}
	
	protected ExprException parseException(String msg) {
		return new ExprException(ExprException.PARSE_ERROR,msg); 
	}
	
}
