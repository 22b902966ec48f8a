// Stands in for com.facebook.share.Sharer (facebook-share).
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
