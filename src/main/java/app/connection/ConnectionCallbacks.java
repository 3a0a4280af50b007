/*
 * Callbacks for connecting, disconnecting and reporting whether a connection is active.
 */
package app.connection;

public interface ConnectionCallbacks {
  void connect();

  void disconnect();

  boolean isConnected();
}
