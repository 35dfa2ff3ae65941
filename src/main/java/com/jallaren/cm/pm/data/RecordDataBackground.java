/*
 * Keeps an in-memory table, keyed by phone number, of each number's call and message counts, its
 * latest time, its per-type black flags and the contact id that DataInitializer looks up.
 * importAllRecords and synRecords fill the table from cursors. The clear and delete methods zero a
 * type or drop entries, and getShowRecords folds the table into one sorted RecordItem per contact
 * or per stranger number. New entries come from addNewRecord and existing ones are refreshed by
 * updateOldRecordByNumber. Clearing one type removes an entry outright when its other count is
 * already zero, and most methods that change the table lock both this object and mRecordMap.
 */
package com.jallaren.cm.pm.data;

import android.content.Context;
import android.database.Cursor;

import com.jallaren.CommonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordDataBackground {

	public static final String NUMBER_SYS = "sys";

	/**
	 * getShowRecords treats a contact id of -1 as a number with no contact and builds the grouping
	 * key for such numbers from this value.
	 */
	public static final int ID_STRANGER = -1;

	private DataInitializer mSysDataProcessor;

	/**
	 * Maps a number string to its RecordEntry, so each number has at most one entry; an entry
	 * whose counts both reach zero through the clear methods is removed rather than kept.
	 */
	private HashMap mRecordMap;

	public static final int TYPE_CALLOG = 0;

	public static final int TYPE_MESSAGE = 1;

	public RecordDataBackground(Context context) {

		mSysDataProcessor = new DataInitializer(context);
		mRecordMap = new HashMap();
	}

	/**
	 * Empties the whole table for both types at once, unlike clearRecord, which clears a single
	 * type.
	 */
	public void clearBackgroundRecord() {
		if (mRecordMap != null) {
			mRecordMap.clear();
		}
	}

	/**
	 * Creates the entry for a number not yet held. The given type gets the count and a black flag
	 * read from DataInitializer, while the other type starts at count 0 and flag false.
	 */
	private void addNewRecord(int recordType, String strNumber,
			int iRecordCount, long lLastRecord) {

		int iID = mSysDataProcessor.getContactId(strNumber);

		if (recordType == TYPE_CALLOG) {

			insertOneRecord(iID, strNumber, iRecordCount, 0, mSysDataProcessor
					.getCallBlackFlag(strNumber), false, lLastRecord);
		} else {
			insertOneRecord(iID, strNumber, 0, iRecordCount, false,
					mSysDataProcessor.getMessageBlackFlag(strNumber), lLastRecord);
		}
	}

	/**
	 * Refreshes a held entry: this type's count is replaced, not added to, the contact id and this
	 * type's black flag are read again, and latestTime only ever moves forward. Callers check
	 * containsKey first, because the entry is used without a null check.
	 */
	private void updateOldRecordByNumber(String strNumber, int recordType,
			int iRecordCount, long lLastRecord) {

		RecordEntry r = (RecordEntry) mRecordMap.get(strNumber);

		r.contactId = mSysDataProcessor.getContactId(strNumber);

		if (recordType == TYPE_CALLOG) {
			r.callCount = iRecordCount;
			r.callBlackFlag = mSysDataProcessor.getCallBlackFlag(strNumber);
		} else {
			r.messageCount = iRecordCount;
			r.messageBlackFlag = mSysDataProcessor.getMessageBlackFlag(strNumber);
		}

		if (r.latestTime < lLastRecord) {
			r.latestTime = lLastRecord;
		}
	}

	/**
	 * Replaces any entry already held for the number; both locks are reentrant, so callers that
	 * already hold them do not block here.
	 */
	private synchronized void insertOneRecord(int iID, String strNumber,
			int iCallRecordCount, int iMessageRecordCount,
			boolean bCallblackFlag, boolean bMessageBlackFlag, long lLastRecord) {

		synchronized (mRecordMap) {
			mRecordMap.put(strNumber, new RecordEntry(iID, iCallRecordCount,
					iMessageRecordCount, bCallblackFlag, bMessageBlackFlag,
					lLastRecord));
		}

	}

	private synchronized void deleteOneRecord(String strNumber) {
		synchronized (mRecordMap) {
			mRecordMap.remove(strNumber);
		}
	}

	/**
	 * A null list is ignored; each element is cast to a number String, and numbers not in the
	 * table leave it unchanged.
	 */
	public void deleteSomeRecord(List alNumber) {
		if (alNumber != null) {
			for (Iterator iterator = alNumber.iterator(); iterator.hasNext();) {
				deleteOneRecord((String) iterator.next());
			}
		}
	}

	/**
	 * Brings one type in line with a cursor holding number, count and latest columns, and a null
	 * cursor is ignored. Numbers held before the call that no kept row matches lose this type's
	 * count. For example, if the table holds A and B and the cursor has only A with count 2, A's
	 * count becomes 2 and B loses its count of this type, or its whole entry if its other count is
	 * 0.
	 */
	public synchronized void synRecords(int recordType, Cursor c) {

		if (c != null) {
			synchronized (mRecordMap) {
				// Copied before the loop, so numbers added from the cursor are not in it and
				// removing matched numbers leaves the map's own key set alone.
				Set sKeySet = new HashSet(mRecordMap.keySet());

				while (c.moveToNext()) {
					String strNumber;
					int iRecordCount;
					long lLastRecord;

					strNumber = c.getString(c.getColumnIndex("number"));
					iRecordCount = c.getInt(c.getColumnIndex("count"));
					lLastRecord = c.getLong(c.getColumnIndex("latest"));

					// A held number whose row has count 0 or less stays in sKeySet, so it is
					// cleared below.
					if (iRecordCount <= 0) {
						continue;
					}

					if (!mRecordMap.containsKey(strNumber)) {
						addNewRecord(recordType, strNumber, iRecordCount,
								lLastRecord);
					} else {
						updateOldRecordByNumber(strNumber, recordType,
								iRecordCount, lLastRecord);
						sKeySet.remove(strNumber);
					}
				}

				// numbers missing from the cursor lose their count of this type
				for (Iterator iterator = sKeySet.iterator(); iterator
						.hasNext();) {
					String strNum = (String) iterator.next();
					if (recordType == TYPE_CALLOG) {
						clearOneCallogCount(((RecordEntry) mRecordMap
								.get(strNum)), strNum);
					} else {
						clearOneMessageCount(((RecordEntry) mRecordMap
								.get(strNum)), strNum);
					}

				}

			}
		}
	}

	/**
	 * Merges a cursor into the table without clearing numbers the cursor lacks. Messages arrive
	 * already counted, with number, count and latest columns. Any other type reads one row per
	 * call, with number and date columns, and is grouped here first. The cursor is used without a
	 * null check.
	 */
	public synchronized void importAllRecords(int recordType, Cursor c) {

		synchronized (mRecordMap) {

			if (recordType == TYPE_MESSAGE) {
				String strNumber;
				int iRecordCount;
				long lLastRecord;

				while (c.moveToNext()) {
					strNumber = c.getString(c.getColumnIndex("number"));
					iRecordCount = c.getInt(c.getColumnIndex("count"));
					lLastRecord = c.getLong(c.getColumnIndex("latest"));

					if (iRecordCount <= 0) {
						continue;
					}

					if (!mRecordMap.containsKey(strNumber)) {
						addNewRecord(recordType, strNumber, iRecordCount,
								lLastRecord);
					} else {
						updateOldRecordByNumber(strNumber, recordType,
								iRecordCount, lLastRecord);
					}
				}
			} else {

				// group rows by number, counting them and keeping the latest date
				HashMap hmRecipient = new HashMap();
				while (c.moveToNext()) {
					String address = c.getString(c.getColumnIndex("number"));
					long date = c.getLong(c.getColumnIndex("date"));
					RecordGroup rg = new RecordGroup(this, address, date, 1);
					RecordGroup tmp = (RecordGroup) hmRecipient.get(address);
					// Keeps one group per number. A newer row replaces the group with its own date
					// and the count plus one, while an older or equal row only adds one; dates 5,
					// 9, 7 take the group through (5,1), (9,2), (9,3).
					if (tmp != null) {
						if (date > tmp.getDate()) {
							rg.setCount(tmp.getCount() + 1);
							hmRecipient.put(address, rg);
						} else {
							tmp.setCount(tmp.getCount() + 1);
							hmRecipient.put(address, tmp);
						}
					} else {
						hmRecipient.put(address, rg);
					}
				}

				for (Iterator iterator = hmRecipient.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					RecordGroup rg = (RecordGroup) entry.getValue();
					// An entry already held for the number keeps its message count and flag.
					if (!mRecordMap.containsKey(rg.number)) {
						addNewRecord(recordType, rg.number, rg.count, rg.date);
					} else {
						updateOldRecordByNumber(rg.number, recordType, rg.count,
								rg.date);
					}
				}
			}
		}
	}

	/**
	 * Clears one number's message count, or drops its entry when it has no calls; a number not
	 * held does nothing.
	 */
	public synchronized void clearOneMessageCountByNumber(String strNumber) {
		synchronized (mRecordMap) {
			if (mRecordMap.containsKey(strNumber)) {
				clearOneMessageCount(((RecordEntry) mRecordMap.get(strNumber)),
						strNumber);
			}
		}
	}

	/**
	 * Clears one number's call count, or drops its entry when it has no messages; a number not
	 * held does nothing.
	 */
	public synchronized void clearOneCallogCountByNumber(String strNumber) {
		synchronized (mRecordMap) {
			if (mRecordMap.containsKey(strNumber)) {
				clearOneCallogCount(((RecordEntry) mRecordMap.get(strNumber)),
						strNumber);
			}
		}
	}

	/**
	 * Looks up the contact id of every held number again and leaves counts and flags untouched.
	 */
	public synchronized void synSysContacts() {

		synchronized (mRecordMap) {

			// No copy is taken here, because the loop only changes entries and never adds or
			// removes keys.
			Set sKeySet = mRecordMap.keySet();
			for (Iterator iterator = sKeySet.iterator(); iterator.hasNext();) {
				String strNum = (String) iterator.next();
				((RecordEntry) mRecordMap.get(strNum)).contactId = mSysDataProcessor
						.getContactId(strNum);
			}
		}
	}

	/**
	 * A number with no calls is removed entirely; otherwise only its message count and message
	 * flag are reset. A null entry is ignored.
	 */
	private void clearOneMessageCount(RecordEntry r, String strNumber) {
		if (r != null) {
			if (r.callCount == 0) {
				deleteOneRecord(strNumber);
			} else {
				r.messageCount = 0;
				r.messageBlackFlag = false;
			}
		}
	}

	public int getSize() {
		return mRecordMap.size();
	}

	/**
	 * A number with no messages is removed entirely; otherwise only its call count and call flag
	 * are reset. A null entry is ignored.
	 */
	private void clearOneCallogCount(RecordEntry r, String strNumber) {
		if (r != null) {
			if (r.messageCount == 0) {
				deleteOneRecord(strNumber);
			} else {
				r.callCount = 0;
				r.callBlackFlag = false;
			}
		}
	}

	public synchronized void clearRecord(int recordType) {

		synchronized (mRecordMap) {
			// iterate over a copy, since clearing may remove entries
			Set sKeySet = new HashSet(mRecordMap.keySet());
			Iterator iterator = sKeySet.iterator();
			String strNum;

			if (recordType == TYPE_CALLOG) {

				// The clear call sits in the loop's update part, so it runs after the body has
				// read the next number into strNum.
				for (; iterator.hasNext(); clearOneCallogCount(
						((RecordEntry) mRecordMap.get(strNum)), strNum)) {
					strNum = (String) iterator.next();
				}
			} else {
				for (; iterator.hasNext(); clearOneMessageCount(
						((RecordEntry) mRecordMap.get(strNum)), strNum)) {
					strNum = (String) iterator.next();
				}
			}
		}

	}

	/**
	 * Folds one number's entry into a grouped row: counts are summed, latestTime takes the later
	 * value and each black flag is set if either side has it.
	 */
	private void updateIdRecord(RecordItem row, RecordEntry col) {

		row.callLogCount += col.callCount;
		row.smsCount += col.messageCount;

		if (row.latestTime < col.latestTime) {
			row.latestTime = col.latestTime;
		}

		if (!row.callBlackFlag && col.callBlackFlag) {
			row.callBlackFlag = true;
		}

		if (!row.messageBlackFlag && col.messageBlackFlag) {
			row.messageBlackFlag = true;
		}
	}

	/**
	 * Sums one type's count across all entries, so an empty table gives 0.
	 */
	public int getLocalTotalCountByType(int recordType) {
		int iLocalTotalCount = 0;
		if (mRecordMap != null) {
			Set sKeySet = mRecordMap.keySet();
			Iterator iterator = sKeySet.iterator();
			String strNum;
			if (recordType == TYPE_CALLOG)
				while (iterator.hasNext()) {
					strNum = (String) iterator.next();
					iLocalTotalCount += ((RecordEntry) mRecordMap.get(strNum)).callCount;
				}
			else
				while (iterator.hasNext()) {
					strNum = (String) iterator.next();
					iLocalTotalCount += ((RecordEntry) mRecordMap.get(strNum)).messageCount;
				}
		}

		return iLocalTotalCount;
	}

	/**
	 * Rebuilds alList from the table. Entries that share a contact id merge into one RecordItem,
	 * and numbers without a contact merge when their CommonUtil.shortenNumber(number, 8) results
	 * match. The list is cleared, filled and sorted newest first, and a null list leaves it all
	 * unchanged.
	 */
	public void getShowRecords(List alList) {

		if (alList != null) {

			synchronized (mRecordMap) {

				Set sKeySet = mRecordMap.keySet();
				Iterator iterator = sKeySet.iterator();

				HashMap hmTmpRecordMap = new HashMap();

				while (iterator.hasNext()) {
					String strNumber = (String) iterator.next();
					RecordEntry r = ((RecordEntry) mRecordMap.get(strNumber));
					int iID = r.contactId;
					String strID;

					// A known id becomes its plain id text as the key, while a stranger gets the
					// ID_STRANGER prefix plus the shortened number. Contact 42 with one number
					// holding 3 calls at time 100 and another holding 2 messages at time 200
					// yields a single row "42" with 3 calls, 2 messages and time 200.
					if (iID == -1) {
						strID = Integer.toString(ID_STRANGER)
								+ CommonUtil.shortenNumber(strNumber, 8);
					} else {
						strID = Integer.toString(iID);
					}

					if (iID == -1) {
						if (hmTmpRecordMap.containsKey(strID)) {
							RecordItem row = (RecordItem) hmTmpRecordMap
									.get(strID);

							updateIdRecord(row, r);

							// When several stranger numbers merge under one key, the row shows the
							// shortest of them.
							if (row.number.length() > strNumber.length()) {
								row.number = strNumber;
							}

						} else {
							hmTmpRecordMap.put(strID, new RecordItem(
									ID_STRANGER, r.callCount, r.messageCount,
									r.callBlackFlag, r.messageBlackFlag,
									r.latestTime, strNumber));
						}
					} else {
						if (hmTmpRecordMap.containsKey(strID)) {
							RecordItem row = (RecordItem) hmTmpRecordMap
									.get(strID);
							updateIdRecord(row, r);
						} else {
							hmTmpRecordMap.put(strID, new RecordItem(iID,
									r.callCount, r.messageCount,
									r.callBlackFlag, r.messageBlackFlag,
									r.latestTime, strNumber));
						}
					}
				}

				RecordComparator cmp = new RecordComparator();

				alList.clear();

				// The values come from a HashMap, so their order is arbitrary until the sort
				// below.
				alList.addAll(hmTmpRecordMap.values());

				Collections.sort(alList, cmp);
			}
		}
	}


	/** Counts and black flags of one number. */
	static final class RecordEntry {
		int contactId;
		int callCount;
		int messageCount;
		boolean callBlackFlag;
		boolean messageBlackFlag;
		long latestTime;

		RecordEntry(int contactId, int callCount, int messageCount, boolean callBlackFlag,
				boolean messageBlackFlag, long latestTime) {
			this.contactId = contactId;
			this.callCount = callCount;
			this.messageCount = messageCount;
			this.callBlackFlag = callBlackFlag;
			this.messageBlackFlag = messageBlackFlag;
			this.latestTime = latestTime;
		}
	}

	/** Calls of one number while the call log is grouped: their count and the latest date. */
	static final class RecordGroup {
		String number;
		long date;
		int count;

		RecordGroup(RecordDataBackground outer, String number, long date, int count) {
			this.number = number;
			this.date = date;
			this.count = count;
		}

		long getDate() {
			return date;
		}

		int getCount() {
			return count;
		}

		void setCount(int count) {
			this.count = count;
		}
	}

	/** Newest first. */
	static final class RecordComparator implements java.util.Comparator {
		public int compare(Object a, Object b) {
			long x = ((RecordItem) a).latestTime;
			long y = ((RecordItem) b).latestTime;
			// Compares instead of subtracting, so large long times cannot overflow into a result
			// with the wrong sign.
			return x > y ? -1 : (x < y ? 1 : 0);
		}
	}
}
