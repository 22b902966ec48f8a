// Stands in for io.branch.referral.BranchError (the stand-in session raises none).
package io.branch.referral;

public class BranchError {
    private final String message;

    BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
