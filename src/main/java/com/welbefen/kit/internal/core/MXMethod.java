package com.welbefen.kit.internal.core;

/**
 * HTTP methods an ApiRequest can use.
 */
public enum MXMethod {
    GET, POST, PUT, DELETE
}
