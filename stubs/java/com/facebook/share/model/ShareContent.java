// Stands in for com.facebook.share.model.ShareContent (facebook-share).
package com.facebook.share.model;

public abstract class ShareContent {
}
