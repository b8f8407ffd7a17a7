/*
 * Wraps one physical JDBC connection as a PooledConnection that creates a single logical handle on
 * the first getConnection call and returns that same handle on later calls. Listeners are kept by
 * the add and remove methods and notified through the public fireConnectionEvent. The handle is
 * given this object when it is built. close shuts the handle, then the physical connection, then
 * drops every listener. After close, getConnection reports an error event and throws. Statement
 * event listeners are not supported.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.ExceptionUtil;
import ZalleTia.PooledConnectionHandle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 *  Pooled connection that hands out a single logical connection
 *  over one physical connection.
 */
public class GoogleContactsPooledConnection implements PooledConnection {
	private Connection physicalConnection;
	/**
	 * Null until the first getConnection call and again after close.
	 */
	private Connection logicalConnection;

	/**
	 * Every method here guards this list with the list's own monitor, which is separate from the
	 * lock close takes on this object.
	 */
	private final Vector< ConnectionEventListener > eventListeners = new Vector<>();

	GoogleContactsPooledConnection(Connection pc) throws SQLException { 
        physicalConnection = pc;
        logicalConnection  = null;
    }

	@Override
	public Connection getConnection() throws SQLException {
		// The field is null once close has run; any registered listeners get event id 2 before the
		// exception is thrown.
		if(physicalConnection == null) {
			SQLException ex = new SQLException("Invalid physical connection.");
			fireConnectionEvent( 2, ex );
			throw ex;
		}
		// Later calls find the field set and return the same handle rather than creating another.
		if(logicalConnection == null)
			logicalConnection = new PooledConnectionHandle(physicalConnection, this);
		return logicalConnection;
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized(eventListeners) {
			eventListeners.add(listener);
		}
	}

	@Override
	public void close() throws SQLException {
		// The handle is closed before the connection beneath it, and each field is nulled, so a
		// second close skips both steps.
		synchronized(this) {
			if (null != logicalConnection) {
				logicalConnection.close();
				logicalConnection = null;
			}
			if (null != physicalConnection) {
				physicalConnection.close();
				physicalConnection = null;
			}
		}
		synchronized(eventListeners) {
			eventListeners.clear();
		}
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized(eventListeners) {
			eventListeners.remove(listener);
		}
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	// eventId: 1 = connection closed, 2 = connection error
	public void fireConnectionEvent(int eventId, Exception ex) {
		synchronized(eventListeners) {
			// Each non-null listener gets its own event carrying the exception converted to
			// SQLException; an id other than 1 or 2 builds the event but calls no listener method.
			for(int i=0; i<eventListeners.size(); i++) {
				ConnectionEventListener listener = eventListeners.elementAt(i);
				if(listener == null)
					continue;

				ConnectionEvent event = new ConnectionEvent(this, ExceptionUtil.toSQLException(ex));
				switch(eventId) {
				case 1:
					listener.connectionClosed(event);
					break;
				case 2:
					listener.connectionErrorOccurred(event);
					break;
				}
			}
		}
	}
}
