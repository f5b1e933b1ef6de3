/*
 * Defines an abstract accessor for OkHttp connection-pool, route-database, header and TLS
 * connection-spec operations, which callers reach through the single static instance field. The
 * class has no implementation of its own, so instance must be assigned a concrete subclass before
 * any call, or callers get a NullPointerException. The two addLenient overloads differ in input:
 * one takes a whole raw header line, the other a name and value already split.
 */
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

  public abstract int code(Response.Builder responseBuilder);

  public abstract RealConnection get(ConnectionPool pool, Address address, StreamAllocation streamAllocation, Route route);

  public abstract RouteDatabase routeDatabase(ConnectionPool pool);
  public abstract Socket deduplicate(ConnectionPool pool, Address address, StreamAllocation streamAllocation);
  public abstract void apply(ConnectionSpec spec, SSLSocket sslSocket, boolean isFallback);

  public abstract void addLenient(Headers.Builder builder, String line);
  public abstract void addLenient(Headers.Builder builder, String name, String value);
  public abstract boolean equalsNonHost(Address a, Address b);
  public abstract boolean connectionBecameIdle(ConnectionPool pool, RealConnection connection);
  public abstract void put(ConnectionPool pool, RealConnection connection);
}
