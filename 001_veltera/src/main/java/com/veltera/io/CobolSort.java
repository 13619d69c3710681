/*
 * Sorts fixed-length records in two ways. The in-house path buffers released records in memory up
 * to maxElem, sorts and spills full buffers to SortFile runs, merges the runs when NMERGE is
 * reached or at sort(), and then hands records back one by one through returnSort. tableSort uses
 * the same keys to reorder a table's occurrences in place. The delegated path (initSort,
 * releaseRecord, returnRecord, endInput, endOutput) forwards to a DynamicSort chosen from
 * configuration and turns its failure codes into CobolIOException. Keys must be added before the
 * first record is released or the table is sorted, because the key array is built once and cached
 * until finalize.
 */
package com.veltera.io;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Config;
import com.veltera.rts.DynamicSort;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicAnyLength;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.SortKey;
import com.veltera.rts.SortKeyItem;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * CobolSort class.<br>
 */
public class CobolSort implements DataStream,RuntimeErrorsNumbers {

    
    /**
     * Default buffer size in memory
     */
    public static final int BUFFERSIZE;
    /**
     * Default merge files number
     */
    public static final int NMERGE;

    static {
        // load default values from Config
        BUFFERSIZE = Config.getProperty(".sort.memsize", 1024*1024); // 1 mbyte
        // Both limits come from configuration, defaulting to one mebibyte of buffer and 16 spill
        // files, and are read once when the class loads.
        NMERGE = Config.getProperty(".sort.maxfiles", 16);
    }

    private String   logicName;
    private ICobolVar     path;
    private ICobolVar   record;
    private int       recSize;

    private ICobolVar fileStatus;
    private String    intFileStatus="";
    /**
     * Key items in the order they were added; getKeyArray turns them into key.keyArray on first
     * use.
     */
    private Vector<SortKeyItem>      keys = new Vector<SortKeyItem>();
    private SortKey         key=new SortKey();
    /**
     * Number of records the memory buffer holds before spilling, e.g. 1048576 / 100-byte records =
     * 10485; for a table sort it is the number of occurrences.
     */
    private final int     maxElem;


    /**
     * Buffered records; when nothing was spilled, returnSort reads them back in order starting at
     * index readElem.
     */
    private Vector<ItemToSort>      array=new Vector<ItemToSort>();
    private int         readElem;

    /**
     * Set only when spill files exist, and returnSort then reads from it instead of from array.
     */
    private SortFile         finalFile;
    private String extendedStatus="00";
    private String statusMessage="";
    private CobolIOException lastException;
    private Logger log;

	/**
	 * Maps each unsigned byte value to its sort weight; it starts as identity, so without a custom
	 * sequence bytes sort by their own value.
	 */
	private int[] collatingSeq = new int[256];
  
	/**
	 * Guard flags for the delegated path: once set, releaseRecord or returnRecord throw.
	 */
	private boolean isInpEnd;
    private boolean isOutEnd;

	/**
	 * Sorted spill runs on disk; after a merge it holds just the merged run.
	 */
	private Vector<SortFile> files=new  Vector<SortFile>();
    private CobolFile[] using;
    private ICobolVar[] uNames;
    private CobolFile[] giving;
    private ICobolVar[] gNames;

    /**
     * Delegated sorter created by initSort; null means initSort has not run yet or finalize has
     * released it.
     */
    private DynamicSort   sortClass;
    
    /**
     * Create a CobolSort instance.
     *
     * @param logicName the logical name.
     * @param sname an ICobolVar which contains the system name.
     * @param record an ICobolVar which contains the data.
     * @param recSize the record length
     * @param fileStatus an ICobolVar which contains the file status.
     */
	public CobolSort(final String logicName, ICobolVar sname, 
			ICobolVar record, int recSize , ICobolVar fileStatus) {
		// Passing null keeps the identity collating sequence.
		this(logicName,sname,record,recSize,fileStatus,null);
	}
	
    public CobolSort(final String logicName, ICobolVar sname, 
			ICobolVar record, int recSize , ICobolVar fileStatus, byte[] collSeq) {
        this.logicName = logicName;
        this.path = sname;
        this.record = record;
        this.fileStatus = fileStatus;
        this.log = LoggerFactory.get(8);
        // Record length comes from the record's maximum length, and maxElem divides the buffer
        // size by it.
        this.recSize = record.getMaxLength();
        this.maxElem = BUFFERSIZE / this.recSize ;
		for (int i=0; i< collatingSeq.length ; i++) {
			collatingSeq[i] = i;
		}
		// Overlays the caller's sequence on the identity table and pushes the table into the key.
		collatingSequence(collSeq);
    }
    
    /**
     * Sets up sorting of a table's own occurrences: record is the whole table and maxElem is its
     * number of occurrences.
     */
    public CobolSort(ICobolVar table) {
    	logicName="table$sort";
        this.record = table;
        recSize = table.getMaxLength();
        maxElem = table.getLastDimension();
		for (int i=0; i< collatingSeq.length ; i++) {
			collatingSeq[i] = i;
		}
    }

    /**
     * Copies at most 256 bytes, read unsigned, over the start of the table; a 10-byte sequence
     * redefines weights 0..9 and leaves 10..255 as they were. With null, only the current table is
     * pushed to the key.
     */
    public CobolSort collatingSequence(byte [] cs) {
    	if (cs != null)
    		for (int i=0; i< cs.length && i < collatingSeq.length; i++) {
    			collatingSeq[i] = cs [i] & 0xff;
    		}
    	key.setCollatingSequence(collatingSeq);
    	return this;
    }
    
    
    /**
     * Releases and forgets spill files and clears buffered records, keys and the sort class;
     * collatingSeq and maxElem are left as they are.
     */
    @Override
	public void finalize() {
		// Each spill file is finalized before the list is emptied.
		for (SortFile sf : files) {
            sf.finalize();
        }
		files.removeAllElements();
		finalFile=null;
		array=new Vector<ItemToSort>();
		keys=new  Vector<SortKeyItem>();
        // Clearing the cached array makes the next getKeyArray rebuild it from keys, which is now
        // empty.
        key.keyArray=null;
		readElem=0;
        using=null;
        uNames=null;
        giving=null;
        gNames=null;
        sortClass=null;
    }

    
    /**
     * 
     * @param k data description of key
     * @return reference of this Class
     */
    public CobolSort keyAdd(CobolVar k, boolean descending) {
    	return keyAdd((ICobolVar)k,descending);
    }

    /**
     * 
     * @param k data description of key
     * @return reference of this Class
     */
    public CobolSort keyAdd(ICobolVar k, boolean descending) {
    	SortKeyItem ski;
        // Keys are ignored when maxElem is zero or less.
        if (maxElem>0) {
        	// Any-length fields are passed as the variable itself, while other fields are
        	// described by type, offset and length.
        	if (k instanceof IPicAnyLength) {
        		ski = new SortKeyItem(descending,k.getType(),
        				(IPicAnyLength)k, key);
        	} else {
    			// For a table item, the first occurrence supplies offset and length; if intIAt
    			// fails, the variable is used as it is.
    			try {
    				k=k.intIAt(1);
    			} catch (VelteraRuntimeException ise) {
    			}
        		ski = new SortKeyItem(descending,k.getType(),k.getOffset(),
        				k.length(), 0, key);
        	}
            keys.addElement(ski);        	
        }
        return this;
    }

    /**
     * 
     * @param k CobolVar with KEY-TABLE structure
     */
    public void keyTable(CobolVar k) {
    	keyTable((ICobolVar)k);
    }
    
    /**
     * 
     * @param k ICobolVar with KEY-TABLE structure
     */
    public void keyTable(ICobolVar k) {
    	NumericVar KEY_ASCENDING, KEY_SIZE, KEY_OFFSET, KEY_TYPE, KEY_DIGITS; 
    	PicX SORT_KEY, KEY_TABLE;
    	int type;
		int[] idx;
    	// Each KEY-TABLE entry is 7 bytes: the flag at 0, the type at 1, a two-byte offset at 2, a
    	// two-byte size at 4 and the digits at 6. A 23-byte area gives dim 3, and its trailing 2
    	// bytes are ignored.
    	int dim = k.length() / 7;
    	if (dim > 0) {
    		// Redefines the bytes as a table of dim entries so each field can be read by
    		// occurrence index.
    		KEY_TABLE = Factory.getVarAlphanum(k.getBytes(), 0, dim*7, false, null, null, null, "KEY-TABLE", true, false);
    		SORT_KEY = Factory.getVarAlphanum(KEY_TABLE, 0, 7, false, null, new int[] {7}, new int[] {dim}, "SORT-KEY", true, false);
    		KEY_ASCENDING = Factory.getVarCompX(SORT_KEY, 0, 1, false, null, new int[] {7}, new int[] {dim}, "KEY-ASCENDING", true, 1, 0, false, false, false);
    		KEY_TYPE = Factory.getVarCompX(SORT_KEY, 1, 1, false, null, new int[] {7}, new int[] {dim}, "KEY-TYPE", true, 1, 0, false, false, false);
    		KEY_OFFSET = Factory.getVarCompX(SORT_KEY, 2, 2, false, null, new int[] {7}, new int[] {dim}, "KEY-OFFSET", true, 2, 0, false, false, false);
    		KEY_SIZE = Factory.getVarCompX(SORT_KEY, 4, 2, false, null, new int[] {7}, new int[] {dim}, "KEY-SIZE", true, 2, 0, false, false, false);
    		KEY_DIGITS = Factory.getVarCompX(SORT_KEY, 6, 1, false, null, new int[] {7}, new int[] {dim}, "KEY-DIGITS", true, 1, 0, false, false, false);
			idx = new int[1];
			type = 0;
			for (int i=1; i <= dim; i++) {
				idx[0]=i;
				type = KEY_TYPE.at(idx).integer();
				// Type codes 8 and 9 are swapped before being handed to SortKeyItem, and other
				// codes pass unchanged.
				switch(type) {
				case 8: type = 9; break;
				case 9: type = 8; break;
				}
				// The first argument is true when the entry's flag byte is zero; entries are
				// appended in table order after any keys added earlier.
				keys.addElement(new SortKeyItem(KEY_ASCENDING.at(idx).integer()==0, 
						type, KEY_OFFSET.at(idx).integer(), KEY_SIZE.at(idx).integer(), 
						KEY_DIGITS.at(idx).integer(), key));	
			}
    	}
    }
    
    /**
     * Return the sort key.
     *
     * @return SortKey key.
     */
    public SortKey getKey() {
    	// Builds the cached key array first so the returned key carries it.
    	getKeyArray();
        return key;
    }

    /**
     * Return key items.
     *
     * @return SortKeyItems array of key items.
     */
    public SortKeyItem[] getKeyArray() {
        	// Built once; keys added after the first build are left out until finalize clears the
        	// cache.
        	if (key.keyArray==null && keys.size()>0) {
        		key.keyArray = keys.toArray(new SortKeyItem[keys.size()]);
        	}
        return key.keyArray;
    }

    /**
     * Release Sort
     *
     */
    public void releaseSort() {
        // The first release fixes the key array that every buffered item shares.
        if (key.keyArray==null && keys.size()>0) {
            key.keyArray = keys.toArray(new SortKeyItem[keys.size()]);
        }
        // A full buffer is sorted and spilled, or merged, before the new record is added, so array
        // never exceeds maxElem entries.
        if (array.size()==maxElem) {
        	Collections.sort(array);
            writeBuffer();
        }
        // The bytes are copied because record is reused for the next release.
        byte[] nrec=new byte[recSize];
        Factory.myArraycopy(record.getBytes(),0,nrec,0,recSize);
        array.addElement(new ItemToSort(key.keyArray,nrec));
    }

    /**
     * Return Sort
     * @param into ICobolVar to copy data readed.
     */
    public void returnSort(CobolVar into) {
    	returnSort((ICobolVar)into);
    }

    /**
     * Return Sort
     * @param into ICobolVar to copy data readed.
     */
    public void returnSort(ICobolVar into) {
        byte[] mem=null;
        // Without spill files, records come straight from the sorted buffer; readElem advances
        // once per call, and reaching array.size() is reported through AtEndException.
        if (finalFile==null) {
            if (readElem==array.size()) AtEndException.get(
            		this, 6);
            else mem=(array.elementAt(readElem++)).memory;
        } else {
            // With spill files, the merged run is read sequentially and its buffer holds the
            // current record.
            try {
                finalFile.read();
            } catch (IOException ex) {
            	CobolIOException.get(ex, this, 6);
            }
            if (finalFile.isAtEnd()) AtEndException.get(
            		this, 6);
            else mem=finalFile.buffer.memory;
        }
        // The record area is always refreshed, and into, when given, receives the same bytes.
        record.set(mem,0,recSize,true);
        if (into!=null) into.setUsingMaxLen(mem);
    }

    /**
     * Uses the given sequence for this sort only, leaving collatingSeq unchanged.
     */
    public void sort(byte [] collSeq) {
		key.setCollatingSequence(collSeq);
        doSort();
	}
    
    /**
     * Sort<br>
     */
    public void sort() {
		key.setCollatingSequence(collatingSeq);
		doSort();
    }
    
    /**
     * Sorts what is still in memory. If runs were spilled, merge folds the buffer and all runs
     * into one file, which becomes the source for returnSort; otherwise finalFile stays null and
     * records come from array.
     */
    private void doSort() {
        if (array.size()>1) {
        	Collections.sort(array);
        }
        if (files.size()>0) {
            merge(); // merge on disk
            finalFile=files.elementAt(0);
            try {
                finalFile.openRead();
            } catch (IOException ex) {
                CobolIOException.get(ex, this, 6);
            }
        }        
    }

    /**
     * TABLE SORT
     */
    public void tableSort() {
    	tableSort(null);
    }
    
    public void tableSort(SortHelper h) {
        // Nothing is done when the table has no occurrences.
        if (maxElem<=0) return;
        // Without explicit keys, the whole record is added as a single ascending key.
        if (keys.size()==0) keyAdd(record,false);
        getKeyArray();
        // Each key item receives the offset of occurrence 1 via removeOffset, since the items
        // compared below are copies of single occurrences.
        int offs = record.intIAt(1).getOffset(),i;
        for (i = 0; i < key.keyArray.length; i++) {
        	key.keyArray[i].removeOffset(offs);
        }
        recSize = record.intIAt(1).length();
        // Every occurrence is copied along with its original 1-based position, which the
        // dynamic-length branch relies on.
        for (i = 1; i <= maxElem; i++) {
        	ICobolVar cv = record.intIAt(i);
        	byte[] nrec=new byte[recSize];
        	System.arraycopy(cv.getBytes(),0,nrec,0,recSize);
        	array.addElement(new ItemToSort(key.keyArray,nrec,i));
        }
        Collections.sort(array);
        // For dynamic-length tables with a helper, each slot gets its sorted bytes, and dynamic
        // data is swapped in from wherever the original occurrence now sits.
        if ( record.isDynamicLength() && h != null) {
        ICobolVar cv, cv0;
        // pos1 maps an original position to the slot an earlier swap moved its data to, and pos2
        // maps that slot back to the original position.
        HashMap<Integer,Integer> pos1 = new HashMap<Integer,Integer>();
        HashMap<Integer,Integer> pos2 = new HashMap<Integer,Integer>();
        ICobolVar tmp=h.getTmpVar();
        Integer index, pos;
        i=1;
        for (ItemToSort item:array) {
        	cv = record.intIAt(i);
            cv.set(item.memory,0,recSize,true);
            index=item.getIndex();
            pos = pos1.get(index) ;
            if (pos==null) pos=index;
            // Example: if slot 1 gets the item from position 3, slots 1 and 3 swap, giving
            // pos1{1→3} and pos2{3→1}. If slot 2 then gets the item from position 1, pos1 yields
            // 3, slots 2 and 3 swap, pos1 gains 2→3 and pos2 becomes {3→2}.
            if (pos.intValue() != i) {
            	// swap data of cv and cv0
            	cv0 = record.intIAt(pos.intValue());
            	tmp.dynSet(cv);
            	cv.dynSet(cv0);
            	cv0.dynSet(tmp);
            	Integer boxedI = i;
            	// If slot i already held data moved from another position, that original position
            	// is the one now displaced to pos.
            	index = pos2.get(boxedI);
            	if (index != null) {
            		pos2.remove(boxedI);
            		boxedI = index;
            	}
            	pos1.put(boxedI, pos);
            	pos2.put(pos, boxedI);
        	}
                i++;
        	}
        } else {
        	// Otherwise the sorted copies are written back one occurrence at a time.
        	i=1;
    		for (ItemToSort item : array) {
            	ICobolVar cv = record.intIAt(i);
            	cv.set(item.memory,0,recSize,true);
            	i++;
        	}
        }
        // Releases the buffered copies and keys once the table has been rewritten.
        finalize();
    }
    
    private void writeBuffer() {
        // Once NMERGE runs exist, the buffer is merged with them into one run instead of becoming
        // a new file, so files never exceeds NMERGE entries.
        if (files.size()==NMERGE) merge();
        else {
            // Writes the sorted buffer as a new run and then empties the buffer.
            SortFile sf=new SortFile(recSize,getKeyArray());
            try {
                sf.create();
            } catch (IOException ex) {
            	CobolIOException.get(ex, this, 1);
            }
            files.addElement(sf);
    		for (ItemToSort item : array) {
                try {
                    sf.write(item);
                } catch (IOException ex) {
                	CobolIOException.get(ex, this, 3);
                }
            }
            sf.close();
            array.removeAllElements();
        }
    }
    
    /**
     * Merges every spill run and the still-buffered records into one new run. Each pass drops
     * exhausted runs, finds the smallest current record among the runs and compares it with the
     * next buffered record. On equal keys a run record beats the buffer and an earlier run beats a
     * later one.
     */
    private void merge() {
        SortFile minSf=null;
        int nElem=0;
        // Nothing to do with no runs, or with a single run and an empty buffer, since that run is
        // already sorted.
        if ( ((array.size()==0) && (files.size()<2)) || (files.size()<1) ) return;
        SortFile newFile=new SortFile(recSize,getKeyArray());
        try {
            newFile.create();
        } catch (IOException ex) {
        	CobolIOException.get(ex, this, 1);
        }
    	for (SortFile sf : files) {
            // Each run is opened and primed so that its buffer holds its first record.
            try {
                sf.openRead();
                sf.read();
            } catch (IOException ex) {
            	CobolIOException.get(ex, this, 6);
            }
        }
        ItemToSort minLine;
        do {
            minLine=null;
        	for (Iterator<SortFile> it=files.iterator();it.hasNext();) {
        		SortFile sf = it.next();
                if (sf.isAtEnd()) {
                    sf.finalize();
                    it.remove();
                } else {
                    if (minLine!=null) {
                        if (minLine.compareTo(sf.buffer)>0) {
                            minLine=sf.buffer;
                            minSf=sf;
                        }
                    } else {
                        minLine=sf.buffer;
                        minSf=sf;
                    }
                }
            }
            if (nElem<array.size()) {
                ItemToSort memLine=array.elementAt(nElem);
                if (minLine==null || minLine.compareTo(memLine)>0) {
                    minLine=memLine;
                    minSf=null;
                }
            }
            if (minLine!=null) {
                try {
                    newFile.write(minLine);
                } catch (IOException ex) {
                	CobolIOException.get(ex, this, 3);
                }
                // Only the source of the chosen record advances: a run reads its next record, or
                // the buffer moves to its next index.
                if (minSf!=null) {
                    try {
                        minSf.read();
                    } catch (IOException ex) {
                    	CobolIOException.get(ex, this, 6);
                    }
                }
                else nElem++;
            }
        } while (minLine!=null);
        if (files.size()==1) {
        	SortFile sf=files.elementAt(0);
        	sf.finalize();
            files.remove(0);
        }
        // After the merge the new run is the only one kept and the buffer is empty.
        files.addElement(newFile);
        newFile.close();
        array.removeAllElements();
     }
     
    /**
     * Set the file status variable.
     *
     * @param fs file status.
     */
    public void setFileStatus(String fs) {
        // Without a status variable, the status is kept in intFileStatus.
        if (fileStatus!=null) fileStatus.set(fs);
        else intFileStatus=fs;
    }

    /**
     * Return the file status of DataStream.
     *
     * @return string file status.
     */
    public String getFileStatus() {
        if (fileStatus!=null) return(fileStatus.toString());
        else return(intFileStatus);
    }

    public void setExtendedStatus(String fs) {
        // Keeps the last two characters, padded to two: null gives 00, 5 gives 05 and 1234 gives
        // 34.
        int len= (fs==null) ? 0 : fs.length();
        switch (len) {
            case 0: extendedStatus="00"; break;
            case 1: extendedStatus="0"+fs; break;
            case 2: extendedStatus=fs; break;
            default: extendedStatus=fs.substring(len-2,len);
        }
    }

    public String getExtendedStatus() {
        return(extendedStatus);
    }

    public void setStatusMessage(String fs) {
        statusMessage=fs;
    }

    public String getStatusMessage() {
        return(statusMessage);
    }

    public void setLastException(CobolIOException ex) {
        lastException=ex;
    }

    public CobolIOException getLastException() {
        return(lastException);
    }
    /**
     * Return the LogicName of DataStream.
     *
     * @return string Logic Name.
     */
     public String getLogicName() {
        return(logicName);
    }

    /**
     * Return the os path of this DataStream.
     *
     * @return string path.
     */
    public String getOsPath() {
        if (path!=null) return(path.toString());
        return("");
    }

    /**
     * Return the logger of this DataStream.
     *
     * @return Logger.
     */
    public Logger getLogger() {
        return(log);
    }

    public void setUsing(CobolFile[] u, ICobolVar[] n) {
    	using = u;
    	uNames =  n;
    }

    public void setGiving(CobolFile[] g, ICobolVar[] n) {
    	giving= g;
    	gNames=n;
    }

    public void initSort(byte [] collSeq) {
    	if (log!=null) log.info("SORT: "+getOsPath());
        if (collSeq!=null) key.setCollatingSequence(collSeq);
        else key.setCollatingSequence(collatingSeq);
        // The .sort property names a DynamicSort class loaded by name, and without it
        // DynamicJavaSort is used; a load failure becomes a VelteraRuntimeException carrying the
        // class name.
        String dsort = Config.getProperty(".sort",null);
        if (dsort==null) {
            sortClass = new DynamicJavaSort();	
        } else {
            try {
				sortClass = (DynamicSort)
				Class.forName(dsort).newInstance();
			} catch (Exception ex) {
				throw new VelteraRuntimeException(5, dsort+" ("+ex+")");
			}
        }
		// A return of 1 is success; any other value reports the sorter's error number after
		// releasing resources.
		int rc = sortClass.initSort(getOsPath(), record, getKey(), using, uNames, giving, gNames); 
		if (rc != 1) {
			rc = sortClass.getCobErrno();
			finalize();
	    	CobolIOException.get(rc, null, this, 1);
		}
		if (using!=null && using.length > 0 &&
				giving!=null && giving.length > 0)	finalize();
		// Resetting both guard flags lets releaseRecord and returnRecord be accepted again.
		isOutEnd = isInpEnd = false;
    }

    public void endInput() {
    	// Calling this before initSort, or after finalize has cleared the sorter, raises runtime
    	// error 3 naming the file.
    	if (sortClass == null) {
    		throw new VelteraRuntimeException(3, "endInput ("+logicName+")");
    	}
    	int rc;
    	isInpEnd = true;
		if ((rc = sortClass.endInput()) != 1) {
			rc = sortClass.getCobErrno();
	    	finalize();
	    	CobolIOException.get(rc, null, this, 1);
		} 
		// When giving files are set, resources are released here at end of input rather than at
		// endOutput.
		if (giving!=null && giving.length > 0) finalize();
    }
    
    public void endOutput() {
    	if (sortClass == null) {
    		throw new VelteraRuntimeException(3, "endOutput ("+logicName+")");
    	}
    	int rc;
    	isOutEnd = true;
		if ((rc = sortClass.endOutput()) != 1) {
	    	rc = sortClass.getCobErrno();
			finalize();
	    	CobolIOException.get(rc, null, this, 1);
		}
		// Resources are released whether or not the sorter succeeded.
		finalize();
    }
    
    public void releaseRecord() {
    	releaseRecord(recSize);
    }
    
    public void releaseRecord(int rl) {
    	int rc;
    	// A release after endInput, or without an initialised sorter, is rejected.
    	if (isInpEnd || sortClass == null) {
    		throw new VelteraRuntimeException(24, logicName);
    	}
		if ((rc = sortClass.releaseRecord(rl)) != 1) {
	    	rc = sortClass.getCobErrno();
			finalize();
	    	CobolIOException.get(rc, null, this, 1);
		}
    }
    
    public void returnRecord(CobolVar into) {
    	returnRecord((ICobolVar)into);
    }
    
    public void returnRecord(ICobolVar into) {
    	int rc;
    	if (isOutEnd || sortClass == null) {
    		throw new VelteraRuntimeException(25, logicName);
    	}
		// A negative code with error number 110 is reported as at end; any other negative code
		// releases resources and raises an I/O error.
		if ((rc=sortClass.returnRecord())<0) {
			if (sortClass.getCobErrno() == 110) {
				AtEndException.get(this, 1);
			} else {
		    	rc = sortClass.getCobErrno();
				finalize();
		    	CobolIOException.get(rc, null, this, 1);
			}
		}
		// into, when given, gets a copy of the record area after the call.
		if (into!=null) into.setUsingMaxLen(record.getBytes());
    }
    
    /**
     * Helper providing a temporary variable for table sort
     */
    public interface SortHelper {
    	ICobolVar getTmpVar();
    }
}
