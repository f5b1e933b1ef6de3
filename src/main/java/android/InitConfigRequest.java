/*
 * Immutable holder of the values from the page's InitializeConfig call; AppCore keeps the latest
 * one and reads userid from it.
 */
package android;

/**
 * What the page's InitializeConfig call gives.
 */
public class InitConfigRequest {
    public final String userid;
    public final String email;
    public final String token;
    public final String clientCert;

    public InitConfigRequest(String userid, String email, String token, String clientCert) {
        this.userid = userid;
        this.email = email;
        this.token = token;
        this.clientCert = clientCert;
    }
}
