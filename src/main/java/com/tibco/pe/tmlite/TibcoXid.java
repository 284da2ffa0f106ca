package com.tibco.pe.tmlite;

import java.rmi.server.UID;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * The gtrid is "table:uid" and the bqual is the uid, or a fresh UID for extra branches. The
 * database keeps only the uid.
 */
public class TibcoXid implements Xid {
	private String xidTable;
	private String uidStr;
	private int formatId;
	private byte[] globalTxId;
	private int globalTxIdLength;
	private byte[] branchQual;
	private int branchQualLength;
	public static final int NULLXID = -1;
	private static final int TIB_FORMATID = 61098; // 0xEEAA

	/**
	 * Creates a new instance of an XID.
	 * @return new generic Xid
	 */
	public static Xid createXid(String xidtable) {
		return new TibcoXid(xidtable);
	}

	/**
	 * This constructor produces a NULL xid.
	 */
	public TibcoXid() {
		create(NULLXID, null, 0, null, 0);
	}

	/**
	 * Constructor for a new TibcoXid.
	 */
	public TibcoXid(String xidtable) {
		xidTable = xidtable;
		uidStr = new UID().toString();
		// For table "xidtable" and uid "U": gtrid is "xidtable:U" and bqual is "U". Bytes use the
		// platform default charset.
		byte[] locgtrid = (xidTable + ":" + uidStr).getBytes();
		byte[] locbqual = (uidStr).getBytes();
		create(TIB_FORMATID,
				locgtrid, locgtrid.length,
				locbqual, locbqual.length);
	}

	/**
	 * Constructor for an incoming TibcoXid.
	 */
	public TibcoXid(String xidtable, String uidstr) {
		xidTable = xidtable;
		uidStr = uidstr;
		// Rebuilds the same gtrid from the stored uid, so isSameGlobalTx matches every branch of
		// the original.
		byte[] locgtrid = (xidTable + ":" + uidStr).getBytes();
		byte[] locbqual = (uidStr).getBytes();
		create(TIB_FORMATID,
				locgtrid, locgtrid.length,
				locbqual, locbqual.length);
	}

	/**
	 * Constructor using an existing TibcoXid.
	 */
	public TibcoXid(TibcoXid xid, boolean newbranch) {
		xidTable = xid.xidTable;
		uidStr = xid.uidStr;
		byte[] locgtrid = (xidTable + ":" + uidStr).getBytes();
		byte[] locbqual;
		if (newbranch) {
			// New branch: same gtrid, with a fresh UID as the bqual.
			locbqual = new UID().toString().getBytes();
		} else {
			locbqual = uidStr.getBytes();
		}
		create(TIB_FORMATID,
				locgtrid, locgtrid.length,
				locbqual, locbqual.length);
	}

	private void create(int formatid, byte[] gtrid, int gtridlen, byte[] bqual, int bquallen) {
		// Buffers are always full size and the lengths mark the used part. Input past the limit is
		// dropped.
		globalTxId = new byte[Xid.MAXGTRIDSIZE];
		branchQual = new byte[Xid.MAXBQUALSIZE];
		formatId = formatid;
		if (gtridlen > Xid.MAXGTRIDSIZE) {
			gtridlen = Xid.MAXGTRIDSIZE;
		}
		if (gtrid != null) System.arraycopy(gtrid, 0, globalTxId, 0, gtridlen);
		globalTxIdLength = gtridlen;
		if (bquallen > Xid.MAXBQUALSIZE) {
			bquallen = Xid.MAXBQUALSIZE;
		}
		if (bqual != null) System.arraycopy(bqual, 0, branchQual, 0, bquallen);
		branchQualLength = bquallen;
	}

	/**
	 * This is not standard; used for recovery.
	 */
	static boolean isMyXid(Xid xid, String xidtable) {
		boolean retval = false;
		if (xidtable != null) {
			byte[] gtrid = xid.getGlobalTransactionId();
			String gtridstr = new String(gtrid);
			retval = gtridstr.startsWith(xidtable + ":");
		}
		return retval;
	}

	/**
	 * @return the string representation of this Xid
	 */
	String getXidString() {
		// Only the uid, which is the value stored in the xid column.
		return uidStr;
	}

	/**
	 * @return the format ID.
	 */
	public int getFormatId() {
		return formatId;
	}

	/**
	 * Obtain the global transaction identifier part of XID as an array
	 * of bytes.
	 *
	 * @return A byte array containing the global transaction identifier.
	 */
	public byte[] getGlobalTransactionId() {
		// Returns copies, so callers cannot change the stored bytes.
		byte[] locgtrid = new byte[globalTxIdLength];
		System.arraycopy(globalTxId, 0, locgtrid, 0, globalTxIdLength);
		return locgtrid;
	}

	/**
	 * Obtain the branch qualifier part of XID as an array of bytes.
	 *
	 * @return A byte array containing the branch qualifier.
	 */
	public byte[] getBranchQualifier() {
		byte[] locbqual = new byte[branchQualLength];
		System.arraycopy(branchQual, 0, locbqual, 0, branchQualLength);
		return locbqual;
	}

	/**
	 * This routine determine whether the two Xid's are the same.
	 *
	 * @return true if xid1 and xid2 are the same, else false.
	 * @param xid1 The first XID.
	 * @param xid2 The second XID.
	*/
	public static boolean isSame(Xid xid1, Xid xid2) {
		if ((xid1 == null) || (xid2 == null)) {
			return false;
		}
		byte[] gtrid1 = xid1.getGlobalTransactionId();
		byte[] bqual1 = xid1.getBranchQualifier();
		byte[] gtrid2 = xid2.getGlobalTransactionId();
		byte[] bqual2 = xid2.getBranchQualifier();
		if ((xid1.getFormatId() == xid2.getFormatId()) &&
				(gtrid1.length == gtrid2.length) &&
				(bqual1.length == bqual2.length) &&
				Arrays.equals(gtrid1, gtrid2) &&
				Arrays.equals(bqual1, bqual2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This routine determine whether the two Xid's are part of the
	 * same global transaction.
	 *
	 * @return true if xid1 and xid2 are the same, else false.
	 * @param xid1 The first XID.
	 * @param xid2 The second XID.
	*/
	public static boolean isSameGlobalTx(Xid xid1, Xid xid2) {
		// Unlike isSame, this ignores the bqual, so recovery matches branches that have their own
		// qualifier.
		if ((xid1 == null) || (xid2 == null)) {
			return false;
		}
		byte[] gtrid1 = xid1.getGlobalTransactionId();
		byte[] gtrid2 = xid2.getGlobalTransactionId();
		if ((xid1.getFormatId() == xid2.getFormatId()) &&
				(gtrid1.length == gtrid2.length) &&
				Arrays.equals(gtrid1, gtrid2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Create a printable representation of the xid.
	 *
	 * @return a string representing the xid.
	*/
	public String toString() {
		StringBuffer xidbuf = new StringBuffer(256);
		// Checked before anything is appended.
		if (formatId == NULLXID) {
			return "NULLXID";
		}
		xidbuf.append("{formatID=" + formatId);
		xidbuf.append(" gtrid_length=" + globalTxIdLength);
		xidbuf.append(" bqual_length=" + branchQualLength + " ");
		for (int i = 0; i < globalTxIdLength; i++) {
			// Printable ASCII other than '%' is kept. Other bytes become "%" plus the signed
			// decimal: newline gives "%10", 0xFF gives "%-1" and '%' gives "%37".
			if ((globalTxId[i] >= ' ') && (globalTxId[i] <= '~') && (globalTxId[i] != '%')) {
				xidbuf.append((char) globalTxId[i]);
			} else {
				xidbuf.append("%" + Byte.toString(globalTxId[i]));
			}
		}
		for (int i = 0; i < branchQualLength; i++) {
			if ((branchQual[i] >= ' ') && (branchQual[i] <= '~') && (branchQual[i] != '%')) {
				xidbuf.append((char) branchQual[i]);
			} else {
				xidbuf.append("%" + Byte.toString(branchQual[i]));
			}
		}
		xidbuf.append("}");
		return new String(xidbuf);
	}

}
