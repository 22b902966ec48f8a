/*
 * Holds a single integer resource id as a compile-time constant.
 */
package com.britevia.amazer;

public final class ResourceIdConstants {
  public static final int resourceId = 2131297066;
}
