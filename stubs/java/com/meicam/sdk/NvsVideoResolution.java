// Stands in for com.meicam.sdk.NvsVideoResolution (Meicam video SDK).
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
