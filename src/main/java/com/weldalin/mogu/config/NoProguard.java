/*
 * Empty marker interface; it declares no members for implementers.
 */
package com.weldalin.mogu.config;

public interface NoProguard {
}
