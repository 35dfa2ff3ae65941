package com.library.caller;

public enum CallType {
	IN, OUT
}
