/*
 * Progress states reported while syncing or replacing the database.
 */
package com.pelnenix.swc2012.client.service;

public enum SyncState {
	Inactive,Syncing,Downloading,Unpacking,Finishing, Failed
}
