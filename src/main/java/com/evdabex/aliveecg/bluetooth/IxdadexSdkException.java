/*
 * Unchecked exception for Bluetooth SDK failures. It is built either from a plain message or from
 * an OperationResult, whose code, message and detail are formatted with the US locale.
 */
package com.evdabex.aliveecg.bluetooth;

import app.ixdadex.device.OperationResult;

import java.util.Locale;

public class IxdadexSdkException extends RuntimeException {

  public IxdadexSdkException(String message) {
    super(message);
  }

  public static IxdadexSdkException fromErrorInfo(OperationResult errorInfo) {
    String detailMessage =
        String.format(Locale.US, "SDK Returned ErrorInfo %d:%s / %s", errorInfo.getCode(), errorInfo.getMessage(),
            errorInfo.getDetail());
    return new IxdadexSdkException(detailMessage);
  }
}
