/*
 * Carries user-owned rows across a replacement of the app's database. It compares the manifest's
 * app version with the appVersion setting, serializes the rows of the user data tables to JSON
 * strings in a temp file, and later deserializes and saves them again. saveUserData writes the
 * file that restoreUserData reads and then deletes, so saving must come before restoring.
 * setDatabaseVersionEqualToManifestVersion records the manifest version for later comparisons. One
 * lazily created instance holds the temp file path.
 */
package com.pelnenix.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.SyncObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MigrationManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private volatile static MigrationManager _instance = null;
    public static final String APP_SETTINGS_KEY = "app_settings";
    /**
     * Not final, but the path is built from it only when the instance is constructed.
     */
    public static String USER_DATA_FILENAME  = "userDataRestore.tmp";
    /**
     * Tables saved when the userDataTables setting is absent.
     */
    public static final String[] USER_DATA_TABLES_DEFAULT_LIST = new String[] {"favorites","contacts","ratings","notes", APP_SETTINGS_KEY, "users"};

    private String _userDataFile;

    private MigrationManager() {
        String tempFolder = FileManager.getTempAbsolutePath();
        // The file name is appended directly, with no separator added between it and the temp
        // path.
        _userDataFile = tempFolder + USER_DATA_FILENAME;
    }

    public static MigrationManager getInstance() {
        if (_instance == null) {
            _instance = new MigrationManager();
        }
        return _instance;
    }

    public String userDataFile() {
        return _userDataFile;
    }

    /**
     * Reads a comma-separated table list from the userDataTables setting and adds app_settings
     * when it is missing; for example "favorites,notes" becomes {"favorites", "notes",
     * "app_settings"}. If the setting is absent, or building the array fails, the default list is
     * returned.
     */
    public String[] userDataTables() {
        String userDataTables = AppSetting.settingValueForName("userDataTables");
        String[] dataTables = null;

        if(userDataTables != null) {
            try {
                // contains is a substring test, so any table name that includes app_settings
                // counts as present.
                if(!userDataTables.contains(APP_SETTINGS_KEY)) {
                    userDataTables = userDataTables + "," + APP_SETTINGS_KEY;
                }
                
                Object[] seperatedString = StringUtility.componentsSeparatedByString(userDataTables, ",").toArray();
                if(seperatedString != null) {
                    // Copies the Object array into a String array of the same length.
                    dataTables = Arrays.asList(seperatedString).toArray(new String[seperatedString.length]);
                }
            }
            catch(ClassCastException e) {
                CCLogger.error("MigrationManager:Failed to cast user data tables into an array.");
            }
        }

        if(dataTables == null) {
            dataTables = USER_DATA_TABLES_DEFAULT_LIST;
        }

        CCLogger.log("MigrationManager:userDataTables = " + dataTables);

        return dataTables;
    }

    /**
     * Returns null if the version can't be found in the manifest.
     */
    public String getVersionFromManifest() {
        String toReturn = null;
        try {
            String pkg = ApplicationDelegate.getContext().getPackageName();
            // Flag 0 asks only for the basic package info, which already carries versionName.
            PackageInfo info = ApplicationDelegate.getContext().getPackageManager().getPackageInfo(pkg, 0);
            toReturn = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CCLogger.warn("Can't find app version in manifest!");
        }

        return toReturn;
    }

    public String getVersionFromDatabase() {
        String toReturn = AppSetting.settingValueForName("appVersion");
        return toReturn;
    }

    /**
     * After this, the next databaseRecopyNeeded compares the manifest version with itself.
     */
    public void setDatabaseVersionEqualToManifestVersion() {
        AppSetting.saveSettingValueForName(getVersionFromManifest(), "appVersion");
    }

    /**
     * The database needs recopying when its version is missing or older than the manifest version.
     */
    public boolean databaseRecopyNeeded() {
       // Starts as true, so a missing database version always requests a recopy.
       boolean recopyNeeded = true;

       String manifestVersion = this.getVersionFromManifest();
       String databaseVersion = this.getVersionFromDatabase();

       if ( databaseVersion != null ) {
           // A negative result means the database version orders before the manifest version;
           // equal or later versions need no recopy.
           int result = NaturalOrderComparator.NUMERICAL_ORDER.compare(databaseVersion, manifestVersion);

           if ( result<0 )
               recopyNeeded = true;
           else 
               recopyNeeded = false;  	
       }
       return recopyNeeded;
    }

    /**
     * Throws when the user data can't be written, so that the database is not replaced.
     */
    @SuppressWarnings("rawtypes")
    public void saveUserData() throws IOException {

        CCLogger.log("MigrationManager.saveUserData");

        // Rows are gathered table by table into JSON strings; a table with no model class or no
        // rows adds nothing.
        String[] userDataTables = userDataTables();
        ArrayList<String> userDataToSave = new ArrayList<String>();

        for ( String tableName : userDataTables) {

            CCLogger.log("saving " + tableName);

            //get the class for the table
            Class<? extends SyncObject> classToSave = EntityMetadata.modelClassForTableName(tableName);

            CCLogger.log("classToSave " + classToSave);

            if(classToSave != null) {

                //retrieve all of the instances of that class
                List<? extends SyncObject> classResults = SyncObject.allObjectsOfClass(classToSave);

                CCLogger.log("classResults " + classResults);

                if(classResults != null) {
                    // Holding the instance lock keeps this loop from interleaving with
                    // restoreUserData's saves.
                    synchronized(this) {
                        for (SyncObject itemToSave : classResults) {
                            // Only AppSetting rows marked as user settings are kept. If the flag
                            // can't be read, the row counts as not a user setting and is skipped.
                            if (itemToSave instanceof AppSetting) {
                                boolean isUserSetting = false;
                                try {
                                    isUserSetting = ((AppSetting)itemToSave).getIsUserSetting();
                                }
                                catch (Exception e) {
                                    CCLogger.error("SaveUserData failed on an AppSetting. " + itemToSave + " with message " + e.getMessage());
                                }
                                if (isUserSetting == false) {
                                    continue;
                                }
                            }

                            String jsonValue = null;
                            try {
                                CCLogger.log("Trying to serialize: " + itemToSave);
                                jsonValue = ObjectJSONSerializer.serializeJSONObject(itemToSave);
                                // The upsync form leaves out the row's oid, event and stamps, which
                                // the restored row needs to stay the same row (its pk is the new
                                // database's).
                                JSONObject json = new JSONObject(jsonValue);
                                // The first top-level key is taken as the object that holds the
                                // row's fields, and the excluded values are written back into that
                                // object.
                                JSONObject fields = json.getJSONObject(json.keys().next());
                                for (String excluded : SyncObject.jsonFieldsToExcludeOnUpsync()) {
                                    if (!"pk".equals(excluded)) {
                                        fields.putOpt(excluded, itemToSave.get(excluded));
                                    }
                                }
                                jsonValue = json.toString();
                                userDataToSave.add(jsonValue);
                                CCLogger.log("Saving off value for restore: " + jsonValue);
                            } catch (JSONException e) {
                                CCLogger.warn("Error serializing jsonValue: " + jsonValue);
                            }
                        }
                    }
                }
            }
        }

        // The old file is removed first, so a save that finds no rows writes nothing new, and
        // restoreUserData then finds no file unless the delete failed.
        if(FileCacheHelper.fileExistsAtPath(userDataFile())) {
            File file = new File(userDataFile());
            boolean deleted = file.delete();
            if(!deleted) {
                CCLogger.error("MigrationManager: failed to delete user data file");
            }
        }

        if(userDataToSave != null && userDataToSave.size() > 0) {
            // An IOException from writing propagates out of saveUserData to its caller.
            writeUserDataToFile(userDataToSave);
        }
    }

    /**
     * Reads the strings that saveUserData wrote, turns each back into a SyncObject and saves it; a
     * failure is logged per row and the loop goes on.
     */
    public void restoreUserData() {
        CCLogger.log("MigrationManager.restoreUserData");

        if(FileCacheHelper.fileExistsAtPath(userDataFile())) {
            ArrayList<String> userDataToRestore = readUserDataFromFile();

            CCLogger.log("userDataToRestore: " + userDataToRestore);

            // A null list means the file couldn't be read, and the file is then left in place.
            if(userDataToRestore != null) {
                for(String jsonValueString : userDataToRestore) {
                    CCLogger.log("trying to restore " + jsonValueString);
                    try {
                        JSONObject jsonValue = new JSONObject(jsonValueString);
                        SyncObject userDataObject = (SyncObject)ObjectJSONSerializer.deserializeJSONObject(jsonValue);

                        CCLogger.log("obtained object: " + userDataObject);

                        if(userDataObject != null) {
                            synchronized(this) {
                                userDataObject.save();
                            }
                            CCLogger.log("Restored " + jsonValueString);
                        }
                        else {
                            CCLogger.warn("restoreUserData: Couldn't save object from " + jsonValueString);
                        }
                    } catch (JSONException e) {
                        CCLogger.warn("restoreUserData: Couldn't create JSON from " + jsonValueString);
                    } catch (InstantiationException e) {
                        CCLogger.warn("restoreUserData: Couldn't create JSON from " + jsonValueString);
                    } catch (IllegalAccessException e) {
                        CCLogger.warn("restoreUserData: Couldn't create JSON from " + jsonValueString);
                    }
                    catch (Exception e) {
                        CCLogger.warn("restoreUserData: Couldn't save object from " + jsonValueString);
                    }
                }
                // The file is deleted once every row has been tried, so rows that failed to
                // restore are not tried again on a later call.
                File file = new File(userDataFile());
                boolean deleted = file.delete();
                if(!deleted) {
                    CCLogger.error("MigrationManager:failed to delete file " + file.toString());
                }	
            }
        }
    }

    /**
     * Creates the temp folder and file when they are missing, then writes the whole list as one
     * Java-serialized object, replacing any earlier content. An IOException is printed and
     * rethrown.
     */
    protected void writeUserDataToFile(ArrayList<String> userData) throws IOException {
        FileOutputStream fileOut = null;
        ObjectOutputStream objectOut = null;

        try {
            String fullFileName = userDataFile();   

            // ensure the folder exists
            String directoryName = FileManager.getTempAbsolutePath();
            File theDir = new File(directoryName);
            boolean dirExists = theDir.exists();
            if (dirExists == false){
                boolean outcome = theDir.mkdirs();
                if (!outcome) {
                    CCLogger.error("MigrationManager:writeUserDataToFile failed to make dir " + theDir.getAbsolutePath());
                }
            }
            File theFile = new File(fullFileName);

            if (!theFile.exists()){
                boolean outcome = theFile.createNewFile();
                if (!outcome) {
                    CCLogger.error("MigrationManager failed to create temp file");
                }
            }

            fileOut = new FileOutputStream(theFile);      
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(userData);

            System.out.println("Data write");

            // Closing here flushes the object stream before the method returns. The finally block
            // closes again and ignores any error, including a null stream when opening failed.
            objectOut.close();
            fileOut.close();

        } catch(IOException ioe) {
            System.err.println("error writing to file");
            throw ioe;
        }
        finally {
            try {
                objectOut.close();
            }
            catch(Exception e) {
                //nothing to do
            }
            try {
                fileOut.close();
            }
            catch(Exception e) {
                //nothing to do
            }
        }
    }

    /**
     * Reads back the single list written by writeUserDataToFile. It returns null when the file
     * can't be opened or read, or when it holds a class that can't be loaded.
     */
    protected ArrayList<String> readUserDataFromFile() {
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;

        ArrayList<String> toReturn = null;

        try {
            fileIn = new FileInputStream(userDataFile());
            objectIn = new ObjectInputStream(fileIn);

            toReturn = readObject(objectIn);
            objectIn.close();
            fileIn.close();
        } catch(IOException ioe) {
            System.out.println("IOException");
        } catch(ClassNotFoundException c) {
            System.out.println("ClassNotFoundException");
        }
        finally {
            // Closing again in finally covers the error paths; errors here, including null streams
            // from a failed open, are ignored.
            try {
                objectIn.close();
            }
            catch(Exception e) {
                //nothing to do
            }
            try {
                fileIn.close();
            }
            catch(Exception e) {
                //nothing to do
            }
        }

        return toReturn;
    }

    /**
     * The cast is unchecked; the type comes from what the caller assigns the result to.
     */
    protected static <T> T readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        return (T) in.readObject();
    }
}
