/*
 * Stand-in for the APK expansion zip library's file: an expansion file that assets can be read
 * from. Cocos2dxHelper has none to hand out here.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;

/**
 * An interface here; the library's ZipResourceFile is a class.
 */
public interface ZipResourceFile {
    AssetFileDescriptor getAssetFileDescriptor(String assetPath);
}
