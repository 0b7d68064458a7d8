/*
 * Marker subtype of Cancelable that adds no methods of its own.
 */
package com.mivorio.dev9483.app93579;

public interface CancelableOperation extends Cancelable
{
}
