/*
 * Models a list template row: a list name and numeric level identify it, and it carries a script
 * template plus comma-separated bind variables, all stored as SyncObject columns. Templates
 * sharing a name form a chain by level; nextListTemplate finds the one at level plus one through
 * findByListName, and hasMoreLevels turns that lookup into a cached yes or no. bindVariableArray
 * splits the stored variable text into separate names.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.util.StringUtility;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The model class for list templates
 *
 */
@DatabaseTable(tableName = ListTemplate.TABLE_NAME)
public class ListTemplate extends SyncObject implements IDisplayable
{
    // ================================================================
    // CONSTANTS
    // ================================================================

    public static final String TABLE_NAME = "list_templates";

    public static final String COL_LIST_NAME = "list_name";
    public static final String COL_LIST_LEVEL = "list_level";
    public static final String COL_JAVASCRIPT_TEMPLATE = "javascript_template";
    public static final String COL_BIND_VARIABLES = "bind_variables"; /* comma-delimited */

    /**
     * Cache for hasMoreLevels: null until first asked, then 1 or 0; it is never reset, so a
     * template added later at the next level is not noticed by this object.
     */
    private Integer _hasMoreLevels;
    /**
     * Cache for nextListTemplate; only a found template is stored, so a missing next level is
     * looked up again on each call.
     */
    private ListTemplate _nextListTemplate;


    // ================================================================
    // CONSTRUCTORS
    // ================================================================

    public ListTemplate()
    {
    }

    public ListTemplate(ContentValues contentValues)
    {
        super();
        this.initialize(contentValues);
    }

    // ================================================================
    // DATABASE STUFF
    // ================================================================

    //region Initialization Code
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();

        toReturn.put(COL_LIST_NAME, String.class);
        // Registered as Integer, while getListLevel reads it back as a String through getAsString.
        toReturn.put(COL_LIST_LEVEL, Integer.class);
        toReturn.put(COL_JAVASCRIPT_TEMPLATE, String.class);
        toReturn.put(COL_BIND_VARIABLES, String.class);
        return toReturn;
    }

    public Set<String> propertyNames()
    {
        return this.propertyNamesAndTypes().keySet();
    }

    public Class<? extends Object> propertyType(String columnName)
    {
        return this.propertyNamesAndTypes().get(columnName);
    }
    //endregion

    // ================================================================
    // SIMPLE ATTRIBUTE ACCESSORS
    // ================================================================

    public String getListName()
    {
        return this.getAsString(COL_LIST_NAME);
    }
    public void setListName(String val)
    {
        this.put(COL_LIST_NAME, val);
    }

    /**
     * Returns the level as text, the form findByListName and nextListTemplate work with.
     */
    public String getListLevel()
    {
        return this.getAsString(COL_LIST_LEVEL);
    }
    public void setListLevel(Integer val)
    {
        this.put(COL_LIST_LEVEL, val);
    }

    public String getJavascriptTemplate()
    {
        return this.getAsString(COL_JAVASCRIPT_TEMPLATE);
    }
    public void setJavascriptTemplate(String val)
    {
         this.put(COL_JAVASCRIPT_TEMPLATE, val);
    }

    public String getBindVariables()
    {
        return this.getAsString(COL_BIND_VARIABLES);
    }
    public void setBindVariables(String val)
    {
         this.put(COL_BIND_VARIABLES, val);
    }

    // ================================================================
    // OVERRIDDEN FUNCTIONS
    // ================================================================

    public String displayName()
    {
        // Joins name and level with a space, for example name sessions at level 2 gives sessions
        // 2.
        return this.getListName() + " " + this.getListLevel();
    }

    // ================================================================
    // MISC
    // ================================================================

    public String toString()
    {
        StringBuffer returnString = new StringBuffer();

        returnString.append(" listName=" + this.getListName());
        returnString.append(" listLevel=" + this.getListLevel());
        returnString.append(" javascriptTemplate=" + this.getJavascriptTemplate());
        returnString.append(" bindVariables=" + getBindVariables());

        return returnString.toString();
    }

    public static ListTemplate findByListName(String listName, String listLevel)
    {
        ListTemplate listTemplate = null;

        // Both arguments must be non-empty; otherwise no query runs and null is returned.
        if (StringUtility.isNullOrEmpty(listName) == false && StringUtility.isNullOrEmpty(listLevel) == false)
        {
            // The name is matched with LIKE, so % or _ in listName act as wildcards, while the
            // level must match exactly; only the first matching row is returned.
            listTemplate = findFirstByCriteria(ListTemplate.class,
                                            COL_LIST_NAME + " LIKE ? AND " + COL_LIST_LEVEL + " = ?",
                                            new String[] { listName, listLevel } );
        }
        return listTemplate;
    }

    public boolean hasMoreLevels()
    {
        // Computed once: after the first call the stored 1 or 0 answers directly, even if
        // nextListTemplate would now find something different.
        if (_hasMoreLevels == null)
        {
            ListTemplate nextListTemplate = nextListTemplate();

            if (nextListTemplate != null)
            {
                _hasMoreLevels = new Integer(1);
            }
            else
            {
                _hasMoreLevels = new Integer(0);
            }
        }
        return (_hasMoreLevels.intValue() == 1);
    }

    public ListTemplate nextListTemplate()
    {
        if (_nextListTemplate == null)
        {
            String currentListName = this.getListName();
            String currentListLevel = this.getListLevel();

            // Without a name or a level there is nothing to look up, so null is returned and
            // nothing is cached.
            if (currentListLevel == null || currentListName == null)
            {
                return null;
            }

            // The level text must parse as an integer; level 2 leads to a lookup of level 3, and a
            // non-numeric level throws NumberFormatException.
            Integer nextListLevel = Integer.parseInt(currentListLevel) + 1;

            ListTemplate nextListTemplate = findByListName(currentListName, nextListLevel.toString());
            if (nextListTemplate != null)
            {
                _nextListTemplate = nextListTemplate;
            }
        }

        return _nextListTemplate;
    }

    public String[] bindVariableArray()
    {
        String[] toReturn = null;
        String bindVariablesString = this.getBindVariables();
        
        if (StringUtility.isNullOrEmpty(bindVariablesString) == false)
        {
            // Splits on commas with any spaces around them: a , b,c gives a, b and c; spaces
            // before the first item stay, and trailing empty entries such as from a,b, are
            // dropped.
            toReturn = bindVariablesString.split(" *, *");
        }
        // Null when the stored value is null or empty.
        return toReturn;
    }

}
