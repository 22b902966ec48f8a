// Stands in for com.meicam.sdk.NvsVideoFx (Meicam video SDK).
package com.meicam.sdk;

public class NvsVideoFx extends NvsFx {
    NvsVideoFx() {
    }
}
