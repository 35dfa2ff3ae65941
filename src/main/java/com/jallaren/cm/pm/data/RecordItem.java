package com.jallaren.cm.pm.data;

/**
 * One row of the record eraser: a contact (or a stranger's number) with its call and SMS counts.
 */
public class RecordItem {
	public int contactId;
	public int callLogCount;
	public int smsCount;
	public boolean callBlackFlag;
	public boolean messageBlackFlag;
	public long latestTime;
	public String number;

	public RecordItem(int contactId, int callLogCount, int smsCount, boolean callBlackFlag,
			boolean messageBlackFlag, long latestTime, String number) {
		this.contactId = contactId;
		this.callLogCount = callLogCount;
		this.smsCount = smsCount;
		this.callBlackFlag = callBlackFlag;
		this.messageBlackFlag = messageBlackFlag;
		this.latestTime = latestTime;
		this.number = number;
	}
}
