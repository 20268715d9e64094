/*
 * Subclasses the support FileProvider without adding any behavior of its own.
 */
package com.mivorio.dev438479.app400734;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
