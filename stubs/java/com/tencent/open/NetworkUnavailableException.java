/* Stand-in for the Tencent open SDK's no-network error (com.tencent.open). */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

    public NetworkUnavailableException(String message) {
        super(message);
    }
}
