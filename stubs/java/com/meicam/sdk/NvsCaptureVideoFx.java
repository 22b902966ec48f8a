// Stands in for com.meicam.sdk.NvsCaptureVideoFx (Meicam video SDK): a capture effect at its place in the capture chain.
package com.meicam.sdk;

import java.util.List;

public class NvsCaptureVideoFx extends NvsFx {
    private final List<NvsCaptureVideoFx> chain;

    NvsCaptureVideoFx(List<NvsCaptureVideoFx> chain) {
        this.chain = chain;
    }

    public int getIndex() {
        return chain.indexOf(this);
    }
}
