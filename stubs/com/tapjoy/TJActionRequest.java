// Stand-in for the Tapjoy SDK's purchase/reward action request (com.tapjoy.TJActionRequest): passed only.
package com.tapjoy;

public interface TJActionRequest {
}
