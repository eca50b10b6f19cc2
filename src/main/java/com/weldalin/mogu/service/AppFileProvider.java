/*
 * Declares the app's own FileProvider subclass, adding nothing to the AndroidX base.
 */
package com.weldalin.mogu.service;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {}
