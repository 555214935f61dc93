/*
 * Splits an expression string into symbols, one per nextSymbol call, by advancing idx through a
 * trimmed copy of the text. Quoted text becomes a string literal and numbers become numeric
 * literals. Words found in the per-instance symbol table become Symbols carrying their id. Any
 * other word becomes a Function when a '(' follows and the function manager knows or accepts it,
 * and a Variable otherwise. Callers loop while moreSymbols is true and can read lastString and
 * lastPosition after each call.
 */
package com.vellatra.jdaf.expression;

import java.util.Hashtable;

public class Lexer {

	/**
	 * Single characters that end a word and form a token of their own; '.' is not among them, so
	 * ".EQ." and a dotted name such as "t.x" stay whole.
	 */
	protected static final String STANDARD_SEPARATORS = "<=>()!&|*/+-, ";
	protected static final String spaces = " \t\n\f\r";
	/**
	 * These static defaults are copied into a lexer's fields when it is built; changing them later
	 * does not affect lexers that already exist.
	 */
	protected static boolean defaultUseEscaping = false;
	protected static char defaultEscapeChar = '\\';
	
	protected StringBuffer buffer = null;
	protected int idx = 0;
	protected FunctionManager funcMan = null;
	protected boolean useEscaping = defaultUseEscaping;
	protected char escapeChar = defaultEscapeChar;

	/**
	 * Text and 1-based start position of the most recent token.
	 */
	protected String lastStr = "";
	protected int lastPos = 0;
	
	protected Hashtable symbolTable = null;
	protected String separators = STANDARD_SEPARATORS;
	

    public static void setDefaultUseEscaping(boolean use) {
    	defaultUseEscaping = use;
    }
    
    public static boolean getDefaultUseEscaping() {
    	return defaultUseEscaping;
    }

    /**
     * Puts defaultEscapeChar before every single and double quote, so with the backslash default
     * the text it's becomes it\'s; null is returned unchanged.
     */
    public static String escapeText(String s) {
        if (s!=null) {
            s = s.replace("\"",defaultEscapeChar+"\"");
            s = s.replace("'",defaultEscapeChar+"'");
        }
    	return s;
    }

    public static void setDefaultEscapeChar(char escapeChar) {
    	defaultEscapeChar = escapeChar;
    }
    
    public static char getDefaultEscapeChar() {
    	return defaultEscapeChar;
    }    
    
	public Lexer(String expr, FunctionManager funcMan) {
		this.funcMan = funcMan;
		buffer = new StringBuffer(expr.trim());
		idx=0;
		// Built-in operators and keywords are stored upper-case and words are looked up
		// upper-cased, so "and" and "AND" give the same symbol; several spellings share an id, for
		// example "<>", "!=" and ".NE.".
		if (symbolTable==null) {
			symbolTable = new Hashtable(40);
			Hashtable st = symbolTable;
			st.put(new String("*"),new Integer(Symbol.MULTIPLY));
			st.put(new String("/"),new Integer(Symbol.DIVIDE));
			st.put(new String("+"),new Integer(Symbol.ADD));
			st.put(new String("-"),new Integer(Symbol.SUBTRACT));
            
			st.put(new String("="),new Integer(Symbol.EQUAL));
			st.put(new String("=="),new Integer(Symbol.EQUAL));
			st.put(new String(".EQ."),new Integer(Symbol.EQUAL));
			
			st.put(new String("<>"),new Integer(Symbol.NOT_EQUAL));
			st.put(new String("!="),new Integer(Symbol.NOT_EQUAL));
			st.put(new String(".NE."),new Integer(Symbol.NOT_EQUAL));
			
			st.put(new String("<"),new Integer(Symbol.LESS));
			st.put(new String(".LT."),new Integer(Symbol.LESS));

			st.put(new String("<="),new Integer(Symbol.LESS_OR_EQUAL));
			st.put(new String(".LE."),new Integer(Symbol.LESS_OR_EQUAL));
			
			st.put(new String(">"),new Integer(Symbol.GREATER));
			st.put(new String(".GT."),new Integer(Symbol.GREATER));
			
			st.put(new String(">="),new Integer(Symbol.GREATER_OR_EQUAL));
			st.put(new String(".GE."),new Integer(Symbol.GREATER_OR_EQUAL));
			
			st.put(new String("IN"),new Integer(Symbol.IN));
			st.put(new String("LIKE"),new Integer(Symbol.LIKE));
			
			st.put(new String("("),new Integer(Symbol.LEFT_PAR));
			st.put(new String(")"),new Integer(Symbol.RIGHT_PAR));
			
			st.put(new String("NOT"),new Integer(Symbol.NOT));
			st.put(new String("AND"),new Integer(Symbol.AND));
			st.put(new String("OR"),new Integer(Symbol.OR));
			
			st.put(new String("TRUE"),new Integer(Symbol.TRUE));
			st.put(new String("FALSE"),new Integer(Symbol.FALSE));
			st.put(new String("NULL"),new Integer(Symbol.NULL));

            st.put(new String("IF"),new Integer(Symbol.IF));
            st.put(new String("THEN"),new Integer(Symbol.THEN));
            st.put(new String("ELSE"),new Integer(Symbol.ELSE));
            st.put(new String("ENDIF"),new Integer(Symbol.ENDIF));


			st.put(new String(","),new Integer(Symbol.COMMA));
		}
	}
	
	public void setUseEscaping(boolean useEscaping) {
		this.useEscaping = useEscaping;	
	}
	
	public void setEscapeChar(char escapeChar) {
		this.escapeChar = escapeChar;	
	}

	public void setSeparators(String separators) {
		this.separators = separators;
	}
	
	/**
	 * Also drops the built-in keywords, leaving only operators added afterwards.
	 */
	public void clearAllSymbols() {
		symbolTable = new Hashtable(40);
	}
	
	public void addUserdefinedOperator(String SYMBOL, int id) throws ExprException {
		symbolTable.put(SYMBOL.trim().toUpperCase(),new Integer(id));	
	}

	public boolean moreSymbols() {
			return idx<buffer.length();
	}
	public String lastString() {
		return lastStr;
	}
	public int lastPosition() {
		return lastPos;
	}
    public String expression() {
    	return buffer.toString();
    }
    
	public Symbol nextSymbol() throws ExprException {	

    	String value = "";
		boolean finish = false;
		
		skipSpaces();
		// lastPos is 1-based: a token at the first character reports 1.
		lastPos = idx+1;

		// A quoted string runs to the next quote of the same kind. With escaping on, the escape
		// character is dropped when it is followed by a quote, a double quote or a backslash, and
		// that character is then kept as text. The closing quote is skipped by goNext, which does
		// nothing once the text has ended.
		if (current()=='\'') {
			goNext();
			while (!eof() && current()!='\'') {
		    	if (useEscaping && current()==escapeChar) {   
		    		if (needsEscaping(next())) {
		    			goNext();		    			
		    		} 
		    	}
		    	if (!eof()) {
					value+=current();
					goNext();
		    	}
			}
			goNext();
			skipSpaces();
    		lastStr = value;
			return new Literal(value);	
		} else if (current()=='"') {
			goNext();
			while (!eof() && current()!='"') {
		    	if (useEscaping && current()==escapeChar) {   
		    		if (needsEscaping(next())) {
		    			goNext();		    			
		    		} 
		    	}
		    	if (!eof()) {
					value+=current();
					goNext();
		    	}
			}
			goNext();
			skipSpaces();
    		lastStr = value;
			return new Literal(value);	
		}
		
		// Collects characters up to a separator. A separator at the start of a token is the whole
		// token, and the listed two-character pairs are joined. For "a<=b" the first call returns
		// "a", stopping before '<', and the next call returns "<=".
		while(!eof() && !finish) {
			value+=current();
			if 			( (current()=='=' && next()=='=') 
				||        (current()=='<' && next()=='=') 
				||        (current()=='<' && next()=='>') 
				||        (current()=='>' && next()=='=') 
				||        (current()=='!' && next()=='=') 
				||        (current()=='&' && next()=='&') 
				||        (current()=='|' && next()=='|') 
				) {
				goNext();
				value+=current(); 
				finish=true;
			} else if (currentIsSeparator()) {
				finish=true;
			}
			goNext();
			finish = finish || currentIsSeparator();
		}
		
    	if (value != null) {
	    	value = value.trim();
	    }
	    skipSpaces();
	    
	    // An empty value after trimming means only blanks were left, so null marks the end of
	    // input.
	    if (value.length()<=0) { //eof
	    	lastStr = "";
	    	return null;
	    }
    
        try {
	        // Any text that Double.parseDouble accepts is a number; "-" is a separator, so "-3"
	        // arrives as "-" and then "3".
	        double d = Double.parseDouble(value);
	        lastStr = value;
	        return new Literal(d);
        } catch (NumberFormatException e) {
	        Object obj = symbolTable.get(value.toUpperCase());
	    	lastStr = value;
			if (obj==null) {
			    // Is this a function call ?
			    int i = 0;
        		// Looks past blanks without moving idx; a following '(' makes the word a function
        		// call, which is registered with the manager if not already known, and a failed
        		// registration is a parse error.
        		for(i=idx;i<buffer.length() && isSpace(buffer.charAt(i));i++);
        		if (i<buffer.length() && buffer.charAt(i) == '(' && funcMan != null) {
					if (funcMan.getFunctionIndex(value)>-1) {   
			    		    return new Function(value,funcMan);
					} 
					
					int idx = funcMan.register(value);
		    		if (idx>-1) {
				        return new Function(value,funcMan);
		    		} else {
		    		    throw new ExprException(ExprException.PARSE_ERROR,"Invalid function: "+value);
		    		}
        	    }
		    	return new Variable(value);
			} else {
				int type = ((Integer)obj).intValue();
                // TRUE, FALSE and NULL come back as ready literals rather than keyword symbols;
                // NULL becomes a Literal with no value.
                if (type == Symbol.TRUE) {
	        	    return new Literal(true);
                } else if (type == Symbol.FALSE) {
	        	    return new Literal(false);
                } else if (type == Symbol.NULL) {
	        	    return new Literal();
	        	} else { 
	        	    return new Symbol(type);
	        	}
			}
        }
	}
	
	protected void skipSpaces() {
		while( !eof() && currentIsSpace()) {
			goNext();
		}
	}
	protected boolean currentIsSpace() {
		return isSpace(current());
	}
    protected boolean isSpace(char c) {
		return (spaces.indexOf(c)>=0);
    }
	protected boolean currentIsSeparator() {
		return (separators.indexOf(current())>=0);
	}
	/**
	 * current and next return char 0 past the end, which matches no quote, separator or operator
	 * pair, so the loops stop there instead of reading out of range.
	 */
	protected char current() {
	    if (idx<buffer.length()) {
			return buffer.charAt(idx);
		} else {
			return (char)0;
		}
	}
	protected char next() {
	    if (idx+1<buffer.length()) {
			return buffer.charAt(idx+1);
		} else {
			return (char)0;
		}
	}
	
	protected void goNext() {
	    if (!eof()) idx++;
	}
	
	/**
	 * Characters that an escape character can protect inside a quoted string.
	 */
	protected boolean needsEscaping(char c) {
		return (c=='\'' || c=='\"' || c=='\\');
	}
	
	protected boolean eof() {
	    return idx >= buffer.length();	
	}	
	/**
	 * Small demonstration: tokenizes a quoted string with escaping on and prints each literal.
	 */
	public static void main(String[] args) throws Exception {
		Lexer lexer = new Lexer("'Dette er en \\'pr\u00f8ve\\''",null);
		lexer.setUseEscaping(true);
		while(lexer.moreSymbols()) {
			System.out.println(lexer.nextSymbol().toValueSymbol().toLiteral().toString());
		}
	}
}
