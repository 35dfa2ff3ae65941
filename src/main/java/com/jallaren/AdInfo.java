package com.jallaren;

import java.util.Vector;

/** The update notice the server sends: its message, update text, description and HTML lines. */
public class AdInfo
{
	public String message;
	public String updateText;
	public String description;
	public Vector htmlLines;
}
