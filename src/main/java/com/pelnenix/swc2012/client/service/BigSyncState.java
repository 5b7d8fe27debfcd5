/*
 * Stages of a full database download, ending in Done or Failed.
 */
package com.pelnenix.swc2012.client.service;

public enum BigSyncState {
	NotStarted, Downloading, Unpacking, Finishing, Done, Failed
}
