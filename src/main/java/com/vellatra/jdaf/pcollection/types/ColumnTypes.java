package com.vellatra.jdaf.pcollection.types;

import java.io.Serializable;

/**
 * Holds all COLUMN_TYPES and expose singleton to the allowed
 * ColumntTypes.<br>
 * It also sets up the mapping between JDBC Types. 
 */
public class ColumnTypes implements Serializable {
	/**
	 * Created lazily by getInstance; there is no synchronization, so two threads calling it first
	 * at the same time can each build an instance.
	 */
	private static ColumnTypes instance=null;

	
	/**
	 * Size of the Types table; every index constant below must stay under this value.
	 */
	public static final int MaxTypes	=	11;
	public static final int NULL		=	  0;
	public static final int BOOLEAN		=	  1;
	public static final int DOUBLE		=	  2;
	public static final int INT			=	  3;
	public static final int LONG		=	  4;
	public static final int STRING		=	  5;
	public static final int TIMESTAMP	=	  6;
	public static final int PBLOB		=     7;
	public static final int PCLOB		=     8;
	public static final int GEOMETRY	=     9;
	public static final int DUMMY		=	 10;

	

	public ColumnType Null =null;             
	public ColumnType Boolean=null;         
	public ColumnType Double=null;           
	public ColumnType Int   =null;          
	public ColumnType Long  =null;      
	public ColumnType String=null;
	public ColumnType Timestamp=null; 
	public ColumnType PBlob = null;
	public ColumnType PClob = null;
	public ColumnType Geometry = null;
	public ColumnType Dummy =null;

	/**
	 * Static and shared, filled by the constructor using each type's own getIndex(), so that index
	 * must match the constants above.
	 */
	private static ColumnType [] Types = new ColumnType[MaxTypes];
	private NullObject nullObject = new NullObject();

	private ColumnTypes(){
		Null    = ColumnTypeNull.getInstance();
		Types[Null.getIndex()]=Null;
		Boolean = ColumnTypeBoolean.getInstance();
		Types[Boolean.getIndex()]=Boolean;
		Double  = ColumnTypeDouble.getInstance();
		Types[Double.getIndex()]=Double;  
		Int     = ColumnTypeInt.getInstance();
		Types[Int.getIndex()]=Int;
		Long    = ColumnTypeLong.getInstance();
		Types[Long.getIndex()]=Long;
		String  = ColumnTypeString.getInstance();
		Types[String.getIndex()]=String;
		Timestamp  = ColumnTypeTimestamp.getInstance();
		Types[Timestamp.getIndex()]=Timestamp;
		PBlob = ColumnTypePBlob.getInstance();
		Types[PBlob.getIndex()]=PBlob;
		PClob = ColumnTypePClob.getInstance();
		Types[PClob.getIndex()]=PClob;
		Geometry = ColumnTypeGeometry.getInstance();
		Types[Geometry.getIndex()]=Geometry;
		Dummy = ColumnTypeDummy.getInstance();
		Types[Dummy.getIndex()]=Dummy;

	}

	public static ColumnTypes getInstance() {
		if (instance == null) {
			instance = new ColumnTypes();
		}
		return instance;
	}

	/**
	 * Precondition: 0 <= index < MaxTypes, otherwise ArrayIndexOutOfBoundsException.
	 */
	public ColumnType Type(int index) {
		return Types[index];
	}

	/**
	 * Ordered to match the index constants, so typeName[STRING] is "STRING".
	 */
	private static final String [] typeName ={
		"NULL",
		"BOOLEAN",
		"DOUBLE",
		"INT",
		"LONG",
		"STRING",
		"TIMESTAMP",
		"PBLOB",
		"PCLOB",
		"GEOMETRY",
		"DUMMY"
	};

	public static String getTypeName(int index) {
		return typeName[index];
	}

	/**
	 * Case-insensitive reverse of getTypeName. An unknown or null name gives -1.
	 */
	public static int getTypeIdx(String name) {
		for (int i=0; i<typeName.length;i++)
			if (typeName[i].equalsIgnoreCase(name)) return i;

		return -1;
		
		
	}
	

	/**
	 * Maps the Column Type from a JDBC ResultSet.
	 * Unknown JDBC types map to the Null column type.
	 */
	public ColumnType mapJType(int jtype, int precision, int scale, String typeName) {
		switch (jtype) {
		case -15:	// NCHAR
		case -9:	// NVARCHAR
		case -1:	// LONGVARCHAR
		case 1	:	// CHAR
		case 12	:	// VARCHAR
		case 2005 :	// CLOB
		case 2011:	// NCLOB
			return String;

		case -7	:	// BIT
			return Boolean;

		case -6	:	// TINYINT
		case 4:		// INTEGER
		case 5	:	// SMALLINT
			return Int;

		case -5:	// BIGINT
			return Long;

		case -3:	// VARBINARY
			// typeName is dereferenced here, so a null typeName throws for VARBINARY, OTHER and
			// STRUCT.
			if (typeName.equalsIgnoreCase("geometry")) {
				return Geometry;
			}
			break;

		case 2:		// NUMERIC
		case 3:		// DECIMAL
			// Whole-number decimals choose the narrowest integer type. Precision 9 or less gives Int,
			// 10 to 19 give Long, and 20 or more fall back to Double. Any nonzero scale gives Double.
			if (scale == 0){
				if (precision >= 20){
					return Double;
				} else if (precision > 9) {
					return Long;
				} else {
					return Int;
				}
			} else {
				return Double;
			}

		case 6	:	// FLOAT
		case 7	:	// REAL
		case 8	:	// DOUBLE
			return Double;

		case 91 :	// DATE
		case 92 :	// TIME
		case 93 :	// TIMESTAMP
			return Timestamp ;

		case 1111 :	// OTHER
			if (typeName.equalsIgnoreCase("geometry")) {
				return Geometry;
			}
			break;

		case 2002 :	// STRUCT
			// Case-sensitive match, unlike the geometry checks above.
			if (typeName.equals("MDSYS.SDO_GEOMETRY")) {
				return Geometry;
			}
			break;

		case 2004 :	// BLOB
			return PBlob;

		default:
			break;
		}
		return Null;
	}

	public Object getNull() {
		return nullObject;
	}
	
	/**
	 * Inner class, so every instance is tied to a ColumnTypes instance. equals treats all
	 * NullObject instances as equal, but hashCode is not overridden.
	 */
	public class NullObject implements Serializable {
		public boolean equals(Object other) {
				if (other instanceof NullObject) {
					return true;
				} else {
					return false;
				}
			}
		public String toString() {
			return "Indicated null";
		}
	}
}
