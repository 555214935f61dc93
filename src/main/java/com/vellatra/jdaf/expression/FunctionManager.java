/*
 * Keeps the registry of functions that expressions can call: instances sit in a fixed 500-slot
 * array in registration order, and a Hashtable maps each upper-cased name to its slot, so lookups
 * ignore case. The constructor fills the registry with the built-in functions. register(String)
 * can later add more by loading a class through reflection from the packages given to
 * setFunctionPackages, so those packages must be set first. Callers resolve a name with
 * getFunctionIndex and then fetch the instance with getFunction(int).
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.expression.functions.Backslash;
import com.vellatra.jdaf.expression.functions.Base32Decode;
import com.vellatra.jdaf.expression.functions.Base32Encode;
import com.vellatra.jdaf.expression.functions.Base64Decode;
import com.vellatra.jdaf.expression.functions.Base64Encode;
import com.vellatra.jdaf.expression.functions.ContainsOneOf;
import com.vellatra.jdaf.expression.functions.DoubleQ;
import com.vellatra.jdaf.expression.functions.ErrorFunction;
import com.vellatra.jdaf.expression.functions.Escape;
import com.vellatra.jdaf.expression.functions.FormatDecimal;
import com.vellatra.jdaf.expression.functions.FunctionInterface;
import com.vellatra.jdaf.expression.functions.GeometryType;
import com.vellatra.jdaf.expression.functions.InList;
import com.vellatra.jdaf.expression.functions.InSequence;
import com.vellatra.jdaf.expression.functions.Index;
import com.vellatra.jdaf.expression.functions.IsDefined;
import com.vellatra.jdaf.expression.functions.IsDefinedAndEquals;
import com.vellatra.jdaf.expression.functions.IsDefinedAndFalse;
import com.vellatra.jdaf.expression.functions.IsDefinedAndTrue;
import com.vellatra.jdaf.expression.functions.IsNull;
import com.vellatra.jdaf.expression.functions.IsNumber;
import com.vellatra.jdaf.expression.functions.LPad;
import com.vellatra.jdaf.expression.functions.Length;
import com.vellatra.jdaf.expression.functions.ListValue;
import com.vellatra.jdaf.expression.functions.LookUp;
import com.vellatra.jdaf.expression.functions.Lower;
import com.vellatra.jdaf.expression.functions.OutsideRangeValue;
import com.vellatra.jdaf.expression.functions.Regex;
import com.vellatra.jdaf.expression.functions.Replace;
import com.vellatra.jdaf.expression.functions.RowNum;
import com.vellatra.jdaf.expression.functions.SingleQ;
import com.vellatra.jdaf.expression.functions.SubStr;
import com.vellatra.jdaf.expression.functions.ToBoolean;
import com.vellatra.jdaf.expression.functions.ToNumber;
import com.vellatra.jdaf.expression.functions.ToObjectId;
import com.vellatra.jdaf.expression.functions.ToString;
import com.vellatra.jdaf.expression.functions.Trim;
import com.vellatra.jdaf.expression.functions.Upper;
import com.vellatra.jdaf.expression.functions.XPath;
import com.vellatra.jdaf.expression.functions.XPathCount;
import com.vellatra.jdaf.expression.functions.XPathValue;
import com.vellatra.jdaf.expression.functions.geometry.Boundary;
import com.vellatra.jdaf.expression.functions.geometry.Buffer;
import com.vellatra.jdaf.expression.functions.geometry.CIP;
import com.vellatra.jdaf.expression.functions.geometry.Centroid;
import com.vellatra.jdaf.expression.functions.geometry.CommonInteriorPoint;
import com.vellatra.jdaf.expression.functions.geometry.ConcaveHullFunction;
import com.vellatra.jdaf.expression.functions.geometry.Contains;
import com.vellatra.jdaf.expression.functions.geometry.ConvexHullFunction;
import com.vellatra.jdaf.expression.functions.geometry.CoordX;
import com.vellatra.jdaf.expression.functions.geometry.CoordY;
import com.vellatra.jdaf.expression.functions.geometry.Crosses;
import com.vellatra.jdaf.expression.functions.geometry.Difference;
import com.vellatra.jdaf.expression.functions.geometry.Disjoint;
import com.vellatra.jdaf.expression.functions.geometry.Distance;
import com.vellatra.jdaf.expression.functions.geometry.Equals;
import com.vellatra.jdaf.expression.functions.geometry.GeometryArea;
import com.vellatra.jdaf.expression.functions.geometry.GeometryError;
import com.vellatra.jdaf.expression.functions.geometry.GeometryErrorPosition;
import com.vellatra.jdaf.expression.functions.geometry.GeometryLength;
import com.vellatra.jdaf.expression.functions.geometry.GeometryN;
import com.vellatra.jdaf.expression.functions.geometry.Intersection;
import com.vellatra.jdaf.expression.functions.geometry.Intersects;
import com.vellatra.jdaf.expression.functions.geometry.IsEmpty;
import com.vellatra.jdaf.expression.functions.geometry.IsLine;
import com.vellatra.jdaf.expression.functions.geometry.IsPoint;
import com.vellatra.jdaf.expression.functions.geometry.IsPolygon;
import com.vellatra.jdaf.expression.functions.geometry.IsValid;
import com.vellatra.jdaf.expression.functions.geometry.IsWithinDistance;
import com.vellatra.jdaf.expression.functions.geometry.NumGeometries;
import com.vellatra.jdaf.expression.functions.geometry.NumPoints;
import com.vellatra.jdaf.expression.functions.geometry.Overlaps;
import com.vellatra.jdaf.expression.functions.geometry.PolygonBoundary;
import com.vellatra.jdaf.expression.functions.geometry.PolygonOverlap;
import com.vellatra.jdaf.expression.functions.geometry.PolygonOverlapInPct;
import com.vellatra.jdaf.expression.functions.geometry.PolygonSplit;
import com.vellatra.jdaf.expression.functions.geometry.Relate;
import com.vellatra.jdaf.expression.functions.geometry.Simplify;
import com.vellatra.jdaf.expression.functions.geometry.SimplifyPreserve;
import com.vellatra.jdaf.expression.functions.geometry.SymDifference;
import com.vellatra.jdaf.expression.functions.geometry.ToGeometry;
import com.vellatra.jdaf.expression.functions.geometry.Touches;
import com.vellatra.jdaf.expression.functions.geometry.Union;
import com.vellatra.jdaf.expression.functions.geometry.Within;
import com.vellatra.jdaf.expression.functions.geometry.XMax;
import com.vellatra.jdaf.expression.functions.geometry.XMin;
import com.vellatra.jdaf.expression.functions.geometry.YMax;
import com.vellatra.jdaf.expression.functions.geometry.YMin;
import com.vellatra.jdaf.expression.functions.math.Abs;
import com.vellatra.jdaf.expression.functions.math.Acos;
import com.vellatra.jdaf.expression.functions.math.Asin;
import com.vellatra.jdaf.expression.functions.math.Atan;
import com.vellatra.jdaf.expression.functions.math.Ceil;
import com.vellatra.jdaf.expression.functions.math.Cos;
import com.vellatra.jdaf.expression.functions.math.E;
import com.vellatra.jdaf.expression.functions.math.Floor;
import com.vellatra.jdaf.expression.functions.math.Log;
import com.vellatra.jdaf.expression.functions.math.Log10;
import com.vellatra.jdaf.expression.functions.math.Max;
import com.vellatra.jdaf.expression.functions.math.Min;
import com.vellatra.jdaf.expression.functions.math.Pi;
import com.vellatra.jdaf.expression.functions.math.Pow;
import com.vellatra.jdaf.expression.functions.math.Random;
import com.vellatra.jdaf.expression.functions.math.Round;
import com.vellatra.jdaf.expression.functions.math.Sin;
import com.vellatra.jdaf.expression.functions.math.Sqrt;
import com.vellatra.jdaf.expression.functions.math.Tan;
import com.vellatra.jdaf.expression.functions.math.ToDegrees;
import com.vellatra.jdaf.expression.functions.math.ToRadians;
import com.vellatra.jdaf.expression.functions.timestamp.DayInMonth;
import com.vellatra.jdaf.expression.functions.timestamp.FormatTimestampLocal;
import com.vellatra.jdaf.expression.functions.timestamp.FormatTimestampUTC;
import com.vellatra.jdaf.expression.functions.timestamp.Hour;
import com.vellatra.jdaf.expression.functions.timestamp.Minute;
import com.vellatra.jdaf.expression.functions.timestamp.Month;
import com.vellatra.jdaf.expression.functions.timestamp.Second;
import com.vellatra.jdaf.expression.functions.timestamp.SystemTime;
import com.vellatra.jdaf.expression.functions.timestamp.TimestampFunction;
import com.vellatra.jdaf.expression.functions.timestamp.TimestampLocal;
import com.vellatra.jdaf.expression.functions.timestamp.TimestampUTC;
import com.vellatra.jdaf.expression.functions.timestamp.ToDate;
import com.vellatra.jdaf.expression.functions.timestamp.ToTimestamp;
import com.vellatra.jdaf.expression.functions.timestamp.ToTimestampLocal;
import com.vellatra.jdaf.expression.functions.timestamp.ToTimestampUTC;
import com.vellatra.jdaf.expression.functions.timestamp.Year;
import com.vellatra.jdaf.log.server.JdafLogger;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FunctionManager, Manages functions available to Expression-constructs.
 * <p>
 * FunctionManager, is used to manage Functions available to 
 * Expression constructs.
 * By extending FunctionManager is it possible to create tailor-made functions available to expression constructs.
 */
public class FunctionManager {

    /**
     * Records each class that fails to load during dynamic registration and each function that is
     * registered that way.
     */
    private static final JdafLogger logger = new JdafLogger(FunctionManager.class);
	/**
	 * Slots are filled from 0 upward with no gaps; funcVecSize is the next free slot, and every
	 * slot at or above it stays null.
	 */
	protected FunctionInterface funcVec[] = new FunctionInterface[500];

	/**
	 * Stays null until a setFunctionPackages call, and while it is null register(String) finds
	 * nothing and returns -1 for unknown names.
	 */
	protected String functionPackages[] = null;

	/**
	 * Keys are function names in upper case and values are Integer slot indexes into funcVec, so
	 * "Lower" and "LOWER" find the same entry.
	 */
	protected Hashtable hash = new Hashtable(500);
	protected int funcVecSize = 0;

	public FunctionManager() throws ExprException {
		int i;

		// Slots start empty before the built-ins are added; each register call takes the next slot
		// in call order, so Index gets slot 0, InSequence slot 1, and so on.
		for (i = 0; i < funcVec.length; i++)
			funcVec[i] = null;

		// Utils
		register(new Index());
		register(new InSequence());
		register(new Length());
		register(new Lower());
		register(new SubStr());
		register(new Replace());
		register(new ToObjectId());
		register(new Trim());
		register(new Upper());
		register(new LPad());
		register(new ContainsOneOf());

		register(new ToNumber());
		register(new ToString());
		register(new ToBoolean());

		register(new IsNull());
		register(new OutsideRangeValue());
		register(new FormatDecimal());

		register(new IsDefined());
		register(new IsDefinedAndTrue());
		register(new IsDefinedAndFalse());
		register(new IsDefinedAndEquals());

		register(new LookUp());
		register(new InList());
		register(new ListValue());

		register(new GeometryType());
		register(new IsPolygon());
		register(new IsPoint());
		register(new IsLine());
		
		register(new XPath());
		register(new XPathValue());
		register(new XPathCount());
		
		register(new Escape());
		register(new Backslash());
		register(new Regex());
		
		register(new Base64Encode());
		register(new Base64Decode());
		
		register(new Base32Encode());
		register(new Base32Decode());
		
		// Time
		register(new SystemTime());
		register(new ToDate());

		register(new Year());
		register(new Month());
		register(new DayInMonth());
		register(new Hour());
		register(new Minute());
		register(new Second());
		register(new TimestampFunction());
		register(new TimestampLocal());
		register(new TimestampUTC());
		register(new ToTimestamp());
		register(new ToTimestampLocal());
		register(new ToTimestampUTC());
		register(new FormatTimestampLocal());
		register(new FormatTimestampUTC());

		// Geometry
		register(new ToGeometry());
		register(new CommonInteriorPoint());
		register(new CIP());
		register(new Contains());
		register(new Crosses());
		register(new Disjoint());
		register(new Intersects());
		register(new IsWithinDistance());
		register(new Overlaps());
		register(new Relate());
		register(new Touches());
		register(new Within());
		register(new Equals());
		register(new Intersection());
		register(new Difference());
		register(new Union());
		register(new SymDifference());
		register(new IsValid());
		register(new IsEmpty());
		register(new Buffer());
		register(new Centroid());
		register(new GeometryLength());
		register(new GeometryArea());
		register(new GeometryError());
		register(new GeometryErrorPosition());
		register(new Distance());
		register(new PolygonOverlapInPct());
		register(new PolygonOverlap());
		register(new Simplify());
		register(new SimplifyPreserve());
		register(new NumPoints());
		register(new CoordX());
		register(new CoordY());
		register(new PolygonSplit());
		register(new NumGeometries());
		register(new GeometryN());
		register(new XMin());
		register(new XMax());
		register(new YMin());
		register(new YMax());
		register(new RowNum());
		register(new ErrorFunction());

		register(new Abs());
		register(new Cos());
		register(new E());
		register(new Log());
		register(new Log10());
		register(new Max());
		register(new Min());
		register(new Pow());
		register(new Pi());
		register(new Sin());
		register(new Sqrt());
		register(new Tan());

		register(new Round());
		register(new Ceil());
		register(new Floor());

		register(new Asin());
		register(new Acos());
		register(new Atan());

		register(new Random());
		// Asin is already registered above, so this call finds its name in hash and returns the
		// existing index without taking a new slot.
		register(new Asin());
		register(new ToDegrees());
		register(new ToRadians());

		register(new ConcaveHullFunction());
		register(new ConvexHullFunction());

		register(new Boundary());
		register(new PolygonBoundary());

		register(new IsNumber());

		// quoting
		register(new SingleQ());
		// Any class registered later through register(String) gets a slot after the last built-in.
		register(new DoubleQ());
	}

	/**
	 * Set packages that function classes are looked up in by register(String).
	 * The packages are searched in the given order.
	 *  
	 * @param _packages  Packages separated by ';'
	 */
	public void setFunctionPackages(String _packages) {
		// A null argument leaves the current package list as it was.
		if (_packages == null)
			return;

		Vector v = new Vector();
		// StringTokenizer yields no empty tokens, so "a.b;;c.d" gives the two packages a.b and
		// c.d.
		StringTokenizer st = new StringTokenizer(_packages, ";");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			v.add(s);
		}

		setFunctionPackages(v);
	}
	
	/**
	 * Each element is cast to String, so a Vector holding anything else throws ClassCastException
	 * here.
	 */
	public void setFunctionPackages(Vector packages) {
		if(packages==null) return;
		
		String p[]=new String[packages.size()];
		for(int i=0;i<packages.size();i++) {
			p[i]=(String)packages.get(i);
		}
		
		setFunctionPackages(p);
	}
	/**
	 * Set packages that function classes are looked up in by register(String).
	 * The packages are searched in the given order; names are trimmed and lower-cased.
	 *  
	 * @param _packages  String-array with packages
	 */
	public void setFunctionPackages(String[] _packages) {
		// A null array keeps the old list; any other array replaces the whole list rather than
		// adding to it.
		if(_packages==null) return;
		
		functionPackages=new String[_packages.length];
		for (int i = 0; functionPackages != null && i < functionPackages.length; i++) {
			// Null entries stay null, and register(String) then tries the bare function name for
			// that entry.
			if (_packages[i] != null)
				functionPackages[i] = _packages[i].trim().toLowerCase();
		}
	}

	/**
	 * Register function.
	 * <p>
	 * This method will dynamically reqister functions to the function manager.
	 * The function-signature is specified by the function-name.
	 * If current package-settings has a match the function classname will be calculated and
	 * javas reflection will be used to create an instance of it.
	 * <p>
	 *
	 * @param functionName, Name of function.
	 *
	 * @return int (Index into internal functionpool, -1 indicates no function inside current packages)
	 */
	public int register(String functionName) {
		// An already known name returns at once, without any class loading.
		int idx = getFunctionIndex(functionName);
		if (idx > -1)
			return idx; // already registered
		
		for (int i = 0; functionPackages != null && i < functionPackages.length; i++) {
			String p = functionPackages[i];
			
			// A name containing '.' is taken as a full class name and gets no package prefix, so
			// each package entry tries the same candidates again.
			if(p!=null && functionName.indexOf('.')<=-1) p+=".";
			else p="";
			
			
			// Three spellings are tried, for example with package a.b and name toUpper:
			// a.b.toUpper, a.b.toupper and a.b.Toupper. The name must not be empty, because
			// substring(0, 1) runs here outside any try block.
			String[] fn = new String[] { p + functionName, p+ functionName.toLowerCase(),
					p + functionName.substring(0, 1).toUpperCase() + functionName.substring(1).toLowerCase()
			};

			for (int h = 0; h < fn.length; h++) {
				try {
					Class funcClass = null;
					
					// Becomes false only when the system class loader finds the class; otherwise
					// Class.forName below tries again with the loader of this class.
					boolean error = true;
					try {
						ClassLoader loader = ClassLoader.getSystemClassLoader();
						funcClass = loader.loadClass(fn[h]);
						error=false;
					} catch(Exception ex) { logger.error(ex); } catch(Error er) { logger.error(er); }
					
					if(error) {
						// If this lookup also fails, the exception goes to the outer catch, which
						// logs it and moves on to the next spelling.
						funcClass=Class.forName(fn[h]);
					}
					
					// The class needs an accessible no-argument constructor and must implement
					// FunctionInterface; otherwise the cast or newInstance throws, is logged, and
					// the next spelling is tried.
					FunctionInterface func=(FunctionInterface)funcClass.newInstance();
					
					// The instance is stored under its own getName(), not under the requested
					// spelling, so later lookups must use the name the class reports.
					idx=register(func);
					logger.info("Registering function: "+fn[h]);
					// The first spelling that loads ends the search, so later packages are never
					// tried once one matches.
					return idx;
				
				} catch(Exception ex) { logger.error(ex); } catch(Error er) { logger.error(er); }
			}

		}
		
		// Reached when no packages are set or when every spelling in every package failed to load.
		return -1;
	}

	/**
	 * Register function.
	 * <p>
	 * This method will append functions to the internal function-vector.
	 * The function-signature is specified by the function-name.
	 * <p>
	 *
	 * @param func, Signature of function.
	 *
	 * @return int (Index into internal functionpool)
	 */
	public int register(FunctionInterface func) throws ExprException {
		// A name already present returns its existing index, and the new instance is dropped, so
		// the first registration of a name always wins.
		if (getFunctionIndex(func.getName()) > -1)
			return getFunctionIndex(func.getName());

		// With 500 slots, registering the 501st distinct name throws an INIT_ERROR, and the
		// registry stays unchanged.
		if (funcVecSize >= funcVec.length)
			throw initException("Limit of functions (max="+ funcVec.length+ ") exceeded");

		funcVec[funcVecSize] = func;
		
		// The array slot is written before the hash entry points to it, so a lookup never returns
		// an index for an empty slot.
		hash.put(func.getName().toUpperCase(),new Integer(funcVecSize));
		
		funcVecSize++;

		// Returns the slot just filled; the first registration returns 0.
		return funcVecSize - 1;
	}

	/**
	 * Get function.
	 * <p>
	 * This method will return a named function.
	 * <p>
	 *
	 * @param functionName, Function-name to return.
	 *
	 * @return FunctionInterface
	 */
	public FunctionInterface getFunction(String functionName) {
		// An unknown name gives -1, which getFunction(int) turns into null.
		int functionIndex=getFunctionIndex(functionName);
		return getFunction(functionIndex);
	}

	/**
	 * Get function.
	 * <p>
	 * This method will return a functions given by it's numeric index.
	 * <p>
	 *
	 * @param functionIndex, Index of function.
	 *
	 * @return FunctionInterface
	 */
	public FunctionInterface getFunction(int functionIndex) {
		// Out-of-range indexes give null instead of throwing; an index within the array but at or
		// above funcVecSize also gives null, since those slots are empty.
		if (funcVec == null || functionIndex<=-1 || functionIndex >= funcVec.length)
			return null;		
		
		return funcVec[functionIndex];
	}

	/**
	 * Get function-index.
	 * <p>
	 * This method will return index of a given functionname.
	 * <p>
	 *
	 * @param functionName, Name of function to return index for.
	 *
	 * @return index.
	 */
	public int getFunctionIndex(String functionName) {
		// Upper-casing the argument matches the keys written by register, so lookups ignore case.
		Integer obj=(Integer)hash.get(functionName.toUpperCase());
		if(obj==null) return -1;
		// The Integer is unboxed to the int slot index.
		return obj;
	}

	protected ExprException initException(String msg) {
		// Marks errors raised while building the registry, such as exceeding the function limit.
		return new ExprException(ExprException.INIT_ERROR, msg);
	}

	protected ExprException evaluationException(String msg) {
		// Wraps the message with the evaluation-error category for callers that report failures
		// while running a function.
		return new ExprException(ExprException.EVALUATION_ERROR, msg);
	}
}
