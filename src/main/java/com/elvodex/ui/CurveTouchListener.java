package com.elvodex.ui;

public interface CurveTouchListener {
	void onTouched();
}
