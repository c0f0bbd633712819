/*
 * Declares an empty interface with no methods to implement.
 */
package com.syveren.software.unused;

public interface Hook {

}
