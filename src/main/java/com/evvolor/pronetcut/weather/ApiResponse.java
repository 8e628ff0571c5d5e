/*
 * Generic reply envelope: status code, message, description and a payload of type T.
 */
package com.evvolor.pronetcut.weather;

import java.io.Serializable;

public final class ApiResponse<T> implements Serializable {
    public int code;
    public String message;
    public String description;
    public T data;
}
