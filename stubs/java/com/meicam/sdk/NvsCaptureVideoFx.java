// Stands in for com.meicam.sdk.NvsCaptureVideoFx (Meicam video SDK): a capture effect at its place in the capture chain.
package com.meicam.sdk;

import java.util.List;

public class NvsCaptureVideoFx extends NvsFx {
    private final List<NvsCaptureVideoFx> chain;
    private final String packageId;

    NvsCaptureVideoFx(List<NvsCaptureVideoFx> chain, String packageId) {
        this.chain = chain;
        this.packageId = packageId;
    }

    public String getCaptureVideoFxPackageId() {
        return packageId;
    }

    public int getIndex() {
        return chain.indexOf(this);
    }
}
