package com.pelnenix.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Ordered map.
 * Maps String keys to corresponding String values.
 * Maintains order of the keys.
 * Iterate keys with keyIterator() or keys().
 */
public class OrderedMap {

    /**
     * _keyArray holds each key once, in first-put order, and _table holds the values. Every method
     * that adds or removes a key must update both.
     */
    private ArrayList<String> _keyArray;
    private Hashtable<String,String> _table;

    /**
     * Public constructor
     */
    public OrderedMap() {
        _keyArray = new ArrayList<String>();
        _table = new Hashtable<String,String>();
    }

    /**
     * Constructor with capacity parameter
     */
    public OrderedMap(int capacity) {
        _keyArray = new ArrayList<String>();
        _table = new Hashtable<String,String>(capacity);
    }

    /**
     * put(key, value)
     * Adds key to keyArray if not yet present; an existing key keeps its position.
     * Null keys or values are ignored.
     */
    public Object put(String key, String value) {
        if( key == null || value == null )
            return null;
        else {
            // contains() is a linear scan, so each put costs time in proportion to the number of
            // keys already stored.
            if( !_keyArray.contains( key ) )
                _keyArray.add(key);
            // Returns the previous value for the key, or null when the key is new.
            return _table.put(key, value);
        }
    }

    /**
     * keyIterator()
     * Returns iterator over key collection, which will return keys in order of addition.
     */
    public Iterator<String> keyIterator() {
        return _keyArray.iterator();
    }

    /**
     * keys()
     * Returns object array containing keys in order.
     */
    public Object[] keys() {
        return _keyArray.toArray();
    }

    /**
     * remove( key )
     * Removes entry in map and key array.
     * If no key found, nothing is removed.
     * Returns value of removed key
     */
    public Object remove(Object key) {
        // Hashtable.remove throws NullPointerException on a null key, so a null key returns null
        // here instead.
        if( key == null ) return null;
        _keyArray.remove(key);
        return _table.remove(key);
    }

    /**
     * Returns size of map
     */
    public int size() {
        // This count equals the number of ordered keys only while put, remove and clear keep both
        // collections in step.
        return _table.size();
    }

    /**
     * Returns object with name key. May be secondary cast.
     */
    public Object get(Object key) {
        return _table.get( key );
    }

    /**
     * Returns true if tableContains value
     */
    public boolean contains(Object value) {
        return _table.contains(value);
    }

    /**
     * Returns true if map contains key
     */
    public boolean containsKey(Object key) {
        return _table.containsKey(key);
    }

    /**
     * Empties table, removing all keys
     */
    public void clear() {
        _keyArray.clear();
        _table.clear();
    }

    /**
     * Returns true if table is empty, i.e., has zero objects
     */
    public boolean isEmpty() {
        return _table.isEmpty();
    }

    /**
     * Returns string in which key=value pairs of all keys are joined to
     * form a string, in order of keys, seperated by joinString.
     */
    public String componentsJoinedByString(String joinString) {
        if( _table == null || joinString == null )
            return null;
        else {
            StringBuffer buffer = new StringBuffer();

            Iterator keyIter = keyIterator();

            while( keyIter.hasNext() ) {
                Object key = keyIter.next();
                String value = _table.get( key );
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);

                // The separator goes only between pairs. For keys a=1 and b=2 with "&" the result
                // is "a=1&b=2", and an empty map gives "".
                if (keyIter.hasNext()) buffer.append(joinString);
            }

            return buffer.toString();
        }
    }

    /**
     * Replaces the table with a copy whose values are decoded
     * (see hashtableWithDecodedValues in CollectionUtility).
     */
    public void decodeValues() {
        // _keyArray is not touched here, so key order survives only if the returned table keeps
        // the same keys.
        _table = CollectionUtility.hashtableWithDecodedValues(_table);
    }

    /**
     * Returns description listing key=value pairs in key order.
     */
    public String toString() {
        Iterator keyIter = _keyArray.iterator();
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append("OrderedMap[");
        while( keyIter.hasNext() ) {
            Object key = keyIter.next();

            String keyString = key.toString();
            // Every key in _keyArray is expected to have an entry in _table here.
            String value = _table.get( key ).toString();
            resultBuffer.append( keyString );
            resultBuffer.append("=");
            resultBuffer.append(value);

            if( keyIter.hasNext() )
                resultBuffer.append(",");
        }
        resultBuffer.append("]");
        return resultBuffer.toString();
    }
}
