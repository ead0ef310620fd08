/*
 * Static helpers for a shared Random and for record-store persistence. Every failure is turned
 * into a return value (false, null or -1) instead of an exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordUtil {

    private static Random random;

    /**
     * The generator is created from the clock on first use. A limit of 0 throws
     * ArithmeticException from the modulo.
     */
    public static final int nextRandom(int limit) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        return Math.abs(random.nextInt()) % limit;
    }

    /**
     * Reseeding makes the sequence that follows repeatable for the same seed.
     */
    public static final void seedRandom(long seed) {
        if (random == null) {
            random = new Random(seed);
        } else {
            random.setSeed(seed);
        }
    }

    public static final boolean saveRecord(String recName, int recIndex, byte[] recData) {
        boolean success = true;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recName, true);
            byte[] pad = new byte[]{0};
            // Record ids start at 1, so one-byte records are added until the count reaches
            // recIndex. On an empty store with recIndex 3, three pads are added and record 3 is
            // then overwritten.
            while (rs.getNumRecords() < recIndex) {
                rs.addRecord(pad, 0, pad.length);
            }
            rs.setRecord(recIndex, recData, 0, recData.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // Any failure, including a missing or full store, is reported only as false, and the
            // store opened above is closed.
            success = false;
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        return success;
    }

    public static final byte[] loadRecord(String recName, int recIndex) {
        byte[] buffer = null;
        RecordStore rs = null;
        try {
            // Opening creates the store if it is absent; a missing record leaves buffer null.
            rs = RecordStore.openRecordStore(recName, true);
            int recSize = rs.getRecordSize(recIndex);
            buffer = new byte[recSize];
            byte[] rec = rs.getRecord(recIndex);
            System.arraycopy(rec, 0, buffer, 0, buffer.length);
        } catch (InvalidRecordIDException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        return buffer;
    }

    public static final void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the record could not be read.
     */
    public static final DataInputStream loadStream(String recName, int recIndex) {
        DataInputStream dis = null;
        byte[] data = loadRecord(recName, recIndex);
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
        }
        return dis;
    }

    /**
     * Opens without creating, so a missing store gives -1; otherwise it returns the free space
     * reported by getSizeAvailable.
     */
    public static final int getStoreSize(String recName) {
        int size = -1;
        try {
            RecordStore rs = RecordStore.openRecordStore(recName, false);
            size = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return size;
    }
}
