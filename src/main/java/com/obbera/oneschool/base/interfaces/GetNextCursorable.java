/*
 * Contract for objects that expose a cursor string through getCursor.
 */
package com.obbera.oneschool.base.interfaces;

public interface GetNextCursorable {

    String getCursor();
}
