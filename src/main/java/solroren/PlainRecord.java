/*
 * Wraps a jxl read Record as RecordData with no further parsing.
 */
package solroren;

import jxl.read.biff.Record;

import jxl.biff.RecordData;

public class PlainRecord extends RecordData {

    public PlainRecord (Record t) {
        super(t);
    }
}
