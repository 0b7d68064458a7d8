/*
 * Three-value enum telling whether audio focus is held and, when it is not, whether ducking
 * applies.
 */
package com.mivorio.dev9483.app93579;

enum AudioFocusState
{
    NoFocusNoDuck, NoFocusCanDuck, Focused
}
