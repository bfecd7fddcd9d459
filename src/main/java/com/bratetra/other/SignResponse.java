package com.bratetra.other;

/**
 * Only the error code of this reply is read.
 */
public class SignResponse extends BaseResponse {
}
