/*
 * Two playback modes: streaming, or downloading fully before playing.
 */
package org.syroren.Gazimustafakemal;

enum PlayMode 
{
    STREAM,
    DOWNLOAD_AND_PLAY
}
