/*
 * Stand-in for the app's backend server: own code written from the app's callers. A tiny JSON writer
 * for the backend's answers.
 */
package backend;

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Json {

	private Json() {
	}

	/** An ordered object from key, value, key, value, ... */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return map;
	}

	public static String write(Object v) {
		StringBuilder out = new StringBuilder();
		write(v, out);
		return out.toString();
	}

	private static void write(Object v, StringBuilder out) {
		if (v == null) {
			out.append("null");
		} else if (v instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				string(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
			}
			out.append('}');
		} else if (v instanceof Iterable) {
			out.append('[');
			boolean first = true;
			for (Object item : (Iterable<?>) v) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(item, out);
			}
			out.append(']');
		} else if (v.getClass().isArray()) {
			out.append('[');
			for (int i = 0; i < Array.getLength(v); i++) {
				if (i > 0) {
					out.append(',');
				}
				write(Array.get(v, i), out);
			}
			out.append(']');
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			out.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : v.toString());
		} else if (v instanceof Boolean) {
			out.append(v.toString());
		} else {
			string(v.toString(), out);
		}
	}

	private static void string(String s, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}
}
