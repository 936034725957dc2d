/*
 * Stands in for the app's servers: writes the stub server's XML answers (UTF-8 declaration, no
 * whitespace between elements, leaf values on one line).
 */
package stubserver;

final class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

	/** Start tag; attrs are name/value pairs, a null value leaves the attribute out. */
	Xml open(String name, String... attrs) {
		sb.append('<').append(name);
		attributes(attrs);
		sb.append('>');
		return this;
	}

	Xml close(String name) {
		sb.append("</").append(name).append('>');
		return this;
	}

	/** Element with text only; left out when the text is null or empty. */
	Xml leaf(String name, Object text, String... attrs) {
		if (text == null || text.toString().isEmpty())
			return this;
		open(name, attrs);
		sb.append(escape(text.toString()));
		return close(name);
	}

	Xml empty(String name, String... attrs) {
		sb.append('<').append(name);
		attributes(attrs);
		sb.append("/>");
		return this;
	}

	private void attributes(String[] attrs) {
		for (int i = 0; i + 1 < attrs.length; i += 2)
			if (attrs[i + 1] != null)
				sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
