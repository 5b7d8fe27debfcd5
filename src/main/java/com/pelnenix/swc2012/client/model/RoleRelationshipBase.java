/*
 * Abstract base that adds a role_oid string column to its subclasses and resolves it to the
 * matching Role through a lookup by oid. When no oid is stored, the lookup is skipped.
 */
package com.pelnenix.swc2012.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

// Base class to make the role(s) object fetching easier
public abstract class RoleRelationshipBase extends SyncObject {
    
    public static final String COL_ROLE_OID = "role_oid";
    
    @Override
    public LinkedHashMap<String, Class<?extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?extends Object>> toReturn = super.propertyNamesAndTypes();
        
        // Added after the parent's columns, so subclasses that extend this map get role_oid before
        // their own columns.
        toReturn.put(COL_ROLE_OID, String.class);
        
        return toReturn;
    }
    
    @Override
    public Set<String> propertyNames() { return this.propertyNamesAndTypes().keySet(); }

    @Override
    public Class<?extends Object> propertyType(String columnName) {
        return this.propertyNamesAndTypes().get(columnName);
    }

    public String getRoleOid() {
        return getAsString(COL_ROLE_OID);
    }

    public void setRoleOid(String roleOid) {
        this.put(COL_ROLE_OID, roleOid);
    }
    
    public Role role() {
        String roleOid = this.getRoleOid();
        // A null oid short-circuits to null without querying.
        Role role = (roleOid == null) ? null : Role.findFirstByOid(Role.class, roleOid);
        return role;
    }

    
    
}
