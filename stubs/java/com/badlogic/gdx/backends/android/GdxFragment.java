// Stands in for GdxFragment, the name the project gives libGDX's AndroidFragmentApplication (no release has it).
package com.badlogic.gdx.backends.android;

public class GdxFragment extends AndroidFragmentApplication {
}
