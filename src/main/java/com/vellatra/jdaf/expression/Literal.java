/*
 * Holds one constant value of one of six kinds, tagged by type, plus a null flag. Each set
 * overload stores its value, switches the tag and recomputes the null flag. The getters return the
 * field for the current tag or throw ExprException quoting the value. The overloads that take a
 * ValueInterface ignore it and delegate to the plain getters. A string literal can also serve as a
 * geometry, because it is parsed as WKT.
 */
package com.vellatra.jdaf.expression;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.Timestamp;

public class Literal extends ValueSymbol {
    /**
     * Type tags; only the field for the current tag is meaningful, and the other fields keep
     * whatever earlier set calls left in them.
     */
    static final int NUM = 0;
    static final int STR = 1;
    static final int BOOL = 2;
    static final int TIME = 3;
    static final int GEO = 4;
    static final int USER = 5;
    
    protected int type = NUM; 
    protected String stringValue;
    protected double doubleValue;
    protected boolean booleanValue;
    protected Timestamp timestampValue;
    protected Geometry geometryValue;
    protected Object userdefinedValue;
    /**
     * Starts true, so a literal from the no-argument constructor counts as null.
     */
    protected boolean isNullValue = true;
    
    /**
     * Builds the NULL literal: tag STR with no string value and isNull true.
     */
    public Literal() {
        super(LITERAL);
        type = STR;
    }
    public Literal(String stringValue) {
        super(LITERAL);
        set(stringValue);
    }
    public Literal(double doubleValue) {
        super(LITERAL);
        set(doubleValue);
    }
    public Literal(boolean booleanValue) {
        super(LITERAL);
        set(booleanValue);
    }
    public Literal(Timestamp timestampValue) {
        super(LITERAL);
        set(timestampValue);
    }
    public Literal(Geometry geometryValue) {
        super(LITERAL);
        set(geometryValue);
    }
    /**
     * Java picks an overload by static type at compile time, so a String held in an Object
     * variable arrives here and is tagged USER, not STR.
     */
    public Literal(Object userdefinedValue) {
        super(LITERAL);
        set(userdefinedValue);
    }

    /**
     * Copies every field, so the tag and the null flag match the source; the timestamp, geometry
     * and user object are shared by reference, not cloned.
     */
    public Literal(Literal l) {
        super(LITERAL);
        type = l.type;
        booleanValue  = l.booleanValue;
        doubleValue = l.doubleValue;
        stringValue = l.stringValue;
        timestampValue = l.timestampValue;
        geometryValue = l.geometryValue;
        userdefinedValue = l.userdefinedValue;
        isNullValue = l.isNullValue;
    }
    
    public void set(String stringValue) {
        this.stringValue = stringValue;
        type = STR;
        isNullValue = stringValue==null;
    }
    /**
     * NaN counts as null, so a null number is stored as Double.NaN; a boolean literal is never
     * null.
     */
    public void set(double doubleValue) {
        this.doubleValue = doubleValue;
        type = NUM;
        isNullValue = Double.isNaN(doubleValue);
    }    
    public void set(boolean booleanValue) {
        this.booleanValue = booleanValue;
        type = BOOL;
        isNullValue = false;
    }    
    public void set(Timestamp timestampValue) {
        this.timestampValue = timestampValue;
        type = TIME;
        isNullValue = (timestampValue==null);
    }
    public void set(Geometry geometryValue) {
        this.geometryValue = geometryValue;
        type = GEO;
        isNullValue = (geometryValue==null);
    }    
    public void set(Object userdefinedValue) {
        this.userdefinedValue = userdefinedValue;
        type = USER;
        isNullValue = (userdefinedValue==null);
    }    

    public Symbol copy() {
        return new Literal(this);
    }
    
    public boolean isLiteral() {
        return true;
    }
    public boolean isNull(ValueInterface value) throws ExprException {
        return isNull();    
    }
    public boolean isNull() throws ExprException {
        return isNullValue;    
    }
    public boolean isNumeric(ValueInterface value) throws ExprException {
        return isNumeric();    
    }
    public boolean isNumeric() {
        return type == NUM;    
    }
    public boolean isBoolean(ValueInterface value) throws ExprException {
        return isBoolean();    
    }
    public boolean isBoolean() {
        return type == BOOL;    
    }
    public boolean isString(ValueInterface value) throws ExprException {
        return isString();    
    }
    public boolean isString() {
        return type == STR;    
    }
    public boolean isTimestamp(ValueInterface value) throws ExprException {
        return isTimestamp();    
    }
    public boolean isTimestamp() {
        return type == TIME;    
    }
    public boolean isGeometry(ValueInterface value) throws ExprException {
        return isGeometry();    
    }
    public boolean isGeometry() {
        return type == GEO;    
    }
    public boolean isUserDefined(ValueInterface value) {
        return isUserDefined();    
    }
    public boolean isUserDefined() {
        return type == USER;    
    }
    
    
    public double getDoubleValue(ValueInterface value) throws ExprException {
        return getDoubleValue();    
    }
    public double getDoubleValue() throws ExprException {
        if (isNumeric()) return doubleValue;
        // A numeric or string mismatch carries EVALUATION_ERROR; the other getters use the
        // message-only constructor.
        throw evaluationException("Numeric value expected: "+toString());    
    }
    public String getStringValue(ValueInterface value) throws ExprException {
        return getStringValue();    
    }
    public String getStringValue() throws ExprException {
        if (isString()) return stringValue;
        throw evaluationException("String value expected: "+this.toString());    
    }
    public boolean getBooleanValue(ValueInterface value) throws ExprException {
        return getBooleanValue();    
    }
    public boolean getBooleanValue() throws ExprException {
        if (isBoolean()) return booleanValue;
        else throw new ExprException("Boolean value expected: "+this.toString());    
    }
    public Timestamp getTimestampValue(ValueInterface value) throws ExprException {
        return getTimestampValue();    
    }
    public Timestamp getTimestampValue() throws ExprException {
        if (isTimestamp()) return timestampValue;
        else throw new ExprException("Timestamp value expected: "+this.toString());    
    }
    public Geometry getGeometryValue(ValueInterface value) throws ExprException {
        return getGeometryValue();        
    }
    /**
     * A GEO literal returns its geometry. A STR literal is parsed as WKT on every call, with a
     * default PrecisionModel and SRID 0, and a null string returns null. Any reader error becomes
     * an ExprException holding the text and the reader's message.
     */
    public Geometry getGeometryValue() throws ExprException {
        if (isGeometry()) return geometryValue;
        else if (isString()) {
            if (stringValue==null) return null;
            PrecisionModel pm = new PrecisionModel();
            GeometryFactory gFact = new GeometryFactory(pm,0);
            WKTReader wktReader = new WKTReader(gFact);
            try {
                return wktReader.read(stringValue);
            } catch (Exception e) {
                throw new ExprException("Error making geometry from WKT string '"+stringValue+"'.  "+e.getMessage());
            }
        } else throw new ExprException("Geometry value expected: "+this.toString());    
    }
    public Object getUserDefinedValue(ValueInterface value) throws ExprException {
        return getUserDefinedValue();    
    }
    public Object getUserDefinedValue() throws ExprException {
        if (isUserDefined()) return userdefinedValue;
        else throw new ExprException("Userdefined value expected: "+this.toString());    
    }
    public void clearValueIndex() {

    }
    /**
     * Prints the value for the current tag: a null string prints as "null", and a number such as 3
     * prints as "3.0".
     */
    public String toString() {
            switch(type) {
                case NUM: return ""+doubleValue;
                case STR: return ""+stringValue;
                case BOOL: return ""+booleanValue;
                case TIME: return ""+timestampValue;
                case GEO: return ""+geometryValue;
                case USER: return ""+userdefinedValue;
            }
        return super.toString();
    }

    protected ExprException evaluationException(String msg) {
        return new ExprException(ExprException.EVALUATION_ERROR, msg);
    }
}
