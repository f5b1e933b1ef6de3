package android;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

public abstract class NetworkInternal {

  /** Global internal accessor. */
  public static NetworkInternal instance;

  public abstract int priority(Response.Builder data);

  public abstract RealConnection newStream(ConnectionPool connection, Address address, StreamAllocation call, Route httpStream);

  public abstract RouteDatabase getConnectionPool(ConnectionPool connection);
  public abstract Socket openSocket(ConnectionPool connection, Address address, StreamAllocation call);
  public abstract void applyTlsConfig(ConnectionSpec spec, SSLSocket sslSocket, boolean isFallback);

  public abstract void addHeaderLine(Headers.Builder builder, String headerLine);
  public abstract void addHeader(Headers.Builder builder, String name, String value);
  public abstract boolean equalsAddress(Address a, Address b);
  public abstract boolean isReusable(ConnectionPool connection, RealConnection streamAllocation);
  public abstract void releaseConnection(ConnectionPool connection, RealConnection stream);
}
