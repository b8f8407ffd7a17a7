package ZalleTia;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A parsed script of the ScriptRegistry. It is read without namespace awareness, and the names of
 * its elements and attributes are taken without their prefix and without regard to case.
 */
public class Script {
	private static final Map<String, Script> parsed = new ConcurrentHashMap<>();

	private final Element root;
	private final Map<String, String> info;
	private final List<ColumnInfo> columns = new ArrayList<>();
	private final List<ColumnInfo> inputs = new ArrayList<>();
	private final List<ColumnInfo> outputs = new ArrayList<>();

	private Script(Element root) {
		this.root = root;
		Element infoElement = null;
		for (Element e : children(root)) {
			if (localName(e).equals("info")) infoElement = e;
		}
		info = attributes(infoElement);
		if (infoElement == null) return;
		for (Element e : children(infoElement)) {
			ColumnInfo c = new ColumnInfo(attributes(e));
			switch (localName(e)) {
				case "attr": columns.add(c); break;
				case "input": inputs.add(c); break;
				case "output": outputs.add(c); break;
				default: break;
			}
		}
	}

	/** The named script of the registry ("ContactGroups.rsd"), parsed once; null when there is none. */
	public static Script get(ScriptRegistry registry, String name) throws ProviderException {
		String text = registry.getScript(name);
		if (text == null) return null;
		Script s = parsed.get(name.toUpperCase());
		if (s != null) return s;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			s = new Script(f.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement());
		} catch (Exception ex) {
			throw new ProviderException("The script " + name + " could not be read: " + ex.getMessage(), ex);
		}
		parsed.put(name.toUpperCase(), s);
		return s;
	}

	public String getTitle() {
		return info.get("title");
	}

	/** An attribute of the info element, such as select, relativexpath or isinternal. */
	public String getInfo(String attribute) {
		return info.get(attribute);
	}

	public boolean isInfo(String attribute) {
		return "true".equalsIgnoreCase(info.get(attribute));
	}

	public List<ColumnInfo> getColumns() {
		return columns;
	}

	public List<ColumnInfo> getInputs() {
		return inputs;
	}

	public List<ColumnInfo> getOutputs() {
		return outputs;
	}

	/** The column or input of that name, or null. */
	public ColumnInfo find(String name) {
		for (List<ColumnInfo> list : List.of(columns, inputs)) {
			for (ColumnInfo c : list) {
				if (c.getName().equalsIgnoreCase(name)) return c;
			}
		}
		return null;
	}

	public boolean hasMethod(String method) {
		for (Element e : children(root)) {
			if (localName(e).equals("script") && method.equalsIgnoreCase(e.getAttribute("method"))) return true;
		}
		return false;
	}

	public ProcedureInfo toProcedureInfo() {
		return new ProcedureInfo(getTitle(), inputs, outputs);
	}

	/**
	 * Runs the script: the defaults of missing inputs are filled in and a missing required input is
	 * an error; then its set elements put values into the input and its push elements call the named
	 * operations, at the top level and in the block whose method matches. Returns the rows of the
	 * last push.
	 */
	public List<Map<String, Object>> run(DriverConnection conn, String method, Map<String, Object> input) throws SQLException {
		for (ColumnInfo in : inputs) {
			String name = in.getName();
			if (input.get(name) == null && in.get("default") != null) input.put(name, in.get("default"));
			if (input.get(name) == null && in.is("required")) {
				throw new ProviderException("The required input " + name + " of " + getTitle() + " is missing.");
			}
		}
		return run(root, conn, method, input, new ArrayList<>());
	}

	private List<Map<String, Object>> run(Element block, DriverConnection conn, String method, Map<String, Object> input,
			List<Map<String, Object>> rows) throws SQLException {
		for (Element e : children(block)) {
			switch (localName(e)) {
				case "set": input.put(e.getAttribute("attr"), e.getAttribute("value")); break;
				case "push": rows = conn.callOperation(e.getAttribute("op"), this, input); break;
				case "script":
					if (method != null && method.equalsIgnoreCase(e.getAttribute("method"))) rows = run(e, conn, method, input, rows);
					break;
				default: break;
			}
		}
		return rows;
	}

	private static String localName(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1).toLowerCase();
	}

	private static Map<String, String> attributes(Element e) {
		Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (e == null) return map;
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if (!a.getNodeName().startsWith("xmlns")) map.put(localName(a), a.getNodeValue());
		}
		return map;
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element el) list.add(el);
		}
		return list;
	}
}
