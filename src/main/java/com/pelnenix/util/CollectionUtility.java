package com.pelnenix.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CollectionUtility
{
   public static Hashtable<String,String> shallowCopyHashTable(Hashtable<String,String> table)
   {
      Hashtable<String,String> returnTable = null;
      
      if (null != table)
      {
         returnTable = new Hashtable<String,String>(table.size());
         Enumeration<?> enumeration = table.keys();
         
         // Go through each key and make a pointer to it in the return table
         while (enumeration.hasMoreElements())
         {
            Object key = enumeration.nextElement();
            
            // Entries whose key or value is not exactly a String are left out; the strings
            // themselves are shared, not duplicated.
            if (key.getClass().equals(String.class))
            {
               Object value = table.get(key);
               
               if (value.getClass().equals(String.class))
               {
                  returnTable.put((String)key,(String)value);
               }
            }
         }
      }
     
      // Null input gives null, not an empty table.
      return returnTable;
   }

   // create a hashtable with the arrays of keys and objects provided (side effect of validating the tabulation of the arrays)
   public static Hashtable<?,?> hashtableWithObjectsAndKeys(Object[] objects,Object[] keys) throws Exception
   {
      Hashtable returnTable = null;

      // Null arrays return null without throwing; only a length mismatch throws. A repeated key
      // keeps the later object.
      if (null != objects && null != keys)
      {
         if (keys.length == objects.length)
         {
            returnTable = new Hashtable<Object,Object>(keys.length);
            
            for(int i = 0;i < keys.length;i++)
            {
               Object key = keys[i];
               Object object = objects[i];
               
               returnTable.put(key,object);
            }
         }
         else
         {
            throw new Exception("Hashtable keys[] and objects[] must be the same length");
         }
      }
      
      return returnTable;
   }
   
   // create a hashtable from an array ordered as alternating objects and keys
   public static Hashtable<?,?> hashtableWithObjects(Object[] objects) throws Exception
   {
      Hashtable returnTable = null;
     
      if (null == objects)
      {
         return returnTable;
      }

      // The array alternates object then key, so its length must be even; {a, "k1", b, "k2"} maps
      // "k1" to a and "k2" to b. An empty array gives an empty table.
      if (0 == (objects.length % 2))
      {
         returnTable = new Hashtable<Object,Object>((objects.length) / 2);
         
         for (int i = 0; i < objects.length;i++)
         {
            Object object = objects[i];          // get the object;
            
            // This increment and the loop's own step move two slots per pass, so i is back on an
            // object index at the start of each pass.
            i++;                                 // loop counter skips over the object
            
            Object key = objects[i];             // get the key
            
            returnTable.put(key,object);
         }
      }
      else
      {
         throw new Exception("Hashtable must have an even number of objects.");
      }
      
      return returnTable;
   }

   // get all keys in table whose value equals theObject
   public static Vector<?> allKeysForObjectInHashtable(Hashtable<?,?> table,Object theObject)
   {
      Vector<Object> keys = null;

      // Null or empty input gives null, while a table with no matching value gives an empty
      // vector.
      if ((null != theObject) && (null != table) && (0 != table.size()))
      {
         keys = new Vector<Object>();
         Enumeration<?> e = table.keys();
         
         // Go through each key and collect the ones mapped to theObject
         while (e.hasMoreElements())
         {
            Object key = e.nextElement();
            Object obj = table.get(key);
            
            // Hashtable holds no null values, so equals is never called on null here.
            if (obj.equals(theObject))
            {
               keys.addElement(key);
            }
         }
      }
      
      return keys;
   }

   // this a way of "changing" the class of each object in the array from Object to Class
   public static void objectArrayToClassArray(Object[] arrayIn,Object[] arrayOut)
   {
      // be sure we can proceed and have corresponding indices
      if (null != arrayIn && null != arrayOut && (arrayIn.length == arrayOut.length))
      {
         if (arrayIn.length > 0)
         {
            CCLogger.log("CollectionUtility:objectArrayToClassArray object is of type " + arrayIn[0]);
         }
         
         // Elements are copied by reference; if either array is null or the lengths differ,
         // nothing is written.
         for (int i = 0;i < arrayIn.length; i++)
         {
            arrayOut[i] = arrayIn[i];
         }
      }
   }

   /**
    * The table must not be null; keys come back in natural String order.
    */
   public static String[] sortedArrayOfStringKeys(Hashtable<String,Object> table,@SuppressWarnings("unused") boolean caseSensitive)
   {
      Enumeration<String> enumeration = table.keys();
      String[] strings = new String[table.size()];
      int i = 0;
      
      // Go through each key and collect it into the array
      while(enumeration.hasMoreElements())
      {
         String key = enumeration.nextElement();
         strings[i] = key;
         i++;
      }
      
      // Sort the strings here
      Arrays.sort(strings);
      
      return strings;
   }

   /**
    * The table must not be null; a null comparator makes Arrays.sort use the keys' natural
    * ordering.
    */
   public static Object[] sortedArrayOfKeys(Hashtable<?,?> table,Comparator<Object> comparator)
   {
      Enumeration<?> enumeration = table.keys();
      Object[] objectArray = new Object[table.size()];
      int i = 0;
      
      // Go through each key and collect it into the array
      while (enumeration.hasMoreElements())
      {
         Object key = enumeration.nextElement();
         
         objectArray[i] = key;
         i++;
      }
      
      // Sort the objects here
      Arrays.sort(objectArray,comparator);
      
      return objectArray;
   }
   
   public static String componentsJoinedByString(Hashtable<?,?> table,String joinString)
   {
      String returnString = null;

      if ((null != table) && (null != joinString) && (0 != table.size()))
      {
         StringBuffer buffer = new StringBuffer();
         Enumeration<?> e = table.keys();

         // Go through each key and join them all together
         while (e.hasMoreElements())
         {
            Object key = e.nextElement();
            // Every value must be a String or this cast fails.
            String value = (String)table.get(key);
            buffer.append(key);
            buffer.append("=");
            buffer.append(value);
            // The separator goes only between entries, so {a=1, b=2} joined with "&" gives
            // "a=1&b=2" or "b=2&a=1", following the table's unordered key enumeration.
            if (e.hasMoreElements())
            {
               buffer.append(joinString);
            }
         }
         returnString = buffer.toString();
      }

      return returnString;
   }
   
   /**
    * Values are decoded in place and the same table is returned, not a copy.
    */
   public static Hashtable<String, String> hashtableWithDecodedValues(Hashtable<String, String> hashtable)
   {
      if (null != hashtable)
      {
         Enumeration<String> e = hashtable.keys();
         
         while (e.hasMoreElements())
         {
            String key = e.nextElement();
            String value = hashtable.get(key);
            
            // Only values of existing keys are replaced; no key is added or removed during the
            // enumeration.
            hashtable.put(key, Url.decode(value));
         }
      }
      
      return hashtable;
   }
   
   public static Object[] addObjectToArray(Object theObject, Object[] theArray)
   {
      Object[] newArray = null;
      
      if (null != theObject && null != theArray)
      {
         // The original array is unchanged; [a, b] plus c gives a new [a, b, c]. A null object or
         // array gives null.
         newArray = new Object[theArray.length+1];
         System.arraycopy(theArray, 0, newArray, 0, theArray.length);
         newArray[newArray.length - 1] = theObject;
      }
      
      return newArray;
   }
}
