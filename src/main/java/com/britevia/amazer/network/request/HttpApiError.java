/*
 * Adds no members to HttpError, so it behaves exactly like its parent while being a separate type
 * that callers can catch or test for.
 */
package com.britevia.amazer.network.request;

import com.britevia.amazer.network.HttpError;

public class HttpApiError extends HttpError {
}
