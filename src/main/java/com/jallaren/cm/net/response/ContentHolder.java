package com.jallaren.cm.net.response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import android.content.ContentValues;
import android.util.Xml;

/**
 * A request's parameters (values) and the flat XML answer of the server: the elements under the
 * root, each with its text and attributes, in document order.
 */
public class ContentHolder {
	public ContentValues values;
	private final List<Element> elements = new ArrayList<Element>();

	static class Element {
		String tag;
		String text = "";
		Map<String, String> attrs = new HashMap<String, String>();
	}

	public ContentHolder(ContentValues values) {
		this.values = values == null ? new ContentValues() : values;
	}

	private Element find(String tag, int index) {
		int n = 0;
		for (Element e : elements) {
			if (e.tag.equals(tag) && n++ == index) {
				return e;
			}
		}
		return null;
	}

	public boolean hasTag(String tag) {
		return find(tag, 0) != null;
	}

	public boolean hasKey(String tag) {
		return hasTag(tag);
	}

	public boolean containsKey(String tag) {
		return hasTag(tag);
	}

	public String getTextAt(String tag, int index) {
		Element e = find(tag, index);
		return e == null ? null : e.text;
	}

	public String getItem(String tag, int index) {
		return getTextAt(tag, index);
	}

	public String getText(String tag) {
		return getTextAt(tag, 0);
	}

	public String getString(String tag) {
		return getTextAt(tag, 0);
	}

	public String getValue(String tag) {
		return getTextAt(tag, 0);
	}

	public Vector<String> getTagValues(String tag) {
		Vector<String> v = new Vector<String>();
		for (Element e : elements) {
			if (e.tag.equals(tag)) {
				v.add(e.text);
			}
		}
		return v;
	}

	public Vector<String> getVector(String tag) {
		return getTagValues(tag);
	}

	public Vector<String> getList(String tag) {
		return getTagValues(tag);
	}

	public int countTag(String tag) {
		return getTagValues(tag).size();
	}

	public int getCount(String tag) {
		return countTag(tag);
	}

	public String getItemValue(String tag, int index, String attr) {
		Element e = find(tag, index);
		return e == null ? null : e.attrs.get(attr);
	}

	public String getItemAttribute(String tag, int index, String attr) {
		return getItemValue(tag, index, attr);
	}

	public Vector<String> getByAttribute(String tag, String attr, String value) {
		Vector<String> v = new Vector<String>();
		for (Element e : elements) {
			if (e.tag.equals(tag) && value.equals(e.attrs.get(attr))) {
				v.add(e.text);
			}
		}
		return v;
	}

	public boolean hasAttribute(String tag, String attr, String value) {
		return !getByAttribute(tag, attr, value).isEmpty();
	}

	/** Replaces the answer with the elements under the root of the XML read from in. */
	public boolean parse(InputStream in) {
		elements.clear();
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			List<Element> open = new ArrayList<Element>();
			for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
				if (t == XmlPullParser.START_TAG) {
					Element e = new Element();
					e.tag = p.getName();
					for (int i = 0; i < p.getAttributeCount(); i++) {
						e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
					}
					if (p.getDepth() > 1) {
						elements.add(e);
					}
					open.add(e);
				} else if (t == XmlPullParser.TEXT && !open.isEmpty()) {
					open.get(open.size() - 1).text += p.getText();
				} else if (t == XmlPullParser.END_TAG) {
					Element e = open.remove(open.size() - 1);
					e.text = e.text.trim();
				}
			}
			return true;
		} catch (Exception e) {
			elements.clear();
			return false;
		}
	}

	public boolean parseFile(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	public boolean loadFile(String path) {
		return parseFile(path);
	}

	public boolean loadFromFile(String path) {
		return parseFile(path);
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
		for (Element e : elements) {
			sb.append('<').append(e.tag);
			for (Map.Entry<String, String> a : e.attrs.entrySet()) {
				sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
			}
			sb.append('>').append(escape(e.text)).append("</").append(e.tag).append('>');
		}
		return sb.append("</Response>").toString();
	}

	public boolean saveFile(String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(toXml().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
