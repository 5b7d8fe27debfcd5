package com.pelnenix.swc2012.client.helper;

import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.model.SyncObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

/**
 * This class handles the exporting of a model table to a CSV file.
 *
 */
public class TableExporter {

    public TableExporter () { };

    // CSV Exports

    /**
     * Obtain a path of where the csv export will be produced for a table named
     * by the modelClass
     */
    static public String csvExportPath (Class<? extends SyncObject> modelClass) {
        // A null class gives a null path.
        String toReturn = null;
        if (modelClass == null) {

        } else {
            String tableName = EntityMetadata.tableNameForClass(modelClass);
            toReturn = csvExportPath(tableName);
        }
        return toReturn;
    }

    static public String csvExportPath (String tableName) {
        String toReturn = null;
        if (tableName == null) {

        } else {
            String basePath = FileManager.getTempAbsolutePath();
            // The table name is appended directly to the base path with no separator added. For
            // example, base "/x/tmp/" and table "speakers" give "/x/tmp/speakers.csv".
            toReturn = basePath + tableName + ".csv";
        }
        return toReturn;
    }

    /**
     * Produces a comma separated value file of the table named tableName, the
     * file is stored to the return path String that is produced.
     */
    static public String csvExport (String tableName) {
        String toReturn = null;
        Class<SyncObject> modelClass = null;
        
        try {
            // A lookup that throws is treated like an unknown table, and null is returned.
            modelClass = (Class<SyncObject>) EntityMetadata.modelClassForTableName(tableName);
        } catch (Exception e) { }
        
        if (modelClass == null) {
            
        } else {
            toReturn = csvExport(modelClass);
        }
        return toReturn;
    }

    /**
     * Produces a comma separated value file of the table of the model class, the
     * file is stored to the return path String that is produced.
     */
    static public String csvExport (Class<SyncObject> modelClass) {
        // The path is returned whenever the class resolves, even if no file was written because
        // the object list was null or empty or the file could not be opened.
        String toReturn = csvExportPath(modelClass);
        if (toReturn == null) {
            // pass 
        } else {
            List<SyncObject> modelObjects = SyncObject.allObjectsOfClass(modelClass);
            if (modelObjects == null) {

            } else {
                
                Set<String> colNames = null;
                PrintWriter outputWriter = null;
                try {
                    for (SyncObject nextObject : modelObjects) {
                        
                        // Columns are fixed from the first object, and every later row uses the
                        // same set so columns stay aligned. The file is opened lazily, so an empty
                        // table creates no file.
                        if (colNames == null) {
                            colNames = nextObject.propertyNames();
                            // FileWriter replaces any earlier export at this path.
                            outputWriter = new PrintWriter(new FileWriter(toReturn));
                            // Set up the header row
                            String header = csvHeader(nextObject, colNames);
                            if (header != null) {
                                outputWriter.println(header);
                            }
                        }
                        
                        // Each row is written out from the properties of the object.
                        String row = csvRow(nextObject, colNames);
                        if (row != null) {
                            outputWriter.println(row);
                        }
                    }
                    
                } catch (IOException e) { 
                    
                } finally {
                    // we want to close the stream so that the data is flushed completely.
                    if (outputWriter != null) { 
                        try { 
                            // PrintWriter does not throw on write errors, so the IOException
                            // caught above can only come from opening the file.
                            outputWriter.flush(); 
                        } catch (Exception e) { }
                    }
                    
                    // Make sure to close it after we are done
                    if (outputWriter != null) { 
                        try { 
                            outputWriter.close();
                        } catch (Exception e) { }
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Produces the comma separated header for columns that are in the set specified.
     */
    static public String csvHeader (SyncObject objectToRepresent, Set<String> colNames) {
        String                   toReturn;
        if (colNames == null || objectToRepresent == null) {
            toReturn = null;
        } else {
            StringBuffer             toReturn2 = new StringBuffer();
            boolean                  isFirst   = true;
            
            // Header and rows iterate the same Set instance, so the column order matches as long
            // as the set is not changed between calls.
            for (String nextCol : colNames) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    toReturn2.append(",");
                }
                String eachCol = csvQuotedValue(nextCol);
                toReturn2.append(eachCol);
            }
            toReturn = toReturn2.toString();
        }
        return toReturn;
    }
    
    /**
     * Create a row from the values of the object for the given columns
     */
    static public String csvRow (SyncObject objectToRepresent, Set<String> colNames) {
        String                   toReturn;
        if (colNames == null || objectToRepresent == null) {
            toReturn = null;
        } else {
            StringBuffer             toReturn2 = new StringBuffer();
            boolean                  isFirst   = true;
            
            for (String nextCol : colNames) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    toReturn2.append(",");
                }
                
                // A property with no value becomes an empty quoted field.
                Object rowVal = objectToRepresent.get(nextCol);
                String eachCol = csvQuotedValue(rowVal);
                toReturn2.append(eachCol);
            }
            toReturn = toReturn2.toString();
        }
        return toReturn;
    }

    /**
     * Encloses a column value in quotes, doubling any quotes it contains
     */
    static public String csvQuotedValue (Object theObject) {
        String toReturn;
        if (theObject == null) {
            toReturn = "\"\"";
        } else {
            String theValue = theObject.toString();
            // Each value is always quoted and inner quotes are doubled. For example, say "hi"
            // becomes "say ""hi""". Null and the empty string both give "".
            toReturn = "\"" + theValue.replaceAll("\"", "\"\"") + "\"";
        }
        return toReturn;
    }
    
}
