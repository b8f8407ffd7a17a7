package ZalleTia;

import java.sql.SQLException;

/**
 * An error of the provider: a script, an operation or the service it calls.
 */
public class ProviderException extends SQLException {
	public ProviderException(String message) {
		super(message);
	}

	public ProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
