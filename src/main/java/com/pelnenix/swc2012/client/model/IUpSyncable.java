/*
 * Declares getting and setting a user oid, plus a transform that takes a hashtable of info.
 */
package com.pelnenix.swc2012.client.model;

import java.util.Hashtable;

public interface IUpSyncable
{
    public void setUserOid(String userOid);
    public String getUserOid();

    public void transformForUpSyncWithInfo(Hashtable<?, ?> infoTable);
}
