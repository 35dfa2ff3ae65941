package com.ixtetec.kr.model;

import android.database.Cursor;

public interface DBAble {

	DBAble convertModel(Cursor cursor);
}
