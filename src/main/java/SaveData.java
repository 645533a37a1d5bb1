/*
 * Keeps seven integer settings and two byte blobs in a lazily created singleton and persists them
 * in the record store named "1". Construction reads record 1 as big-endian ints and any later
 * records as blobs, or, when the store is empty, fills the ints from the first row of the
 * "/custom/id" table. setValue and setBlob change only memory until save rewrites the whole store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData
{
    private static int valueCount = 7;

    private int[] values = new int[valueCount];
    /**
     * Starts as two empty arrays, so a save before any setBlob writes zero-length records 2 and 3.
     */
    private byte[][] blobs = new byte[2][0];

    public static SaveData instance = null;

    /**
     * The first call constructs the object, which reads the record store once.
     */
    public static SaveData getInstance()
    {
        if (instance == null)
            instance = new SaveData();
        return instance;
    }

    public SaveData() {
        load();
    }

    /**
     * which must be 0 to 6, or the array access throws; Navigator uses slots 0 to 4.
     */
    public final void setValue(int which, int value) {
        values[which] = value;
    }

    public final int getValue(int which) {
        return values[which];
    }

    private void loadDefaults()
    {
        // Each field of the first row is parsed into the slot at the same position; slots past the
        // row keep 0.
        String[] names = (ResourceTable.readTable("/custom/id"))[0];
        for (int name = 0; name < names.length; ++name)
            values[name] = Integer.parseInt(names[name]);
    }

    /**
     * Keeps the given array itself rather than a copy.
     */
    public final void setBlob(int id, byte[] data) {
        blobs[id] = data;
    }

    public final void save()
    {
        RecordStore record = null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            int value = 0;
            for (value = 0; value < values.length; ++value)
                data.writeInt(values[value]);

            // The store is recreated so record ids restart at 1: the ints go in record 1 and the
            // blobs in 2 and 3. The constructor's load() creates and closes the store, so it
            // exists here. If any step throws, the rest of the save is skipped and the store is
            // closed, so the next save can delete it.
            RecordStore.deleteRecordStore("1");
            (record = RecordStore.openRecordStore("1", true)).addRecord(bytes.toByteArray(), 0, bytes.size());

            for (value = 0; value < blobs.length; ++value)
            {
                byte[] data2;
                // A null blob is stored as a single zero byte, so each blob still takes its own
                // record.
                if ((data2 = blobs[value]) == null)
                    data2 = new byte[1];
                record.addRecord(data2, 0, data2.length);
            }

            record.closeRecordStore();

            data.close();
            bytes.close();
        }
        catch (Exception exceptionCaught)
        {
            exceptionCaught.printStackTrace();
            try
            {
                if (record != null)
                    record.closeRecordStore();
            }
            catch (Exception ignored)
            {
            }
        }
    }

    private void load()
    {
        try
        {
            RecordStore record = null;
            if ((record = RecordStore.openRecordStore("1", true)) != null)
            {
                int value;
                // An empty store, as just created, means nothing was saved yet, so the defaults
                // apply.
                if (record.getNumRecords() > 0)
                {
                    ByteArrayInputStream bytes = new ByteArrayInputStream(record.getRecord(1));
                    DataInputStream data = new DataInputStream(bytes);

                    // A short record 1 stops at the end of its data; slots not read keep their
                    // current values, 0 on a new object.
                    try
                    {
                        value = 0;
                        while(value < values.length)
                            values[value++] = data.readInt();
                    }
                    catch (Exception ignored)
                    {
                    }

                    data.close();
                    bytes.close();

                    // Records 2 onward fill blobs in order, one per record.
                    for (value = 0; value < record.getNumRecords() - 1; ++value) {
                        blobs[value] = record.getRecord(2 + value);
                    }
                }
                else
                {
                    loadDefaults();
                }

                record.closeRecordStore();
            }
        }
        catch (Exception exceptionCaught)
        {
            exceptionCaught.printStackTrace();
        }
    }
}
