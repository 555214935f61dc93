/*
 * Overwrites column values row by row with the result of a Classify evaluated against the whole
 * row. Classifications are registered in parallel vectors of column names and Classify objects. On
 * execution they are copied into arrays together with the column indexes resolved from the list's
 * metadata. That cache is rebuilt whenever a classification is added or a list with a different
 * metadata object arrives. A Row is wrapped in a one-row RowList, and the same list, changed in
 * place, is returned.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.expression.Classify;
import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.RowAdapter;
import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;

import java.util.Vector;

/**
 * Updates data using classify.
 */
public class ClassifyUpdate extends Action
{

  /**
   * colVec and classifyVec are parallel, so entry i of one belongs to entry i of the other.
   */
  protected Vector colVec = new Vector();
  protected Vector classifyVec = new Vector();
  protected int[] colIdx = null;
  protected Classify[] classify = null;
  protected RowMetadata lastMetadata = null;
  protected ExprException lastError = null;
  protected RowAdapter adapter = new RowAdapter();

  public ClassifyUpdate()
   {}

  public ClassifyUpdate(Action actionBefore)
   {
     super(actionBefore);
   }


  /**
   * Clears added Classifications
   */
  public void clear()
   {
     classifyVec.clear();
     colVec.clear();
     colIdx = null;
     classify = null;
     lastMetadata = null;
   }

  /**
   * Adds a datavalue classification for a specified column
   * @param columnName String
   * @param classify Classify
   */
  public void addClassification(String columnName, Classify classify)
  {
    colVec.add(columnName);
    classifyVec.add(classify);
    this.classify = null;
    this.colIdx = null;
  }

  /**
   * Gives the last exception that has occured during execution
   * @return ExprException
   */
  public ExprException getLastError()
   {
     return lastError;
   }

  protected PCollection doAction(Row r)
   {
     RowList l = new RowList(r.getName(),r.metadata());
     l.add(r);
     return doAction(l);
   }

  protected PCollection doAction(RowList l)
   {
     // The cache is compared by reference to the metadata object, so two equal but distinct
     // metadata instances still trigger a rebuild.
     if (colIdx == null || lastMetadata != l.metadata())
     {
       colIdx = new int[colVec.size()];
       classify = new Classify[colVec.size()];
       lastMetadata = l.metadata();
       for (int i = 0; i < colVec.size(); i++)
       {
         //cache classifications and column indexes in arrays
         classify[i] = (Classify)classifyVec.get(i);
         // A negative index, as tested below, leaves that classification unused for lists with
         // this metadata.
         colIdx[i] = lastMetadata.columnIndex((String)colVec.get(i));
       }
     }


     for (int i = 0; i < l.size(); i++)
     {
       Row r = l.row(i);
       for (int h = 0; h < colIdx.length; h++)
       {
         if (colIdx[h] >= 0)
         {
           Column col = r.column(colIdx[h]);
           Classify cla = classify[h];
           // One adapter is reused for every row, so it is pointed at the current row before each
           // evaluation.
           adapter.setRow(r);
           try
           {
             String s = cla.getClassification(adapter);
             if (s != null) //null means no classification, the column is left unchanged
             {
              // An alphanumeric column takes the string as is, while numeric and boolean columns
              // parse it, e.g. "3.5" becomes 3.5 and "true" becomes true.
              if (col.isAlfanumeric())
                col.set(s);

               if (col.isNumeric())
                 col.set(Double.parseDouble(s));
               else
                 if (col.isBoolean())
                   col.set(Boolean.parseBoolean(s));
            }
          } catch (ExprException except)
            {
              // The error is only recorded, and the remaining columns and rows are still
              // processed; lastError is not reset by clear() or by a later run.
              lastError = except;
            }
          }
        }
      }
    return l;
   }
}
