/*
 * Wraps a jxl Record as RecordData and, while being built, reads the first two byte pairs of its
 * data through IntegerHelper.
 */
package solroren;

import jxl.read.biff.Record;

import jxl.biff.IntegerHelper;
import jxl.biff.RecordData;
import jxl.common.Logger;

public class TwoPairRecord extends RecordData
{
	static
	{
		Logger.getLogger(TwoPairRecord.class);
	}

	public TwoPairRecord(Record t)
	{
		super(t);

		// The record's data must hold at least four bytes, or indexing throws
		// ArrayIndexOutOfBoundsException.
		byte[] data = t.getData();

		IntegerHelper.getInt(data[0], data[1]);
		IntegerHelper.getInt(data[2], data[3]);
	}
}
