/*
 * Single-method callback that hands a finished MetadataInfo to its receiver.
 */
package com.mivorio.dev9483.app93579;

/**
 * Receives a track's metadata from MetadataLoader or RemoteLoadTask.
 */
public interface MetadataCallback
{
	void onMetadataLoaded(MetadataInfo info);
}
