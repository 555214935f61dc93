package com.vellatra.jdaf.rowstorage.server.helper;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.rowstorage.server.PConnection;

import java.sql.Connection;
import java.sql.Types;
import java.util.Vector;

import oracle.jdbc.OracleDatabaseMetaData;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.driver.OracleConnection;

/**
 * Implementation of Oracle driver.
 */
public class OracleHelper implements DatabaseHelperInterface {
	
	/**
	 * Driver class named as a string, although this class also imports Oracle driver types
	 * directly.
	 */
	private final static String DRIVERCLASS = "oracle.jdbc.driver.OracleDriver";
	/**
	 * Thin driver URL; host, port and SID or service follow the at sign.
	 */
	private final static String CONNECTPREFIX = "jdbc:oracle:thin:@"; 

	/**
	 * Build the ColumnMetadata array for a table.
	 * Types reported as OTHER are mapped where possible,
	 * eg. the Oracle SDO_GEOMETRY is mapped to STRUCT.
	 * 
	 * @param pcon A PConnection object connected to the database.
	 * @param schemaName The schema in which the table resides.
	 * @param tableName The name of the table we want Metadata from in the database.
	 * @return A ColumnMetadata[] array for this table.
	 */
	public ColumnMetadata[] getColumnMetadata(PConnection pcon, String schemaName, String tableName) throws Exception {

		try	{
			// Throws ClassCastException, wrapped below, when the connection is not an Oracle
			// connection.
			OracleDatabaseMetaData dbmd = (OracleDatabaseMetaData)((OracleConnection)pcon.getConnection()).getMetaData();
			// Names are upper-cased because Oracle stores unquoted identifiers in upper case; a
			// mixed-case quoted name will not match. Null schemaName or tableName throws here.
			OracleResultSet rset = (OracleResultSet) dbmd.getColumns("", schemaName.toUpperCase(), tableName.toUpperCase(), null);
			
			/* Results from dbmd.getColumns()
			1 TABLE_CAT String => table catalog (may be null)
			2 TABLE_SCHEM String => table schema (may be null)
			3 TABLE_NAME String => table name
			4 COLUMN_NAME String => column name
			5 DATA_TYPE short => SQL type from java.sql.Types
			6 TYPE_NAME String => Data source dependent type name
			7 COLUMN_SIZE int => column size. For char or date types this is the maximum number of characters; for numeric types this is precision.
			8 BUFFER_LENGTH not used.
			9 DECIMAL_DIGITS int => the number of fractional digits
			10 NUM_PREC_RADIX int => Radix (typically either 10 or 2)
			11 NULLABLE int => is NULL allowed?
				columnNoNulls - might not allow NULL values
				columnNullable - definitely allows NULL values
				columnNullableUnknown - nullability unknown
			12 REMARKS String => comment describing column (may be null)
			13 COLUMN_DEF String => default value (may be null)
			14 SQL_DATA_TYPE int => unused
			15 SQL_DATETIME_SUB int => unused
			16 CHAR_OCTET_LENGTH int => for char types the maximum number of bytes in the column
			17 ORDINAL_POSITION int => index of column in table (starting at 1)
			18 IS_NULLABLE String => "YES" means column is nullable; "NO" means column is not nullable
			19 SCOPE_CATALOG String => catalog of table that is the scope of a reference attribute (null if DATA_TYPE isn't REF)
			20 SCOPE_SCHEMA String => schema of table that is the scope of a reference attribute (null if the DATA_TYPE isn't REF)
			21 SCOPE_TABLE String => table name that this the scope of a reference attribure (null if the DATA_TYPE isn't REF)
			22 SOURCE_DATA_TYPE short => source type of a distinct type or user-generated Ref type, SQL type from java.sql.Types (null if DATA_TYPE isn't DISTINCT or user-generated REF)
			*/

			Vector vec = new Vector();

			// One row per column; a missing table gives no rows and so an empty array, not an
			// error.
			while (rset.next()) {
				String name = rset.getString("COLUMN_NAME");
				int jtype = rset.getInt("DATA_TYPE");
				int size = rset.getInt("COLUMN_SIZE");
				int scale = rset.getInt("DECIMAL_DIGITS");
				// Throws NullPointerException if the driver returns null for IS_NULLABLE.
				boolean nullable = rset.getString("IS_NULLABLE").equalsIgnoreCase("YES");
				String typeName = rset.getString("TYPE_NAME");

				// Oracle reports some types as OTHER; the known names are remapped so callers see
				// standard java.sql.Types codes.
				if (jtype == Types.OTHER) {
					if (typeName.equalsIgnoreCase("SDO_GEOMETRY")) {
						jtype = Types.STRUCT;
						// Qualified with the owning schema so the type name can be resolved as a
						// struct type, e.g. "MDSYS.SDO_GEOMETRY".
						typeName = "MDSYS." + typeName;
					}
					else if (typeName.equalsIgnoreCase("BLOB"))
						jtype = Types.BLOB;
					else if (typeName.equalsIgnoreCase("CLOB"))
						jtype = Types.CLOB;
				}

				vec.add(new ColumnMetadata(name, jtype, typeName, size, scale, nullable));
			}

			// Copies the rows into a typed array in the order returned by getColumns.
			ColumnMetadata[] cm = new ColumnMetadata[vec.size()];
			for (int i = 0; i < vec.size(); i++) {
				cm[i] = (ColumnMetadata) vec.get(i);
			}
			return cm;
		}
		catch (Exception e)
		{
			// Any failure, including a cast or null error, is rethrown with the table name and the
			// original exception as cause.
			throw new Exception("Error metadata from '" + tableName + "'", e);
		}
	}
	
	public String getDefaultDriverClass() {
		return DRIVERCLASS;
	}
	
	public String getDefaultConnectPrefix() {
		return CONNECTPREFIX;
	}
	
	/**
	 * Prepares the connection for use.
	 * No initialization for Oracle.
	 */
	public void prepareConnection(Connection con) throws Exception { }	
}
