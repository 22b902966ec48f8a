// Stands in for com.meicam.sdk.NvsAssetPackageManager (Meicam video SDK)
package com.meicam.sdk;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A package's id is its file name up to the first dot, as the SDK's package files are named; installing one twice
 * answers "already installed".
 */
public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    private final Set<String> installed = new HashSet<>();

    NvsAssetPackageManager() {
    }

    /**
     * Only the path's file name is read here; the file is never opened and the licence, type and
     * synchronous arguments are ignored, whereas the SDK installs the package's contents.
     */
    public synchronized int installAssetPackage(String assetPackageFilePath, String licenseFilePath, int type, boolean synchronous, StringBuilder assetPackageId) {
        String id = packageId(assetPackageFilePath);
        if (id == null) return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        assetPackageId.setLength(0);
        assetPackageId.append(id);
        return installed.add(id) ? ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR : ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
    }

    public synchronized int upgradeAssetPackage(String assetPackageFilePath, String licenseFilePath, int type, boolean synchronous, StringBuilder assetPackageId) {
        return installAssetPackage(assetPackageFilePath, licenseFilePath, type, synchronous, assetPackageId) == ASSET_PACKAGE_MANAGER_ERROR_NAME
                ? ASSET_PACKAGE_MANAGER_ERROR_NAME : ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
    }

    private static String packageId(String path) {
        if (path == null) return null;
        String name = new File(path).getName();
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : null;
    }
}
