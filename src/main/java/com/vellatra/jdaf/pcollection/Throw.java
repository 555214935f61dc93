/*
 * Static helpers that each throw an unchecked exception with a fixed message, so callers signal a
 * common failure in one statement. Argument mismatches (wrong column datatype, unknown column
 * name, non-matching RowMetadata) use IllegalArgumentException; the rest use RuntimeException.
 */
package com.vellatra.jdaf.pcollection;

public class Throw {

  /**
   * The message includes the column's name and its type as rendered by string concatenation.
   */
  public static void wrongDatatype(ColumnMetadata cm){ throw new IllegalArgumentException("Argument datatype does not match datatype for column \""+cm.getName()+"\". Column datatype is "+cm.getType());}
  public static void wrongDatatype(){throw new RuntimeException("Wrong datatype."); }
  public static void columnNameNotFound(String name){ throw new IllegalArgumentException("Columnname not found \""+name+"\".");}
  public static void rowMetadataIsNull(){ throw new RuntimeException("RowMetadata object is null"); }
  public static void rowIsNull(){ throw new RuntimeException("Row object is null"); }
  public static void rowListIsNull(){ throw new RuntimeException("RowList object is null"); }
  public static void compositeIsNull(){ throw new RuntimeException("Composite object is null"); }
  public static void wrongRowMetadata(){ throw new IllegalArgumentException("The RowMetadata object does not match."); }
  /**
   * The message names the argument's runtime class, so obj must be non-null; null makes getClass
   * throw NullPointerException.
   */
  public static void notARow(Object obj){throw new RuntimeException("Argument is not a Row object but \""+obj.getClass().getName()+"\"."); }
  public static void notARowList(Object obj){throw new RuntimeException("Argument is not a RowList object but \""+obj.getClass().getName()+"\"."); }
  public static void notAComposite(Object obj){throw new RuntimeException("Argument is not a PComposite object but \""+obj.getClass().getName()+"\"."); }
  public static void notAColumn(Object obj){throw new RuntimeException("Argument is not a Column object but \""+obj.getClass().getName()+"\"."); }
  public static void valueIsNull(){throw new RuntimeException("Value is null."); }

  
}
