package ZalleTia;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The host name of this machine and the node id computed from it.
 */
public class NodeInfo {
	private NodeInfo() {
	}

	public static String getHostName() throws Exception {
		return InetAddress.getLocalHost().getHostName();
	}

	/** The CRC32 of the host name's UTF-8 bytes, as 8 upper-case hex digits. */
	public static String getNodeId(String hostName) {
		CRC32 crc = new CRC32();
		crc.update(hostName.getBytes(StandardCharsets.UTF_8));
		return String.format("%08X", crc.getValue());
	}
}
