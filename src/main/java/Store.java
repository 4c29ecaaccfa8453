import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Wraps one RMS record store named "data11" in static methods; openStore must run before the
 * others. Indices given by callers are zero-based and shifted by one, since record ids start at 1.
 * closeStore drops the reference and ignores close errors.
 */
public final class Store {
     private static RecordStore store = null;

     public static final void openStore() throws Exception {
          try {
               store = RecordStore.openRecordStore("data11", true);
          } catch (RecordStoreException ex) {
               throw ex;
          }
     }

     public static final void closeStore() {
          try {
               store.closeRecordStore();
               store = null;
          } catch (Exception ex) {
          }
     }

     public static final int getRecordCount() throws Exception {
          try {
               return store.getNumRecords();
          } catch (Exception ex) {
               throw ex;
          }
     }

     public static final void addRecord(byte[] data) throws Exception {
          try {
               store.addRecord(data, 0, data.length);
          } catch (Exception ex) {
               throw ex;
          }
     }

     public static final void setRecord(int index, byte[] data) throws Exception {
          try {
               // setRecord and getRecord only reach records already added, so addRecord must run
               // first on a new store.
               store.setRecord(index + 1, data, 0, data.length);
          } catch (Exception ex) {
               throw ex;
          }
     }

     public static final byte[] getRecord(int index) throws Exception {
          try {
               return store.getRecord(index + 1);
          } catch (Exception ex) {
               throw ex;
          }
     }
}
