package android;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

public abstract class NetworkInternal {

  /** Global internal accessor. */
  public static NetworkInternal instance;

  public abstract int priority(ik.a data);

  public abstract wk newStream(pj connection, gj address, al call, lk httpStream);

  public abstract xk getConnectionPool(pj connection);
  public abstract Socket openSocket(pj connection, gj address, al call);
  public abstract void applyTlsConfig(qj spec, SSLSocket sslSocket, boolean isFallback);

  public abstract void addHeaderLine(yj.a builder, String headerLine);
  public abstract void addHeader(yj.a builder, String name, String value);
  public abstract boolean equalsAddress(gj a, gj b);
  public abstract boolean isReusable(pj connection, wk streamAllocation);
  public abstract void releaseConnection(pj connection, wk stream);
}
