// Stands in for com.meicam.sdk.NvsFx (Meicam video SDK): effect parameters have nothing to render here.
package com.meicam.sdk;

public class NvsFx {
    NvsFx() {
    }

    public void setFloatVal(String fxParam, double val) {
    }

    public void setBooleanVal(String fxParam, boolean val) {
    }

    public void setStringVal(String fxParam, String val) {
    }
}
