/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.obbera.photoview;

public interface PhotoViewMarker {

}
