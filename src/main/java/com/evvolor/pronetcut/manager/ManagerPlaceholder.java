/*
 * Declares an empty final class that has no fields or methods of its own.
 */
package com.evvolor.pronetcut.manager;

public final class ManagerPlaceholder {
}
